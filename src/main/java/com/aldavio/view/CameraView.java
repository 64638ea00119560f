/*
 * At construction, registers callbacks on the MinovexLib singleton for live frames and for
 * recorded playback. Those frames go into a MediaCodec AVC decoder that renders onto this view's
 * surface. The surface is taken in surfaceChanged and released in surfaceDestroyed, and frames are
 * dropped while it is missing or invalid. Live frames are skipped until an I-frame arrives, and
 * the decoder is built lazily from the first usable frame. A failed decode sends the live path
 * back to waiting for an I-frame.
 */
package com.aldavio.view;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.minovex.lib.MinovexLib;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.utils.ESLog;

import java.nio.ByteBuffer;

/**
 * Decodes H.264 frames from MinovexLib callbacks straight onto this view's surface with MediaCodec.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Values compared with the stream callback's type argument; frames of any other type are
     * ignored.
     */
    private static final int FRAME_TYPE_I = 2;
    private static final int FRAME_TYPE_MEDIA_V = 3;

    private SurfaceHolder surfaceHolder;
    private Surface mSurface;
    private MediaCodec mMediaDecoder;
    private int mFrameIndex = 0;
    private OnIFrameListener iFrameListener;
    private OnOpenStreamListener openStreamListener;
    /**
     * 是否等待I帧
     **/
    private boolean mWaitIFrame = true;

    public interface OnIFrameListener {
        void onIFrame();
    }

    public void setOnIFrameListener(OnIFrameListener iFrameListener) {
        this.iFrameListener = iFrameListener;
    }

    public interface OnOpenStreamListener {
        void onStreamOpen();
    }

    public void setOnOpenStreamListener(OnOpenStreamListener openStreamListener) {
        this.openStreamListener = openStreamListener;
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        InitNativeCallback();
    }

    /**
     * Unlike the two-argument constructor, this one does not register the holder callback, so
     * mSurface stays null until onResume registers it.
     */
    public CameraView(Context context) {
        super(context);
        InitNativeCallback();
    }

    /**
     * Also leaves the holder callback unregistered until onResume.
     */
    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        InitNativeCallback();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurface = surfaceHolder.getSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
    }

    /**
     * Releases the decoder and re-registers the callback. mSurface is refreshed on the next
     * surfaceChanged, and the next I-frame builds a new decoder.
     */
    public void onResume() {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
        release();
        mWaitIFrame = true;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    private void InitNativeCallback() {
        MinovexLib.GetInstance().setStreamData((hDevice, pDecData, width, height, pDecSize, type) -> {
            // Frames from any device other than BaseActivity.hSock are dropped.
            if (BaseActivity.hSock != hDevice) {  //设备ID不同
                return;
            }
            if (type == FRAME_TYPE_MEDIA_V || type == FRAME_TYPE_I) {
                if (mSurface == null || !mSurface.isValid()) {
                    return;   //等待对应的Surface生成
                }

                // Fires for every video frame that gets this far, not only the first one.
                if (openStreamListener != null) {
                    openStreamListener.onStreamOpen();
                }

                if (type == FRAME_TYPE_MEDIA_V && mWaitIFrame) {
                    return;  //等待 I 帧
                }

                if (type == FRAME_TYPE_I) {
                    ESLog.e("--------- i --------");
                    mWaitIFrame = false;  //获取到第一个I帧
                    if (iFrameListener != null) {
                        iFrameListener.onIFrame();
                    }
                }

                // The decoder is sized from the frame's reported width and height the first time
                // one is needed.
                if (mMediaDecoder == null) {
                    setupDecoder(width, height);
                }

                // A failed offer means either no input buffer was free within 40 ms, or an
                // exception released the decoder. Waiting for the next I-frame restarts decoding
                // from a key frame.
                if (mMediaDecoder != null && !offerDecoder(pDecData, pDecSize)) {
                    mWaitIFrame = true; //解码失败  重新等待 I 帧
                }
            }
        });

        // Playback frames have no device or type filter and no I-frame wait, and a missing decoder
        // is built at a fixed 1280 by 720.
        MinovexLib.GetInstance().setOnRecordPlay((hSession, current, total, pFrame, size) -> {
            if (mSurface == null || !mSurface.isValid()) {
                return;   //等待对应的Surface生成
            }

            ESLog.e("--------------- current == " + current + "       total = " + total);

            if (openStreamListener != null) {
                openStreamListener.onStreamOpen();
            }

            // Reuses whatever decoder exists, whichever callback created it.
            if (mMediaDecoder != null) {
                offerDecoder(pFrame, size);
                return;
            }
            boolean result = setupDecoder(1280, 720);

            if (result) {
                offerDecoder(pFrame, size);
            }
        });
    }

    private boolean setupDecoder(int width, int height) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 1);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        try {
            mMediaDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            if (mSurface != null && mSurface.isValid()) {
                mMediaDecoder.configure(mediaFormat, mSurface, null, 0);
                mMediaDecoder.start();
            }
        } catch (Exception ex) {
            ESLog.e(" MediaCodec == " + ex.getMessage());
            return false;
        }
        return true;
    }

    private boolean offerDecoder(byte[] input, int length) {
        try {
            // 1000 * 40 microseconds is a 40 ms wait for a free input buffer.
            int inputIndex = mMediaDecoder.dequeueInputBuffer(1000 * 40);//微秒
            if (inputIndex < 0) {
                return false;
            }

            ByteBuffer inputBuffer;
            // Before API 21 only the getInputBuffers array is available.
            if (Build.VERSION.SDK_INT < 21) {
                inputBuffer = mMediaDecoder.getInputBuffers()[inputIndex];
            } else {
                inputBuffer = mMediaDecoder.getInputBuffer(inputIndex);
            }

            if (inputBuffer == null) {
                return false;
            }
            // Presentation times assume 30 fps: frame 1 is 33333 µs and frame 30 is 1000000 µs.
            // mFrameIndex is never reset, so times keep rising across decoder rebuilds.
            long timestamp = mFrameIndex++ * 1000000L / 30;
            inputBuffer.clear();
            // If length exceeds the buffer capacity, put throws, and the catch below releases the
            // decoder.
            inputBuffer.put(input, 0, length);

            mMediaDecoder.queueInputBuffer(inputIndex, 0, length, timestamp, 0);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Waits up to 40 ms for the first decoded frame, then drains any further ready frames
            // without waiting. releaseOutputBuffer with true renders each one to the surface, and
            // a negative status ends the loop.
            int outputIndex = mMediaDecoder.dequeueOutputBuffer(bufferInfo, 1000 * 40);//微秒

            while (outputIndex >= 0) {
                mMediaDecoder.releaseOutputBuffer(outputIndex, true);
                outputIndex = mMediaDecoder.dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Throwable t) {
            ESLog.e("offerDecoder == " + t.toString() + t.getMessage());
            release();
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no decoder exists; clearing the field makes the frame callbacks create a
     * new one.
     */
    public void release() {
        if (mMediaDecoder != null) {
            mMediaDecoder.release();
            mMediaDecoder = null;
        }
    }
}
