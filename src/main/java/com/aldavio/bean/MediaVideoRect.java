/*
 * Mutable holder that pairs a VideoMedia with the VideoRect assigned to it; the setters can
 * replace either reference.
 */
package com.aldavio.bean;

public class MediaVideoRect {
    private VideoMedia videoMedia;
    private VideoRect rect;

    public MediaVideoRect(VideoMedia videoMedia, VideoRect rect) {
        this.videoMedia = videoMedia;
        this.rect = rect;
    }

    public VideoRect getRect() {
        return rect;
    }

    public void setRect(VideoRect rect) {
        this.rect = rect;
    }

    public VideoMedia getVideoMedia() {
        return videoMedia;
    }

    public void setVideoMedia(VideoMedia videoMedia) {
        this.videoMedia = videoMedia;
    }
}
