package com.google.android.kehan.util;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The YouTube Data API calls of the live screen: the user's upcoming broadcasts, each with the RTMP
 * address of its stream (a stream is made and bound to a broadcast that has none), and ending a
 * broadcast.
 */
public class YouTubeApi {

    /**
     * System property naming the server the YouTube client talks to; unset, it is the real API.
     */
    public static final String ROOT_URL_PROPERTY = "youtube.rootUrl";

    private static OnRequestErrorListener mOnRequestErrorListener;

    public interface OnRequestErrorListener {
        void onError(Exception e);
    }

    public static void setOnRequestErrorListener(OnRequestErrorListener listener) {
        mOnRequestErrorListener = listener;
    }

    /**
     * The root URL for YouTube.Builder.setRootUrl, read when a client is built.
     */
    public static String getRootUrl() {
        return System.getProperty(ROOT_URL_PROPERTY, YouTube.DEFAULT_ROOT_URL);
    }

    /**
     * A failing list call throws. A broadcast whose stream cannot be had is reported to the error
     * listener and left out of the list.
     */
    public static List<EventData> getLiveEvents(YouTube youtube) throws IOException {
        List<LiveBroadcast> broadcasts = youtube.liveBroadcasts()
                .list("id,snippet,contentDetails,status")
                .setBroadcastStatus("upcoming")
                .setMaxResults(50L)
                .execute().getItems();
        List<EventData> events = new ArrayList<EventData>();
        if (broadcasts == null) {
            return events;
        }
        for (LiveBroadcast broadcast : broadcasts) {
            try {
                events.add(getEventData(youtube, broadcast));
            } catch (IOException e) {
                if (mOnRequestErrorListener != null) {
                    mOnRequestErrorListener.onError(e);
                }
            }
        }
        return events;
    }

    /**
     * The push address is the bound stream's ingestion address followed by "/" and its stream
     * name.
     */
    public static EventData getEventData(YouTube youtube, LiveBroadcast broadcast) throws IOException {
        String streamId = broadcast.getContentDetails() == null ? null
                : broadcast.getContentDetails().getBoundStreamId();
        LiveStream stream = null;
        if (streamId != null) {
            List<LiveStream> streams = youtube.liveStreams().list("id,snippet,cdn")
                    .setId(streamId).execute().getItems();
            if (streams != null && !streams.isEmpty()) {
                stream = streams.get(0);
            }
        }
        if (stream == null) {
            LiveStreamSnippet snippet = new LiveStreamSnippet();
            snippet.setTitle(broadcast.getSnippet().getTitle());
            CdnSettings cdn = new CdnSettings();
            cdn.setIngestionType("rtmp");
            cdn.setResolution("variable");
            cdn.setFrameRate("variable");
            LiveStream newStream = new LiveStream();
            newStream.setSnippet(snippet);
            newStream.setCdn(cdn);
            stream = youtube.liveStreams().insert("snippet,cdn", newStream).execute();
            broadcast = youtube.liveBroadcasts()
                    .bind(broadcast.getId(), "id,snippet,contentDetails,status")
                    .setStreamId(stream.getId()).execute();
        }
        IngestionInfo ingestionInfo = stream.getCdn().getIngestionInfo();
        EventData event = new EventData();
        event.setEvent(broadcast);
        event.setIngestionAddress(ingestionInfo.getIngestionAddress() + "/" + ingestionInfo.getStreamName());
        return event;
    }

    /**
     * Moves the broadcast to "complete"; it can no longer be streamed to.
     */
    public static void endEvent(YouTube youtube, String broadcastId) throws IOException {
        youtube.liveBroadcasts().transition("complete", broadcastId, "status").execute();
    }
}
