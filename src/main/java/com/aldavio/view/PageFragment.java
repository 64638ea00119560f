/*
 * Shows one camera-mode button, choosing its icon, label and click action in onResume from the
 * position given to the constructor, and sends each click to the ICameraMode callback. The
 * looper-record page shares the static DeviceUtils.isRecord and DeviceUtils.recordTime with other
 * code. It polls them on a one-second Timer and redraws when replies arrive on mHandler. MyHandler
 * also runs a 30-second capture countdown that ends in stopCapture. The load methods and the
 * handler use views that are cached in onCreateView, so they only work after that call, which is
 * why onResume starts them.
 */
package com.aldavio.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.google.android.kehan.LiveMainActivity;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.devicefactory.DeviceFactory;
import com.aldavio.utils.DateUtils;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.ICameraMode;
import com.aldavio.utils.RestartsurfaceView;
import com.aldavio.utils.utils.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PageFragment extends Fragment {

    /**
     * Page ids that onResume maps to a loader; any other value leaves the inflated layout with no
     * icon change and no click listener.
     */
    public final static int PAGE_LOOPER_RECORD = 0;
    public final static int PAGE_RECORD = 1;
    public final static int PAGE_SNAPSHOT = 2;
    public final static int PAGE_SLOW_RECORD = 3;
    public final static int PAGE_LIVE = 4;
    public final static int PAGE_TIMER_LAPSE = 5;

    private ImageView photoView;
    private TextView icon_name;
    private TextView record_timer;

    /**
     * Set only by the constructors; the no-argument constructor leaves it at 0
     * (PAGE_LOOPER_RECORD) with modeImp null, so onResume skips the looper loader.
     */
    private int position;
    private ICameraMode modeImp;

    private Timer recordTimeTimer;
    private Timer showRecordTimeTimer;
    /**
     * Blocks a second set-record request until MyHandler gets the 560 response, which resets it
     * whether the request succeeded or failed.
     */
    private boolean isOptDone = true;

    private Context context;
    private RestartsurfaceView surfaceView;
    /**
     * Read once at construction and later checked by prefix in MyHandler to decide whether the
     * surface view is restarted.
     */
    private String ssid = "";

    public PageFragment() {
    }

    public PageFragment(int position, ICameraMode modeImp, Context context) {
        this.position = position;
        this.modeImp = modeImp;
        this.context = context;
        // The SSID is only read when a context is supplied.
        if (context != null) {
            ssid = NetworkUtils.getCurrentSSID();
        }
    }

    public PageFragment(int position, ICameraMode modeImp, Context context, RestartsurfaceView surfaceView) {
        this.position = position;
        this.modeImp = modeImp;
        this.context = context;
        if (context != null) {
            ssid = NetworkUtils.getCurrentSSID();
        }
        // With a null argument the field stays null and MyHandler skips the surface restart.
        if (surfaceView != null){
            this.surfaceView = surfaceView;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These views are cached for the load methods, the timers and MyHandler, which all
        // dereference them without null checks.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.imageview_item, container, false);
        photoView = (ImageView) layout.findViewById(R.id.img);
        icon_name = (TextView) layout.findViewById(R.id.icon_name);
        record_timer = (TextView) layout.findViewById(R.id.record_time_value);
        return layout;
    }

    private void loadLiveMode() {
        photoView.setImageResource(R.drawable.live_selector);
        icon_name.setText(getString(R.string.live_text));
        photoView.setOnClickListener(v -> {
            //实时
            modeImp.onLive();
        });
    }

    /**
     * Kept as one shared instance so stopCapture can remove the pending 30-second post before
     * posting it again, which makes stopRecord run once per capture instead of twice.
     */
    private Runnable stopRecordRunnable = new Runnable() {
        @Override
        public void run() {
            modeImp.stopRecord();
        }
    };


    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment; it is
     * passed to DeviceUtils so device replies come back through MyHandler.
     */
    public Handler mHandler = new MyHandler();

    /**
     * 录制模式
     */
    private void loadLooperRecord() {
        ESLog.e("loadLooperRecord : " + ssid);

        // Asks for the current recording state; per MyHandler's comment, the 576 case handles the
        // reply.
        DeviceUtils.getInstance().getTimingRecord(mHandler);
        photoView.setImageResource(R.drawable.looper_record_icon_selector);
        icon_name.setText(getString(R.string.looper_record));

        // onResume calls this loader on every resume, so the old timer is cancelled first;
        // otherwise each extra timer would add one more increment of recordTime per second.
        if (showRecordTimeTimer != null) {
            showRecordTimeTimer.cancel();
        }
        showRecordTimeTimer = new Timer();
        // Runs on the Timer thread every 1000 ms after a 1000 ms delay and only posts work to
        // mHandler; each tick while recording adds one second to the shared count, e.g. 59 becomes
        // 60 and is formatted by DateUtils.
        showRecordTimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (DeviceUtils.isRecord && getActivity() != null && !getActivity().isDestroyed()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DeviceFactory.getDeviceObject(BaseActivity.deviceType).hasCycleRecordTime()) {
                                DeviceUtils.recordTime++;
                                record_timer.setText(DateUtils.getTimeString(DeviceUtils.recordTime));
                            } else {
                                record_timer.setText("");
                            }
                        }
                    });
                }
            }
        }, 1000, 1000);

        // One second after loading, draws the current isRecord state once; the isAdded check keeps
        // the callback from touching views or calling modeImp after the fragment is detached.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (DeviceUtils.isRecord) {
                        // 循环录像时读取到正在录制的时间并显示
                        if (DeviceFactory.getDeviceObject(BaseActivity.deviceType).hasCycleRecordTime()) {
                            record_timer.setText(DateUtils.getTimeString(DeviceUtils.recordTime));
                            record_timer.setVisibility(View.VISIBLE);
                        } else {
                            record_timer.setVisibility(View.INVISIBLE);
                        }
                        photoView.setImageResource(R.drawable.device_looper_recording_anim);
                        ((AnimationDrawable) photoView.getDrawable()).start();
                        modeImp.onLooperRecord();
                    } else {
                        record_timer.setVisibility(View.INVISIBLE);
                        photoView.setImageResource(R.drawable.looper_record_icon_selector);
                    }
                }
            }
        }, 1000);

        // Each accepted click plays a 1.5 s flip and requests the opposite of the current isRecord
        // state; clicks are ignored until isOptDone is set back to true.
        photoView.setOnClickListener(v -> {
            if (isOptDone) {
                isOptDone = false;
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(photoView, "rotationY", 0.0F, 90.0F, 0F);
                objectAnimator.setDuration(1500);
                objectAnimator.setRepeatCount(0);
                objectAnimator.start();

                //设置录制
                if (DeviceUtils.isRecord) {
                    DeviceUtils.getInstance().setTimingRecord(mHandler, false);

                } else {
                    DeviceUtils.getInstance().setTimingRecord(mHandler, true);

                }
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // showRecordTimeTimer is only created by the looper page, while recordTimeTimer comes from
        // the 0x13 start message; both are cancelled so their threads stop posting to a destroyed
        // fragment.
        if (position == PAGE_LOOPER_RECORD) {
            if (showRecordTimeTimer != null) {
                showRecordTimeTimer.cancel();
            }
        }
        if (recordTimeTimer != null) {
            recordTimeTimer.cancel();
        }
    }

    private void loadTimerLapse() {
        photoView.setImageResource(R.drawable.time_lapse_selector);
        icon_name.setText(getString(R.string.time_lapse));
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeImp.onTimerLapse();
            }
        });
    }

    /**
     * 慢拍模式
     */
    private void loadDeviceSlowRecordPage() {
        photoView.setImageResource(R.drawable.slow_record_selector);
        icon_name.setText(getString(R.string.slow_record));
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeImp.onSlowRecord();
            }
        });
    }

    /**
     * 拍照模式
     */
    private void loadDeviceSnapshotPage() {
        photoView.setImageResource(R.drawable.captrue_icon_selector);
        icon_name.setText(getString(R.string.captrue));
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeImp.onSnapshot();
            }
        });
    }

    /**
     * 录制模式
     */
    private void loadDeviceRecordPage() {
        photoView.setImageResource(R.drawable.record_icon_selector);
        icon_name.setText(getString(R.string.record_c90));
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeImp.onRecord();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();


        // Only the looper branch checks modeImp, because its delayed callback calls
        // modeImp.onLooperRecord without user action.
        if (position == PAGE_LOOPER_RECORD && modeImp != null) {
            loadLooperRecord();
        } else if (position == PAGE_RECORD) {
            loadDeviceRecordPage();
        } else if (position == PAGE_SNAPSHOT) {
            loadDeviceSnapshotPage();
        } else if (position == PAGE_SLOW_RECORD) {
            loadDeviceSlowRecordPage();
        } else if (position == PAGE_LIVE) {
            loadLiveMode();
        } else if (position == PAGE_TIMER_LAPSE) {
            loadTimerLapse();
        }

        // Hides the timer on any page when the device type reports no cycle record time.
        if (!DeviceFactory.getDeviceObject(BaseActivity.deviceType).hasCycleRecordTime()) {
            record_timer.setVisibility(View.INVISIBLE);
        }
    }

    // 录制状态变化后更新ui
    private void updateRecordState() {
        // When recording, shows the animation and, on devices with cycle record time, the current
        // count. Devices without it instead get automatic recording turned on. When not recording,
        // recordTime is reset to 0 so the next run counts from zero, and automatic recording is
        // turned off.
        if (DeviceUtils.isRecord) {
            photoView.setImageResource(R.drawable.device_looper_recording_anim);
            ((AnimationDrawable) photoView.getDrawable()).start();
            if (DeviceFactory.getDeviceObject(BaseActivity.deviceType).hasCycleRecordTime()) {
                record_timer.setText(DateUtils.getTimeString(DeviceUtils.recordTime));
                record_timer.setVisibility(View.VISIBLE);
            } else {
                record_timer.setVisibility(View.INVISIBLE);
                DeviceUtils.getInstance().SetautomaticRecording(mHandler, true);

                ESLog.e("loadLooperRecordWIFI_C60N");
            }
        } else {
            photoView.setImageResource(R.drawable.looper_record_icon_selector);
            record_timer.setVisibility(View.INVISIBLE);
            DeviceUtils.recordTime = 0;
            DeviceUtils.getInstance().SetautomaticRecording(mHandler, false);
            ESLog.e("loadLooperRecordelse");
        }
    }

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached, so every case is skipped unless
            // it is still added.
            PageFragment theActivity = PageFragment.this;
            if (!theActivity.isAdded()) {
                return;
            }

            switch (msg.what) {
                case 560:// 设置录制的响应
                    // An arg1 of 0 is handled as success; any other value shows a failure toast
                    // and leaves the UI unchanged.
                    if (msg.arg1 == 0) {

                        //调回里面灯的录制，会重连里面
                        if (surfaceView != null) {
                            // The surface view restarts only when one was supplied and the SSID
                            // captured at construction starts with this prefix.
                            if (ssid.startsWith("MIOTONE_")) {
                                surfaceView.restart(true);
                            }
                        }
                        if (isAdded()) {
                            // The count is cleared before redrawing, so after a successful toggle
                            // the shown time starts again at zero.
                            DeviceUtils.recordTime = 0;
                            updateRecordState();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.es_error_operator_failed), Toast.LENGTH_SHORT).show();

                    }
                    // Reset in both outcomes so the looper button accepts clicks again.
                    isOptDone = true;
                    break;
                case 576:// 查询录制的响应
                    if (msg.arg1 == 0) {
                        updateRecordState();
                    }
                    break;

                case 32:{// 直播中
                    if (LiveMainActivity.instance != null) {
                        record_timer.setText(LiveMainActivity.instance.title);
                    }
                    photoView.setImageResource(R.drawable.liveing_anim);
                    ((AnimationDrawable) photoView.getDrawable()).start();
                    break;
                }
                case 33:{// 直播结束
                    record_timer.setText("");
                    photoView.setImageResource(R.drawable.live_selector);
                    break;
                }

                case 0x12://停止拍照
                    stopCapture();
                    break;
                // Starts a timed capture: the animation runs, stopRecordRunnable is scheduled for
                // 30 s later, and a per-second counter drives the timer text.
                case 0x13://开始
                    photoView.setImageResource(R.drawable.device_looper_recording_anim);
                    ((AnimationDrawable) photoView.getDrawable()).start();
                    mHandler.postDelayed(stopRecordRunnable, 30 * 1000);
                    if (DeviceFactory.getDeviceObject(BaseActivity.deviceType).hasCycleRecordTime()) {
                        record_timer.setVisibility(View.VISIBLE);
                    } else {
                        record_timer.setVisibility(View.INVISIBLE);
                    }
                    ESLog.e("loadLooperRecord" + ssid + "DeviceVideoPlayActivity.START_RECORD19");
                    // The task's time starts at 0 and the first tick fires at once. Ticks at 0 s
                    // to 29 s show 0 to 29, and the tick at 29 s raises time to 30, which posts
                    // stopCapture. Later ticks keep posting until stopCapture cancels this timer.
                    recordTimeTimer = new Timer();
                    recordTimeTimer.schedule(new TimerTask() {
                        int time = 0;

                        @Override
                        public void run() {
                            mHandler.post(() -> {
                                record_timer.setText(DateUtils.getTimeString(time));
                            });
                            time++;
                            if (time >= 30) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (theActivity.isAdded()) {
                                            stopCapture();
                                        }
                                    }
                                });
                            }
                        }
                    }, 0, 1000);
                    break;
            }
        }
    }

    //停止拍照
    private void stopCapture() {
        // Restores the idle icon and cancels the counting timer. It removes any pending delayed
        // stop before posting it now, so the device gets one stop request however the capture
        // ended.
        record_timer.setVisibility(View.INVISIBLE);
        photoView.setImageResource(R.drawable.record_icon_selector);
        if (recordTimeTimer != null)
            recordTimeTimer.cancel();
        mHandler.removeCallbacks(stopRecordRunnable);
        mHandler.post(stopRecordRunnable);
    }


}
