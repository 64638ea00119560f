package com.minovex.lib;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * STAND-IN, not the product: the live push of the stand-in camera ({@link StandInCamera}) to a streaming
 * service (MinoVexStartLive / MinoVexStopLive). The camera takes the RTMP URL and pushes its 720P stream,
 * {@link StandInCameraMedia#FPS} frames a second, until stopped, at the bitrate of param 33 (int config id,
 * int value in kbit/s, as the app sets it; 0 if never set). No RTMP connection is made: the frames pushed
 * are counted, the URL and the bitrate are kept.
 */
public class StandInCameraPush {

    static final int BIT_RATE = 33;

    private static final Map<StandInCamera, StandInCameraPush> PUSH = new WeakHashMap<>();

    private final StandInCamera camera;
    /** the URL pushed to (the last one once stopped), null before the first push */
    public volatile String url;
    public volatile boolean live;
    public volatile int bitrate;
    public volatile int frames;
    private int handle;

    public static synchronized StandInCameraPush of(StandInCamera camera) {
        return PUSH.computeIfAbsent(camera, StandInCameraPush::new);
    }

    /** The push of the camera of this phone run. */
    public static StandInCameraPush get() {
        return of(StandInCamera.get());
    }

    private StandInCameraPush(StandInCamera camera) {
        this.camera = camera;
    }

    /** MinoVexStartLive: 0 once pushing to the URL, -1 if not connected, no URL, or already live. */
    synchronized int start(int handle, String url) {
        if (!camera.isSession(handle) || url == null || url.isEmpty() || live) {
            return -1;
        }
        byte[] config = camera.params.get(BIT_RATE);
        bitrate = config == null || config.length < 8 ? 0 : (config[4] & 0xff) | (config[5] & 0xff) << 8
                | (config[6] & 0xff) << 16 | (config[7] & 0xff) << 24;
        this.url = url;
        this.handle = handle;
        frames = 0;
        live = true;
        StandInCamera.later(0, this::next);
        return 0;
    }

    /** MinoVexStopLive: 0 once stopped, -1 if that session is not pushing. */
    synchronized int stop(int handle) {
        if (!live || this.handle != handle) {
            return -1;
        }
        live = false;
        return 0;
    }

    private void next() {
        if (!live || !camera.isSession(handle)) {
            live = false;
            return;
        }
        frames++;
        StandInCamera.later(1000 / StandInCameraMedia.FPS, this::next);
    }
}
