package com.google.android.kehan.util;

import com.google.api.services.youtube.model.LiveBroadcast;

/**
 * A YouTube live broadcast together with the RTMP address of the stream bound to it: the address
 * the camera pushes to, made of the stream's ingestion address and its stream name.
 */
public class EventData {

    private LiveBroadcast mEvent;
    private String mIngestionAddress;

    public LiveBroadcast getEvent() {
        return mEvent;
    }

    public void setEvent(LiveBroadcast event) {
        mEvent = event;
    }

    public String getId() {
        return mEvent.getId();
    }

    public String getTitle() {
        return mEvent.getSnippet().getTitle();
    }

    public String getIngestionAddress() {
        return mIngestionAddress;
    }

    public void setIngestionAddress(String ingestionAddress) {
        mIngestionAddress = ingestionAddress;
    }

    /**
     * The page where viewers watch the broadcast.
     */
    public String getWatchUri() {
        return "https://www.youtube.com/watch?v=" + getId();
    }
}
