/*
 * Plays a recorded file from a connected device full-width or full-screen. Initial setup reads the
 * file's path and name from the intent's VideoMedia, builds the controls and requests the device's
 * mute state. On resume, the surface callback is attached and MinovexLib is asked to play the path
 * on the shared executor. Once the surface exists, a frame callback updates the progress bar and
 * feeds each frame into an H.264 MediaCodec created on the first frame, rendering to the captured
 * Surface. mMediaDecoder and mSurface are shared by the frame callback and the surface and
 * lifecycle callbacks, and each teardown path releases the decoder and nulls the field.
 */
package com.aldavio.activity.c90activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.minovex.lib.MinovexLib;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.bean.VideoMedia;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MusicControler;
import com.aldavio.utils.ScreenInfo;

import java.nio.ByteBuffer;

public class PlaybackActivity extends BaseActivity {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private String fileName;
    private ProgressBar progressBar;
    private TextView title_text;
    private ProgressBar buffer_progress;

    /**
     * Set only when MinoVexRecordPlay returns 0; startOpenMedia returns early once it is true, so
     * a later onResume does not reopen the stream.
     */
    public boolean isShowStream = false;
    private RelativeLayout title_layout,bottom_layout;
    private RelativeLayout activity_title_layout;
    private String path;

    /**
     * HIDE_CONTROL is posted 5000 ms after the overlays appear; START_MEDIA hides the buffering
     * spinner once frames arrive.
     */
    private final static int HIDE_CONTROL = 51;
    public final static int START_MEDIA = 102;
    private ImageView voice_change;

    /**
     * The decoder is always configured at this fixed 1280x720 size; FRAME_RATE only spaces the
     * timestamps given to the decoder.
     */
    private static final int FRAME_WIDTH = 1280;
    private static final int FRAME_HEIGHT = 720;
    private static final int FRAME_RATE = 30;

    /**
     * The value 700 keeps the bottom bar hidden, both at start and when a tap brings the overlays
     * back.
     */
    private int from;
    private ReconnectedReceiver receiver;

    /**
     * Runs on the looper of the thread that builds the activity, so view updates posted from other
     * threads are applied there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_MEDIA:
                    buffer_progress.setVisibility(View.GONE);
                    break;

                case HIDE_CONTROL:
                    title_layout.setVisibility(View.GONE);
                    bottom_layout.setVisibility(View.GONE);
                    break;

                // Mute state reported by the device
                case 512:
                    // Only arg1 0 is acted on; within it arg2 1 means muted and 0 unmuted, and any
                    // other value leaves the flag and icon unchanged.
                    switch (msg.arg1){
                        case 0:
                            if(msg.arg2 == 1){
                                DeviceUtils.isMute = true;
                                voice_change.setImageResource(R.drawable.hor_sound_off);
                            }else if(msg.arg2 == 0){
                                DeviceUtils.isMute = false;
                                voice_change.setImageResource(R.drawable.hor_sound_on);
                            }

                    }
                    break;
            }
        }
    };

    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // The frame callback is registered only once a surface exists, but frames are still
            // dropped until surfaceChanged stores mSurface, because the callback checks it first.
            InitNativeCallback();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            mSurface = PlaybackActivity.this.surfaceHolder.getSurface();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // The decoder is released before the Surface so it stops rendering first; nulling
            // mSurface then makes the frame callback skip frames.
            releaseDecoder();
            if(mSurface != null){
                mSurface.release();

            }
            mSurface = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_playback);

        // Without extras or a bean, onCreate ends before initView, so path, name and the view
        // fields stay unset.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null){
            return;
        }
        VideoMedia bean = (VideoMedia) bundle.getSerializable("bean");
        if (bean == null){
            return;
        }
        path = bean.getPath();
        fileName = bean.getName();
        // Defaults to 0 when absent, which leaves the bottom bar visible.
        from = bundle.getInt("from",0);
        MainActivity.setTranslucentStatus(this);
        initView();

    }

    private void initView() {
        activity_title_layout = (RelativeLayout) findViewById(R.id.activity_title_layout);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(fileName);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        buffer_progress = (ProgressBar) findViewById(R.id.buffer_progress);
        // This button toggles orientation instead of leaving the screen.
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    setOrientationPoitrait();
                }else {
                    setOrientationLandscape();
                }
            }
        });
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop call runs on the executor, and finish is called without waiting for it.
                BaseActivity.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        MinovexLib.GetInstance().MinoVexRecordStop(BaseActivity.hSock);
                    }
                });
                finish();

            }
        });

        voice_change = (ImageView) findViewById(R.id.voice_change);
        if(DeviceUtils.isMute){
            voice_change.setImageResource(R.drawable.hor_sound_off);
        }else {
            voice_change.setImageResource(R.drawable.hor_sound_on);
        }
        // Mute is sent to the device as 1 and unmute as 0; the icon and the shared flag change at
        // once, without waiting for the device to confirm.
        voice_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isMute){
                    MinovexLib.GetInstance().MinoVexSetMute(hSock,0);
                    voice_change.setImageResource(R.drawable.hor_sound_on);
                    DeviceUtils.isMute = false;

                }else {
                    MinovexLib.GetInstance().MinoVexSetMute(hSock,1);
                    voice_change.setImageResource(R.drawable.hor_sound_off);
                    DeviceUtils.isMute = true;
                }
            }
        });

        if (from == 700){
            bottom_layout.setVisibility(View.GONE);
        }

        // Hides both overlay bars after 5 seconds unless the activity is gone first.
        Message message = new Message();
        message.what = HIDE_CONTROL;
        handler.sendMessageDelayed(message, 5 * 1000);

        // Either broadcast ends playback.
        receiver = new ReconnectedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, intentFilter);

        // A reported mute state is handled by the 512 case of this handler.
        DeviceUtils.getInstance().getDeviceMuteParam(handler);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Replaces the shared callback on every resume and reacts only to events for this device
        // name in the current remote mode. State 0 fetches a fresh handle and reopens the stream;
        // state 6 returns to portrait if needed, shows a toast and finishes.
        DeviceManager.getInstance().deviceManagerCallback = new DeviceManager.DeviceManagerCallback() {

            @Override
            public void DeviceManagerStateCallback(String devname, boolean bremote, int nstate) {
                if(devname.equals(deviceName) && bremote == DeviceManager.getInstance().remote) {
                    if(nstate == 0) {
                        BaseActivity.hSock = DeviceManager.getInstance().getDeviceHandle(devname, DeviceManager.getInstance().remote);
                        openStream(hSock);
                        isConnected = true;
                    }else if (nstate == 6) {
                        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                            setOrientationPoitrait();
                        }
                        showTextTip(getString(R.string.connect_device_faild));
                        isConnected = false;
                        finish();
                    }
                }
            }

            @Override
            public void DeviceManagerListChangeCallback() {

            }
        };
        MusicControler.getInstance(this).getAudioFocus();
        startOpenMedia();
        initLayout();
    }

    private void initLayout() {

        RelativeLayout.LayoutParams surface_params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        // Keeps a 16:9 frame at full width; for screen_w 1080, 1080*9/16 truncates 607.5 to 607.
        surface_params.height = ScreenInfo.screen_w*9/16;
        surfaceView.setLayoutParams(surface_params);

        RelativeLayout.LayoutParams progress_params = (RelativeLayout.LayoutParams) buffer_progress.getLayoutParams();
        // Places the spinner five twelfths down the frame; for height 607, 607*5/12 is 252.
        progress_params.topMargin = surface_params.height*5/12;
        buffer_progress.setLayoutParams(progress_params);

    }

    private void startOpenMedia() {
        // Skips all setup once a stream is already playing.
        if(isShowStream){
            return;
        }
        if (!setupView()){
            return;
        }
        // Clears the decoder reference so the first frame of the new stream builds a fresh
        // decoder.
        mMediaDecoder = null;
        buffer_progress.setVisibility(View.VISIBLE);
        // The native play call runs on the shared executor, off the UI thread.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                openStream(hSock);
            }
        });
    }

    private boolean setupView(){
        // The old callback is removed first so surface events are not delivered twice to the same
        // callback.
        if (surfaceHolder != null){
            surfaceHolder.removeCallback(callback);
            surfaceHolder = null;
            surfaceView = null;
        }
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // A tap only acts when the title bar is hidden: it shows the overlays and schedules
        // another hide 5 seconds later.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (title_layout.getVisibility() != View.VISIBLE){
                    title_layout.setVisibility(View.VISIBLE);
                    if (from != 700) {
                        bottom_layout.setVisibility(View.VISIBLE);
                    }
                    Message message = new Message();
                    message.what = HIDE_CONTROL;
                    handler.sendMessageDelayed(message, 5 * 1000);
                }
            }
        });
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(callback);
        return true;
    }

    public void openStream(int hHnd){
        // Uses the library's buffer_stream; a return of 0 is what marks the stream as showing.
        int ret = MinovexLib.GetInstance().MinoVexRecordPlay(hHnd, path, 0, MinovexLib.GetInstance().buffer_stream);
        if (ret==0) {
            isShowStream = true;
        }
        ESLog.e("path == "+path+"   "+ret);
    }

    private  MediaCodec mMediaDecoder;
    private Surface mSurface;

    private boolean setupDecoder(int width, int height) {
        // Builds an H.264 format at the given size; the three integer keys are set to 1.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 1);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        try {
            mMediaDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // The codec is created in any case but configured and started only while the Surface
            // is valid.
            if (mSurface != null && mSurface.isValid()) {
                mMediaDecoder.configure(mediaFormat, mSurface, null, 0);
                mMediaDecoder.start();
            }
        } catch (Exception e) {
            ESLog.e(" MediaCodec == " + e.getMessage());
            releaseDecoder();
            return false;
        }

        return true;
    }

    private void InitNativeCallback() {
        // Runs once per frame and ignores frames while there is no valid Surface. It sets progress
        // from current out of total, hides the spinner, and feeds the frame to the decoder,
        // creating it on demand.
        MinovexLib.GetInstance().setOnRecordPlay((hHnd, current, total,pFrame, frameSize) -> {
            if (mSurface != null && mSurface.isValid()) {
                ESLog.e("--------------- current == "+current+"       total = "+total);
                progressBar.setMax(total);
                progressBar.setProgress(current);

                if(buffer_progress.getVisibility() == View.VISIBLE){
                    // Several START_MEDIA messages may be queued before the spinner is hidden;
                    // each just sets it to GONE again.
                    handler.sendEmptyMessage(START_MEDIA);
                }


                if(mMediaDecoder != null){
                    offerDecoder(pFrame, frameSize);
                }else{
                    if (setupDecoder(FRAME_WIDTH, FRAME_HEIGHT)) {
                        offerDecoder(pFrame, frameSize);
                    }
                }


            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape returns to portrait; in portrait it finishes. The event is consumed in
        // both cases.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                setOrientationPoitrait();
            }
            else
            {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaves full screen, restores the 16:9 height and the title bar, then locks portrait.
     */
    public void setOrientationPoitrait(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams surface_params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        surface_params.height = ScreenInfo.screen_w*9/16;
        surfaceView.setLayoutParams(surface_params);
        activity_title_layout.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Goes full screen with the surface as tall as screen_h, hides the title bar and locks
     * landscape.
     */
    public void setOrientationLandscape(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MainActivity.setTranslucentStatus(this);
        RelativeLayout.LayoutParams surface_params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        surface_params.height = ScreenInfo.screen_h;
        surfaceView.setLayoutParams(surface_params);
        activity_title_layout.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        // Audio focus, the decoder and the receiver are released before the superclass teardown.
        MusicControler.getInstance(PlaybackActivity.this).releaseAudioFocus();
        if (mMediaDecoder != null){
            mMediaDecoder.release();
            mMediaDecoder = null;
        }
        if (receiver != null){
            unregisterReceiver(receiver);
        }
        super.onDestroy();
        // MinoVexRecordStop runs on the executor after super.onDestroy and reads hSock only when the
        // task runs.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MinovexLib.GetInstance().MinoVexRecordStop(BaseActivity.hSock);
            }
        });

    }


    protected void showTextTip(String tips) {
        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * Queues one frame and then drains output. dequeueInputBuffer(-1) blocks until an input buffer
     * is free. Ready output buffers are rendered to the Surface without waiting, until none is
     * left. Any Throwable releases the decoder, so the next frame rebuilds it.
     */
    @SuppressLint("NewApi")
    private void offerDecoder(byte[] input, int length) {
        try
        {
            ByteBuffer[] inputBuffers = mMediaDecoder.getInputBuffers();
            int inputBufferIndex = mMediaDecoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

                // Timestamps are derived from the frame count, not from the stream; frame 45 gets
                // 45*1000000/30 = 1500000 microseconds.
                long timestamp =  mFrameIndex++ * 1000000L / FRAME_RATE;
                inputBuffer.clear();
                // The frame must fit the input buffer; if length exceeds its capacity, put throws
                // and the catch releases the decoder.
                inputBuffer.put(input,0, length);
                mMediaDecoder.queueInputBuffer(inputBufferIndex, 0, length, timestamp, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputBufferIndex = mMediaDecoder.dequeueOutputBuffer(info,0);
            while (outputBufferIndex >= 0)
            {
                mMediaDecoder.releaseOutputBuffer(outputBufferIndex, true);
                outputBufferIndex = mMediaDecoder.dequeueOutputBuffer(info, 0);
            }
        } catch (Throwable t)
        {
            t.printStackTrace();
            releaseDecoder();
        }
    }

    private void releaseDecoder() {
        // The field is cleared before release so later null checks see no decoder while the old
        // one is being released.
        MediaCodec decoder = mMediaDecoder;
        mMediaDecoder = null;
        if (decoder != null) {
            decoder.release();
        }
    }

    /**
     * Never reset, so timestamps keep rising across decoder rebuilds.
     */
    private int mFrameIndex = 0;

    /**
     * Finishes the activity when the screen turns off or system dialogs are closed; other actions
     * are ignored.
     */
    class ReconnectedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                finish();
            }else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                finish();
            }
        }
    }

}
