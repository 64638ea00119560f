package com.minovex.lib;

import java.io.ByteArrayOutputStream;

/**
 * STAND-IN, not the product: the stand-in camera's video, plain H.264 (Annex B, baseline), the
 * format CameraView hands to its MediaCodec AVC decoder. A key frame is the SPS, the PPS and an
 * IDR slice of grey macroblocks (Intra 16x16, DC prediction, no residual); every other frame is a
 * P slice that skips all macroblocks (the picture does not change). A recording on the SD card or
 * the phone is these frames one after another.
 */
public class StandInVideo {

    public static final int NAL_IDR = 5;
    public static final int NAL_P = 1;

    /** A key frame: SPS + PPS + IDR slice, for a picture of width x height (multiples of 16). */
    public static byte[] keyFrame(int width, int height) {
        int mbs = (width / 16) * (height / 16);
        Bits sps = new Bits();
        sps.u(8, 66).u(8, 0).u(8, 31);         // baseline, level 3.1
        sps.ue(0).ue(0).ue(2).ue(1).u(1, 0);  // sps id, log2_max_frame_num-4, poc type 2, 1 ref frame, no gaps
        sps.ue(width / 16 - 1).ue(height / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0); // size, frames only, 8x8 inference, no crop, no vui
        Bits pps = new Bits();
        pps.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0); // ids, CAVLC, 1 slice group, 1 ref, no weights
        pps.se(0).se(0).se(0).u(1, 1).u(1, 0).u(1, 0);                    // qp 26, deblocking control present
        Bits idr = new Bits();
        idr.ue(0).ue(7).ue(0).u(4, 0).ue(0);   // first mb, I slice, pps id, frame_num 0, idr_pic_id 0
        idr.u(1, 0).u(1, 0).se(0).ue(1);       // no output of prior pics, not long-term, qp delta 0, no deblocking
        for (int i = 0; i < mbs; i++) {
            idr.ue(3).ue(0).se(0).u(1, 1);     // I_16x16 DC, no coded blocks; chroma DC; qp delta 0; no DC coefficients
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x67, sps);
        nal(out, 0x68, pps);
        nal(out, 0x65, idr);
        return out.toByteArray();
    }

    /** A P frame that repeats the previous picture; frameNum counts frames since the key frame. */
    public static byte[] skipFrame(int width, int height, int frameNum) {
        int mbs = (width / 16) * (height / 16);
        Bits p = new Bits();
        p.ue(0).ue(5).ue(0).u(4, frameNum & 15); // first mb, P slice, pps id, frame_num
        p.u(1, 0).u(1, 0).u(1, 0).se(0).ue(1);   // no ref override, no list change, sliding window, qp delta 0, no deblocking
        p.ue(mbs);                               // every macroblock skipped
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x41, p);
        return out.toByteArray();
    }

    /** The frame of the given index in a stream with a key frame every keyInterval frames. */
    public static byte[] frame(int width, int height, int index, int keyInterval) {
        int inGroup = index % keyInterval;
        return inGroup == 0 ? keyFrame(width, height) : skipFrame(width, height, inGroup);
    }

    /** The start of each frame (its first NAL unit: an SPS or a P slice) in a recording. */
    public static java.util.List<Integer> frameStarts(byte[] stream) {
        java.util.List<Integer> starts = new java.util.ArrayList<>();
        for (int i = 0; i + 4 < stream.length; i++) {
            if (stream[i] == 0 && stream[i + 1] == 0 && stream[i + 2] == 0 && stream[i + 3] == 1) {
                int type = stream[i + 4] & 0x1f;
                if (type == 7 || type == NAL_P) {
                    starts.add(i);
                }
                i += 3;
            }
        }
        return starts;
    }

    private static void nal(ByteArrayOutputStream out, int header, Bits rbsp) {
        byte[] bytes = rbsp.trailing();
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte b : bytes) {
            // emulation prevention: no 00 00 0x (x <= 3) inside a NAL unit
            if (zeros == 2 && (b & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    /** A bit writer with the Exp-Golomb codes of H.264. */
    private static class Bits {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = current << 1 | (value >> i & 1);
                if (++count == 8) {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int code = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(code);
            return u(length - 1, 0).u(length, code);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        /** The RBSP stop bit and the zero bits to the byte's end. */
        byte[] trailing() {
            u(1, 1);
            while (count != 0) {
                u(1, 0);
            }
            return bytes.toByteArray();
        }
    }
}
