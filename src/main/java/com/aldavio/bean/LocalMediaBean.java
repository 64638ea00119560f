package com.aldavio.bean;

/**
 * A media file saved on the phone. The media type is 19 for a .png image and 20 for anything else
 * (see LocalFileManager.getLocalFilesBySSID).
 */
public class LocalMediaBean {
    private String path;
    private String name;
    private int mediaType;
    private boolean isSeleted = false;

    public LocalMediaBean(String path, String name, int mediaType) {
        this.path = path;
        this.name = name;
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }
}
