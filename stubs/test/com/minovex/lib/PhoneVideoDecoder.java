package com.minovex.lib;

import android.media.MediaFormat;

import org.robolectric.shadows.ShadowMediaCodec;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * TEST HOST, not the product: the phone's H.264 decoder behind MediaCodec. Robolectric's MediaCodec
 * has 512-byte input buffers and no codec; a phone's AVC decoder takes a frame of up to 1 MB. This
 * one takes each frame and counts those that are H.264 (Annex B: a start code, then a slice or an
 * SPS), the pictures the phone would show; it draws nothing.
 */
public class PhoneVideoDecoder {

    private static final AtomicInteger pictures = new AtomicInteger();

    /** Puts the decoder in the phone (call before the app makes its decoder). */
    public static void install() {
        pictures.set(0);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1024 * 1024, 1024, (in, out) -> {
                    if (in.remaining() > 4 && in.get(in.position()) == 0 && in.get(in.position() + 1) == 0
                            && in.get(in.position() + 2) == 0 && in.get(in.position() + 3) == 1) {
                        int type = in.get(in.position() + 4) & 0x1f;
                        if (type == 7 || type == StandInVideo.NAL_P || type == StandInVideo.NAL_IDR) {
                            pictures.incrementAndGet();
                        }
                    }
                    in.position(in.limit());
                }));
    }

    /** How many pictures the decoder was given since it was put in. */
    public static int pictures() {
        return pictures.get();
    }
}
