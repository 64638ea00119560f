/*
 * Runs the camera screen that shows live video and plays recorded files. It opens a stream channel
 * on the device session hSock through MinovexLib and draws it in a CameraView, and it lets the
 * user take snapshots, record, slow-record, run a time-lapse or go live. A TuneWheel timeline and
 * a month calendar choose recorded files by day: scrolling the wheel closes the live channel and
 * plays a file from a chosen second, and when that file runs out the next one is opened. onResume
 * opens the stream, and onStop and onDestroy close the channel and any recording, with native
 * calls handed to executorService or a new thread and view updates posted back through handler or
 * View.post. The flags isShowStream, isRecordPlay, isRecording, isSlowRecord and isLive decide
 * which actions are allowed at a given moment, and the Device capability checks decide which
 * widgets appear.
 */
package com.aldavio.activity.general;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.minovex.lib.MinovexLib;
import com.facebook.live.FaceBookLogin;
import com.google.android.kehan.LiveMainActivity;
import com.google.android.kehan.bean.YouTobeErrorBean;
import com.aldavio.activity.IPCActivity.ImageCheckActivity;
import com.aldavio.activity.c90activity.ApConnectActivity;
import com.aldavio.activity.c90activity.PlayLocalRecordActivity2;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.adapter.ImageBitmapLoader;
import com.aldavio.adapter.StarItemAdapter;
import com.aldavio.bean.ESDate;
import com.aldavio.bean.MediaVideoRect;
import com.aldavio.bean.SatelliteInfo;
import com.aldavio.bean.VideoMedia;
import com.aldavio.devicefactory.Device;
import com.aldavio.devicefactory.DeviceFactory;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.DateUtils;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexApUtil;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.utils.ICameraMode;
import com.aldavio.utils.MediaDownLoadClass2;
import com.aldavio.utils.MusicControler;
import com.aldavio.utils.NetWorkUtils;
import com.aldavio.utils.OnlineUpdate;
import com.aldavio.utils.ScreenInfo;
import com.aldavio.utils.ScreenOrientationListener;
import com.aldavio.utils.UShareClass;
import com.aldavio.utils.deviceparam.DeviceParamMSProduct;
import com.aldavio.utils.deviceparam.DeviceParamMSVersion;
import com.aldavio.utils.deviceparam.DeviceParamTIVersion;
import com.aldavio.utils.utils.CloudUtils;
import com.aldavio.view.BatteryView;
import com.aldavio.view.CameraView;
import com.aldavio.view.HorizontalListView;
import com.aldavio.view.MonthDateView;
import com.aldavio.view.PageFragment;
import com.aldavio.view.ScrollListenerHorizontalScrollView;
import com.aldavio.view.TuneWheel;
import com.aldavio.view.VideoPlayFailPromptView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the pager fragments' callback (onSnapshot, onRecord, onLive and the rest), as
 * DeviceManager's state listener while resumed, and as the retry and Wi-Fi target of the failure
 * prompt view.
 */
public class DeviceVideoPlayActivity extends BaseVideoPlayActivity
        implements OnClickListener, DeviceManager.DeviceManagerCallback, VideoPlayFailPromptView.VideoPlayFailPromptViewCallback, CustomHandlerMode, ICameraMode {

    /**
     * Static, so every instance and openStream share it; openStream passes it to
     * MinoVexOpenChannel and may overwrite it from a device parameter, and onResume picks the
     * channel label from it.
     */
    public static int curC = 1; //当前码流  1：标清 2：高清  默认标清
    private VideoPlayFailPromptView video_playfail_view;//视频异常 UI界面
    private HorizontalListView stars_listView;
    /**
     * Starts as 12 zeroed entries, and the satellite callback replaces the whole list on each
     * report instead of editing it in place.
     */
    private ArrayList<SatelliteInfo> satelliteInfoArrayList;//卫星信息

    private ImageView hen_screen_change; //横屏底部 切换 按钮
    private ImageView hor_captrue_icon; //视频抓拍
    private ImageView hor_record_icon; //视频录像
    private ImageView hor_slow_record_icon; //视频慢录
    private LinearLayout textLayout;
    private TextView left;
    private TextView right;
    private TextView change_channel;
    private TextView back_to_today;
    private RelativeLayout time_date;

    private MonthDateView monthDateView;
    private LinearLayout opt_layout;

    private RelativeLayout title_layout;//标题布局

    private TextView title_text;  //标题文本
    private BatteryView batteryView;
    private ImageView setting_icon; //设置图标
    private ImageView ap_connect;   //AP连接图标
    private ImageView btn_share;

    private ViewPager viewPager;    //分页控件

    private TextView icon_name;    //图标名字   分别为： 定时录像  慢动作 点播
    private TextView timer_text;    //定时录像 分别为： 慢动作   点播
    private TextView timer_text_hor;    //定时录像 分别为： 慢动作   点播
    private TextView timer_text2;    //慢动作 和 点播  加速录像 时间
    private TextView timer_text2_hor;    //慢动作 和 点播  加速录像 时间


    private TuneWheel tuneWheel;     //刻度尺
    private ImageView timepicker_back;  //返回按钮
    private ImageView date_before;  //日期偏移
    private ImageView date_after;   //日期偏移
    private TextView curDate_text;  //当前日期文本
    /**
     * Epoch milliseconds of the day being browsed; the day buttons move it by 86,400,000 ms,
     * setDateText sets it from the calendar view, and openStream resets it to now.
     */
    private long curDateM;  //当前日期

    private ImageView timepicker_date_before;  //日期偏移
    private TextView timepicker_curDate_text;  //当前日期文本
    private ImageView timepicker_date_after;   //日期偏移

    private ImageView screen_change;  //屏幕切换
    private ImageView timer_img;     //定时录像开关
    private ImageView timer_to_timer;     //定时录像开关
    private ImageView timer_to_timer_hor;     //定时录像开关

    private ImageView timer_layout_back;//点播返回按钮
    private LinearLayout timer_layout;  //定时录像param

    private ImageView thumbnail_img;  //视频缩略图
    /**
     * The bitmap shown in thumbnail_img; the fade-out listener recycles it once the thumbnail is
     * hidden.
     */
    private Bitmap thumbBt;
    private ImageBitmapLoader bitmapLoader;
    private ScaleAnimation scaleAnimation;
    private AlphaAnimation alphaAnimation;
    private ImageView mediaCenter; //图片和视频
    private ScrollListenerHorizontalScrollView scrollView;
    /**
     * Built in the same order as fragments, so label i in the scroll strip and ViewPager page i
     * refer to the same mode.
     */
    private List<TextView> mode_texts;
    private int mCurrentPagePosition;
    private ImageView voice_change; //静音
    private LinearLayout screen_change_layout;
    private ProgressBar buffer_progress;

    private Device currentDevice;
    /**
     * Cache of every recorded day read from the device; getMediasDateByMonth fills it once and
     * filters it by month afterwards, and onDeviceFormat sets it back to null to force a fresh
     * read.
     */
    private ArrayList<ESDate> dates;
    /**
     * Created in onResume only for devices with a battery, and cancelled and cleared in onPause so
     * polling stops while the screen is hidden.
     */
    private Timer batteryTimer;
    private String watchUrl;
    /**
     * Makes openStream read the stream channel from the device at most once per activity instance.
     */
    private boolean isGetRTSP = false;


    /**
     * Set true when a live channel opens or the first frame arrives, and cleared before leaving
     * the screen or closing the channel; the 60 s media poll, live start and record actions check
     * it.
     */
    public boolean isShowStream = false; //从状态来说有没有
    /**
     * True between a successful MinoVexRecordPlay and the next stop, so teardown and openStream
     * know to call MinoVexRecordStop first.
     */
    private boolean isRecordPlay = false; //是否在录像回放
    /**
     * Time of the most recent wheel media event, read by the delayed playback task to drop events
     * that a newer one has replaced.
     */
    private long lastPlayBackTime = 0;  //上一次播放时间
    /**
     * A single-thread scheduler that holds the delayed playback tasks; onDestroy shuts it down so
     * no pending task starts playback afterwards.
     */
    private ScheduledExecutorService playbackService = Executors.newScheduledThreadPool(1); //播放服务

    /**
     * True from a record stop until its thumbnail has been decoded; onRecord and onSlowRecord
     * refuse to start while it is set.
     */
    private boolean isSaveingRecord = false; //是否正在处理录像文件
    private boolean isRecording = false;    //是否在正常录像   -- 录像回放中 不可录像
    private boolean isSlowRecord = false;   //是否在慢录像       -- 录像回放中 不可慢录像
    /**
     * Set by the time-lapse back button or by a successful stop; the next onTimeLapseGoing tick
     * sees it, closes the panel and clears it.
     */
    private boolean isTimerLapseStop = false;   //是否在终止点播


    private LinearLayout surfaceView_include;
    private CameraView surfaceView;

    private boolean isLive = false;
    /**
     * The stream key returned by the live-login screens; openStream passes it to MinoVexStartLive.
     */
    private String RTMP_URL_KEY;
    /**
     * Static, so the flag survives a recreated activity; it keeps openStream from starting a live
     * push twice for the same session and is cleared when live stops.
     */
    private static boolean isLiveChanleOpened = false;

    private int liveP = 0; //0 未开启直播  1 youtube  2  facebook
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set in onCreate so other screens can reach the current player; it is not cleared here.
     */
    public static DeviceVideoPlayActivity instance;

    /**
     * Read in onResume from the system auto-rotate setting, so that onPause stops the orientation
     * listener only if onResume started it.
     */
    private boolean autoRotateOn = false;
    private ScreenOrientationListener screenOrientationListener;
    /**
     * Closes the player when the system locale changes and makes sure a MainActivity exists to
     * return to.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
                ESLog.e("-----   ACTION_LOCALE_CHANGED");
                // finish comes first; if no MainActivity instance is alive, one is started so the
                // user does not drop out of the app.
                finish();
                if (MainActivity.instance == null) {
                    startActivity(new Intent(DeviceVideoPlayActivity.this, MainActivity.class));
                }
            }
        }
    };

    /**
     * Shows the ADC panel and keeps its text view for the ADC data callback registered in
     * onResume.
     */
    private void initADCDataView() {
        findViewById(R.id.layout_adc).setVisibility(View.VISIBLE);
        textView = (TextView) findViewById(R.id.text_adc_value);
    }

    /**
     * Assigned only when the device has ADC data; the ADC callback is registered under the same
     * condition, so it is never reached while null.
     */
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ESLog.e("----- onCreate   DeviceVideoPlayActivity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display awake for as long as the player window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View videoView = LayoutInflater.from(this).inflate(R.layout.activity_c90_camera, null);
        setContentView(videoView);
        MainActivity.setTranslucentStatus(this);
        m_screen_Width = ScreenInfo.screen_w;
        m_screen_height = ScreenInfo.screen_h;
        bitmapLoader = ImageBitmapLoader.getInstance();
        // Resolves the native session handle for this device and connection mode; onResume and the
        // reconnect callback read it again because the handle can change.
        hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
        currentDevice = DeviceFactory.getDeviceObject(deviceType);
        screenOrientationListener = new ScreenOrientationListener(this);
        // Attaches this activity to handler as its mode object before initView, whose listeners
        // post messages to handler.
        handler.setHandlerMode(this);
        // initView must run after currentDevice is set, because it reads the device's button array
        // and capabilities, and before initScrollView, which uses the mode_texts list built here.
        initView(videoView);
        initAnim();
        if (currentDevice.hasGpsInfoState())
            initStarView();
        if (currentDevice.hasADCData())
            initADCDataView();
        initCameraView();
        initScrollView();
        instance = this;

        // The locale receiver is registered a second later and skipped if the activity was
        // destroyed in the meantime; onDestroy catches the error from unregistering a receiver
        // that was never registered.
        handler.postDelayed(() -> {
            if (isDestroyed()) return;
            IntentFilter localeChangeFilter = new IntentFilter();
            localeChangeFilter.addAction("android.intent.action.LOCALE_CHANGED");
            registerReceiver(receiver, localeChangeFilter);
        }, 1000);
        ESLog.e("----- onCreate   DeviceVideoPlayActivity");
        // For these device types the version info is read a second after creation, presumably once
        // the device parameters are loaded; the firmware version is stored under deviceType and
        // the data version under type 102.
        if (deviceType == 700 ||
                deviceType == 701
        ) {
            handler.postDelayed(() -> {
                DeviceParamTIVersion mDeviceParam = DeviceParamTIVersion.Companion.getDeviceParam();
                if (mDeviceParam == null) return;
                OnlineUpdate.putDeviceVersion(this, mDeviceParam.getCustomID(), BaseActivity.deviceType, mDeviceParam.getVersion(), null);
                OnlineUpdate.putDeviceVersion(this, mDeviceParam.getCustomID(), 102, mDeviceParam.getDataVersion(), null);
                // Writes the device's custom id back into the device list so later lookups by name
                // find it.
                DeviceManager.getInstance().updateDeviceList(BaseActivity.deviceName, mDeviceParam.getCustomID());
            }, 1000);
        } else if (deviceType == 800) {
            handler.postDelayed(() -> {
                // Saves the product name against the device name if the parameter is present; the
                // version steps below still run when it is absent.
                DeviceParamMSProduct mDeviceParam = DeviceParamMSProduct.Companion.getDeviceParam();
                if (mDeviceParam != null) {
                    DeviceManager.putDeviceProductWithDeviceName(deviceName, mDeviceParam.getProductName());
                }
                // The custom id comes from DeviceManager here, not from the version parameter, but
                // updateDeviceList below still uses the parameter's own custom id.
                int mCustomId = DeviceManager.getInstance().getDeviceCustomID(deviceName, deviceType);
                DeviceParamMSVersion mDeviceParam2 = DeviceParamMSVersion.Companion.getDeviceParam();
                if (mDeviceParam2 == null) return;
                // Picks between two model tag strings for the stored firmware version, using the
                // device-name check.
                if (DeviceManager.isERD520Device(deviceName)) {
                    OnlineUpdate.putDeviceVersion(this, mCustomId, BaseActivity.deviceType, mDeviceParam2.getVersion(), "ERD520");
                } else {
                    OnlineUpdate.putDeviceVersion(this, mCustomId, BaseActivity.deviceType, mDeviceParam2.getVersion(), "ERD510");
                }
                OnlineUpdate.putDeviceVersion(this, mCustomId, 102, mDeviceParam2.getDataVersion(), null);
                DeviceManager.getInstance().updateDeviceList(BaseActivity.deviceName, mDeviceParam2.getCustomID());
            }, 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ESLog.e("----- onStart -----");
        // Posted to textLayout so the label widths are measured first. Example: on a 1080 px
        // screen with a first label 200 px wide and a last label 160 px wide, min(100, 80) = 80
        // and dLen = 540 - 80 = 460, which becomes the width of both the left and right padding
        // views.
        textLayout.post(new Runnable() {

            @Override
            public void run() {
                int dLen1 = mode_texts.get(0).getMeasuredWidth() / 2;
                int dLen2 = mode_texts.get(mode_texts.size() - 1).getMeasuredWidth() / 2;
                dLen = Math.min(dLen1, dLen2);
                dLen = ScreenInfo.screen_w / 2 - dLen;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) left.getLayoutParams();
                layoutParams.width = dLen;
                left.setLayoutParams(layoutParams);
                // left and right share one LayoutParams object, so both padding views get the same
                // width.
                right.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ESLog.e("----- onResume -----");
        // The handle is re-read because a reconnect while the activity was paused may have changed
        // it.
        hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
        // Registration is undone in onPause, so state callbacks and prompt actions reach only the
        // visible player.
        DeviceManager.getInstance().deviceManagerCallback = this;
        video_playfail_view.videoPlayFailPromptViewCallback = this;
        // A value of 1 means the user allows auto-rotation; otherwise the screen turns only
        // through the manual rotate buttons.
        autoRotateOn = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        if (autoRotateOn) {
            screenOrientationListener.startListener();
        }
        if (currentDevice.hasVersionPrompt()) {
            // One second later the device's firmware and data versions are compared with the
            // locally stored ones, and the settings icon switches to its update variant if either
            // is older.
            new Handler().postDelayed(() -> {
                DeviceParamTIVersion mDeviceParam = DeviceParamTIVersion.Companion.getDeviceParam();
                if (mDeviceParam == null) return;
                String currentSoftwareVersion = OnlineUpdate.getInstance().getLocalVersion(mDeviceParam.getCustomID(), BaseActivity.deviceType, null);
                // Numbers in the versions compare as numbers. The update icon appears when the
                // device value is older than the locally stored one, for either firmware or data.
                Boolean shouldUpdateCurrentSoftware = CloudUtils.isOlderVersion(mDeviceParam.getVersion(), currentSoftwareVersion);
                String currentDataVersion = OnlineUpdate.getInstance().getLocalVersion(mDeviceParam.getCustomID(), 102, null);
                Boolean shouldUpdateCurrentData = CloudUtils.isOlderVersion(mDeviceParam.getDataVersion(), currentDataVersion);
                if (shouldUpdateCurrentSoftware || shouldUpdateCurrentData) {
                    setting_icon.setImageResource(R.drawable.setting_icon_update_selector);
                } else {
                    setting_icon.setImageResource(R.drawable.setting_icon_selector);
                }
            }, 1000);
        }
        if (currentDevice.hasADCData()) {
            MinovexLib.GetInstance().MinoVexSetAdcDataCallback(hSock);
            // The ADC callback is global, so it compares sessions to drop data from other devices
            // before posting the value to the text view.
            MinovexLib.GetInstance().setAdcDataCallback((hSession, adcData) -> {
                if (hSock == hSession) {
                    handler.post(() -> textView.setText(adcData + ""));
                }
            });
        }
        if (currentDevice.hasGpsInfoState()) {
            // Asks the device whether GPS info is on; the sound button is hidden for these
            // devices, and the satellite strip follows the cached isGPSInfoOpen flag until the
            // answer comes back through onGetGPSInfo.
            DeviceUtils.getInstance().getESR402GpsInfoState(handler, 36);
            voice_change.setVisibility(View.GONE);
            findViewById(R.id.stars_layout).setVisibility(DeviceUtils.isGPSInfoOpen ? View.VISIBLE : View.GONE);
        }
        if (currentDevice.hasTimezoneView()) {
            // Requests the media list for today so the timeline can be filled; the answer comes
            // back through the media callbacks.
            DeviceUtils.getInstance().getMediaInfoByDate(handler, 0, 0, 34);
        }
        if (currentDevice.hasHotspots()) {
            DeviceUtils.getInstance().getWifiParams(handler);
        }
        if (currentDevice.hasVoice()) {
            // Takes audio focus while the player is visible (onStop releases it) and shows the
            // cached mute state until getDeviceMuteParam returns the device's own value.
            MusicControler.getInstance(this).getAudioFocus();
            voice_change.setImageResource(DeviceUtils.isMute ? R.drawable.hor_sound_off : R.drawable.hor_sound_on);
            DeviceUtils.getInstance().getDeviceMuteParam(handler);
        }
        // The AP icon appears only when the phone has no connect mode, leading to the AP
        // connection screen.
        ap_connect.setVisibility(NetWorkUtils.getInstance().isConnectModeNull() ? View.VISIBLE : View.GONE);
        change_channel.setText(curC == 1 ? R.string.SD : R.string.HD);
        // Cleared so the stream listener and openStream can set it again once the new channel
        // actually opens.
        isShowStream = false;
        surfaceView.onResume();
        // Gives the video a 16:9 box in portrait. Example: a 1080 px wide screen gives 1080 * 9 /
        // 16 = 607 px (607.5 truncated).
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView_include.getLayoutParams();
        layoutParams.height = m_screen_Width * 9 / 16;
        surfaceView_include.setLayoutParams(layoutParams);
        updateTitleText();
        // State 0 opens the live channel; any other state shows the failure prompt, using prompt 5
        // if a session handle exists and 4 if not.
        if (DeviceManager.getInstance().getDeviceState(deviceName, DeviceManager.getInstance().remote) == 0) {
            isConnected = true;
            startOpenMedia(0);
        } else {
            isConnected = false;
            video_playfail_view.setVisibility(View.VISIBLE);
            video_playfail_view.displayPromptView(DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote) > 0 ? 5 : 4);
        }
        if (currentDevice.hasBattery()) {
            batteryTimer = new Timer();
            // Polls battery level every 2000 ms after a 2000 ms delay on the Timer's own thread,
            // skipping polls while disconnected.
            batteryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isConnected) {
                        DeviceUtils.getInstance().getBatteryParam(handler);
                    }
                }
            }, 2000, 2000);
        }
    }

    /**
     * Kept in a field so the platform buttons can dismiss the dialog they belong to.
     */
    private Dialog choosePlant;

    @Override
    protected void onPause() {
        super.onPause();
        ESLog.e("----- onPause -----");
        // Dropping both callbacks stops DeviceManager events and prompt actions from reaching a
        // paused screen; onResume sets them again.
        DeviceManager.getInstance().deviceManagerCallback = null;
        video_playfail_view.videoPlayFailPromptViewCallback = null;
        if (autoRotateOn) {
            screenOrientationListener.stopListener();
        }
        // Returns the views to normal rotation whether or not the sensor listener was running.
        screenOrientationListener.resetViewRotateScreen();
        if (batteryTimer != null) {
            batteryTimer.cancel();
            batteryTimer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ESLog.e("----- onStop -----");
        // Hands audio focus back while the player is not visible.
        if (currentDevice.hasVoice()) {
            MusicControler.getInstance(this).releaseAudioFocus();
        }
        // Native teardown runs through executorService: record playback stops before the channel
        // closes, and an active recording is stopped through message 18, which runs onRecordStop.
        executorService.execute(() -> {
            if (isRecordPlay) {
                isRecordPlay = false;
                ESLog.e("----- MinoVexRecordStop = " + MinovexLib.GetInstance().MinoVexRecordStop(hSock) + "   hSock = " + hSock);
            }
            ESLog.e("----- MinoVexCloseChannel = " + MinovexLib.GetInstance().MinoVexCloseChannel(hSock) + "   hSock = " + hSock);

            if (isRecording) {
                handler.sendEmptyMessage(18);
            }
            if (isSlowRecord) {
                isSlowRecord = false;
                ESLog.e("----- MinoVexStopSlowMotionRecord = " + MinovexLib.GetInstance().MinoVexStopSlowMotionRecord(hSock));
            }
        });
        // Releases the video surface here; onResume calls surfaceView.onResume to bring it back.
        surfaceView.release();
    }

    @Override
    protected void onDestroy() {
        ESLog.e("----- onDestroy -----");
        try {
            // Stops the 60 s media poll so its task no longer runs after destroy.
            if (getMediaTimer != null) {
                getMediaTimer.cancel();
            }
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            ESLog.e("----- receiver not register");
        }
        // shutdownNow cancels any pending wheel playback task so it cannot open a record on a dead
        // screen.
        playbackService.shutdownNow();
        surfaceView.release();
        super.onDestroy();
        // Closes the channel again and stops any playback or recording still marked active; the
        // work goes through executorService because these are native calls.
        executorService.execute(() -> {
            ESLog.e("----- MinoVexCloseChannel = " + MinovexLib.GetInstance().MinoVexCloseChannel(hSock) + "   hSock = " + hSock);
            if (isRecordPlay) {
                isRecordPlay = false;
                ESLog.e("----- MinoVexRecordStop = " + MinovexLib.GetInstance().MinoVexRecordStop(hSock) + "   hSock = " + hSock);
            }
            if (isRecording) {
                ESLog.e("----- MinoVexStopRecord = " + MinovexLib.GetInstance().MinoVexStopRecord(hSock));
            }
            if (isSlowRecord) {
                ESLog.e("----- MinoVexStopSlowMotionRecord = " + MinovexLib.GetInstance().MinoVexStopSlowMotionRecord(hSock));
            }
        });

        // Clears the shared "Setting" flag and writes false for this device name in the "Setting"
        // preferences file when the player goes away.
        if (NetWorkUtils.getBoolean(this, "Setting")) {
            NetWorkUtils.setBoolean(this, "Setting", false);
        }
        SharedPreferences.Editor editor = this.getSharedPreferences("Setting",
                MODE_PRIVATE).edit();
        editor.putBoolean(deviceName, false).apply();

    }

    /**
     * True while the playback path is showing a real file; set false for the 256-type entry or
     * when no media is found.
     */
    private boolean isCurHasMedia = false;
    private Timer getMediaTimer;
    /**
     * Drives the record time counter and the 30 s automatic stop; onRecordStop cancels it.
     */
    private Timer recordTimeTimer;
    private Timer slowRecordTimer;
    /**
     * Seconds shown on the time-lapse panel, seeded from the device and raised by one on each
     * tick.
     */
    private int timeLapseTime;
    /**
     * Seconds of slow recording, raised half a second after each timer tick; the doubled value
     * feeds the second clock.
     */
    private int slowRecordTime;
    /**
     * Seconds left in the file being played back; tuneWheelScroll lowers it on each I-frame, and
     * the next file opens when it reaches 0.
     */
    private int lastRecordPlayTime;
    /**
     * Width of the left and right padding views in the mode strip, set in onStart and used by
     * scrollToI to place labels.
     */
    private int dLen;
    private int m_screen_Width;
    private int m_screen_height;

    /**
     * 初始化view
     *
     * @param view
     */
    private void initView(View view) {
        // Binds every view before any capability check hides one, so later code can use the fields
        // without null checks.
        video_playfail_view = (VideoPlayFailPromptView) findViewById(R.id.video_playfail_view);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        title_text = (TextView) findViewById(R.id.title_text);
        setting_icon = (ImageView) findViewById(R.id.setting_icon);
        ap_connect = (ImageView) findViewById(R.id.ap_connect);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        icon_name = (TextView) findViewById(R.id.icon_name);
        timer_text = (TextView) findViewById(R.id.timer_text);
        timer_text_hor = (TextView) findViewById(R.id.timer_text_hor);
        timer_text2 = (TextView) findViewById(R.id.timer_text2);
        timer_text2_hor = (TextView) findViewById(R.id.timer_text2_hor);
        // Draws the timer digits with fill and a 2 px stroke, which makes them appear bolder.
        timer_text.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        timer_text.getPaint().setStrokeWidth(2);
        tuneWheel = (TuneWheel) findViewById(R.id.tuneWheel);
        if (currentDevice.hasTimezoneView()) {
            // Posted so the wheel has a size before it is centred on the current time.
            tuneWheel.post(() -> tuneWheel.setRectMiddleTime(Calendar.getInstance(Locale.CHINA)));
        }

        TextView check_looper_record = (TextView) findViewById(R.id.check_looper_record);
        TextView check_record = (TextView) findViewById(R.id.check_record);
        TextView check_image = (TextView) findViewById(R.id.check_image);
        TextView osd_mode_live = (TextView) findViewById(R.id.osd_mode_live);
        TextView slow_record = (TextView) findViewById(R.id.slow_record);

        hen_screen_change = (ImageView) findViewById(R.id.hen_screen_change);
        hor_captrue_icon = (ImageView) findViewById(R.id.hor_captrue_icon);
        hor_record_icon = (ImageView) findViewById(R.id.hor_record_icon);
        hor_slow_record_icon = (ImageView) findViewById(R.id.hor_slow_record_icon);
        curDate_text = (TextView) findViewById(R.id.curDate_text);
        // The browsed day starts as today and is shown as yyyy-MM-dd.
        curDateM = Calendar.getInstance(Locale.CHINA).getTimeInMillis();
        curDate_text.setText(dateTimeFormat.format(curDateM));
        ESLog.e("----- 初始化时间 ： " + dateTimeFormat.format(curDateM));
        date_before = (ImageView) findViewById(R.id.date_before);
        date_after = (ImageView) findViewById(R.id.date_after);
        timer_to_timer = (ImageView) findViewById(R.id.timer_to_timer);
        timer_to_timer_hor = (ImageView) findViewById(R.id.timer_to_timer_hor);
        screen_change = (ImageView) findViewById(R.id.screen_change);
        timer_img = (ImageView) findViewById(R.id.timer_image);
        timer_layout_back = (ImageView) findViewById(R.id.timer_layout_back);
        timer_layout = (LinearLayout) findViewById(R.id.timer_layout);
        monthDateView = (MonthDateView) findViewById(R.id.monthPicker);
        opt_layout = (LinearLayout) findViewById(R.id.opt_layout);
        time_date = (RelativeLayout) findViewById(R.id.time_date);
        mediaCenter = (ImageView) findViewById(R.id.mediaCenter);
        thumbnail_img = (ImageView) findViewById(R.id.thumbnail_img);
        change_channel = (TextView) findViewById(R.id.change_channel);
        back_to_today = (TextView) findViewById(R.id.back_to_today);
        timepicker_back = (ImageView) findViewById(R.id.timepicker_back);
        timepicker_curDate_text = (TextView) findViewById(R.id.timepicker_curDate_text);
        timepicker_date_before = (ImageView) findViewById(R.id.timepicker_date_before);
        timepicker_date_after = (ImageView) findViewById(R.id.timepicker_date_after);
        voice_change = (ImageView) findViewById(R.id.voice_change);
        btn_share = (ImageView) findViewById(R.id.btn_share);
        screen_change_layout = (LinearLayout) findViewById(R.id.screen_change_layout);
        buffer_progress = (ProgressBar) findViewById(R.id.buffer_progress);
        // The snapshot thumbnail is one third of the screen width at 16:9. Example: 1080 px gives
        // 360 x 202 (360 * 9 / 16 = 202.5, truncated).
        RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams) thumbnail_img.getLayoutParams();
        img_params.width = m_screen_Width / 3;
        img_params.height = img_params.width * 9 / 16;
        thumbnail_img.setLayoutParams(img_params);
        // The overlay controls hide themselves 5 seconds after the screen opens; a tap on the
        // video brings them back.
        handler.postDelayed(goneScreenChangeLayout, 5000);
        btn_share.setVisibility(isLive ? View.VISIBLE : View.GONE);
        // Codes 0 to 4 each add one pager fragment and its label: 0 loop record, 1 record, 2
        // photo, 3 slow record, 4 live. A code that appears twice adds a second fragment and the
        // same label again. Later lines read fragments and mode_texts, so the device must supply a
        // non-null array.
        int[] buttonArray = currentDevice.getDefaultFunctionButtonArray();
        PageFragment recordFragment;
        PageFragment photoFragment;
        PageFragment slowRecordFragment;
        boolean hasSlowRecordButton = false;
        boolean hasLiveButton = false;
        if (buttonArray != null) {
            fragments = new ArrayList<>();
            mode_texts = new ArrayList<>();
            // The loop-record label is hidden first and shown again only if code 0 is in the
            // array.
            check_looper_record.setVisibility(View.GONE);
            for (int item : buttonArray) {
                if (item == 0) {
                    loopRecordFragment = new PageFragment(0, this, this);
                    fragments.add(loopRecordFragment);
                    mode_texts.add(check_looper_record);
                    check_looper_record.setVisibility(View.VISIBLE);
                } else if (item == 1) {
                    recordFragment = new PageFragment(1, this, this);
                    fragments.add(recordFragment);
                    mode_texts.add(check_record);
                } else if (item == 2) {
                    photoFragment = new PageFragment(2, this, this);
                    fragments.add(photoFragment);
                    mode_texts.add(check_image);
                } else if (item == 3) {
                    slowRecordFragment = new PageFragment(3, this, this);
                    fragments.add(slowRecordFragment);
                    mode_texts.add(slow_record);
                    hasSlowRecordButton = true;
                } else if (item == 4) {
                    liveFragment = new PageFragment(4, this, this);
                    fragments.add(liveFragment);
                    mode_texts.add(osd_mode_live);
                    hasLiveButton = true;
                }
            }
        }

        // Without a slow-record page, both the strip label and the landscape slow-record button
        // are hidden.
        if (hasSlowRecordButton == false) {
            slow_record.setVisibility(View.GONE);
            hor_slow_record_icon.setVisibility(View.GONE);
        }

        if (hasLiveButton == false) {
            osd_mode_live.setVisibility(View.GONE);
        }

        if (currentDevice.hasTimezoneView()) {
            // Refreshes the timeline every 60 s after a 60 s delay, skipping refreshes while no
            // stream is showing.
            getMediaTimer = new Timer();
            getMediaTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isShowStream)
                        DeviceUtils.getInstance().getMediaInfoByDate(handler, 0, 0, 34);
                }
            }, 60000, 60000);
        } else {
            // Devices without a timezone view get no timeline or day navigation.
            tuneWheel.setVisibility(View.GONE);
            date_before.setVisibility(View.GONE);
            date_after.setVisibility(View.GONE);
            curDate_text.setVisibility(View.GONE);
        }

        if (currentDevice.hasBattery()) {
            batteryView = new BatteryView();
            batteryView.initBatteryView(this, view);
            findViewById(R.id.battery_view).setVisibility(View.VISIBLE);
        }

        if (!currentDevice.hasVoice()) {
            voice_change.setVisibility(View.GONE);
        }

        // The stream-channel label is hidden for devices without resolution choice and for any
        // remote connection.
        if (!currentDevice.hasResolution() || DeviceManager.getInstance().remote) {
            change_channel.setVisibility(View.GONE);
        }

        if (!currentDevice.hasSetting()) {
            setting_icon.setVisibility(View.GONE);
        }

        findViewById(R.id.back_layout).setOnClickListener(this);
        back_to_today.setOnClickListener(this);
        timepicker_back.setOnClickListener(this);
        timepicker_curDate_text.setOnClickListener(this);
        timepicker_date_before.setOnClickListener(this);
        timepicker_date_after.setOnClickListener(this);
        hen_screen_change.setOnClickListener(this);
        ap_connect.setOnClickListener(this);
        hor_captrue_icon.setOnClickListener(this);
        hor_record_icon.setOnClickListener(this);
        hor_slow_record_icon.setOnClickListener(this);
        screen_change.setOnClickListener(this);
        date_before.setOnClickListener(this);
        date_after.setOnClickListener(this);
        curDate_text.setOnClickListener(this);
        mediaCenter.setOnClickListener(this);
        setting_icon.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        voice_change.setOnClickListener(this);
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so every mode fragment stays created and
        // fragments such as liveFragment can receive handler messages while off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {  //viewPage滑屏监听
            @Override
            public void onPageSelected(int position) {
                // The selected page is passed to handler as message 273, with the position in
                // arg1.
                mCurrentPagePosition = position;
                Message msg = new Message();
                msg.what = 273;
                msg.arg1 = mCurrentPagePosition;
                handler.sendMessage(msg);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tuneWheel.setOnTouchListener((view1, motionEvent) -> {
            // Returning true consumes the touch so the wheel cannot move. Remote mode and live
            // show their tip only on ACTION_DOWN, so a drag gives one toast; recording and
            // downloading block every event and show a tip on each one.
            if (DeviceManager.getInstance().remote) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    showTextTip(getString(R.string.tip_opt_mode_error));
                return true;
            }
            if (isRecording || isSlowRecord) {
                showTextTip(getString(R.string.recording_cannot_captrue));
                return true;
            }
            if (MediaDownLoadClass2.hasMediaDownloading()) {
                showTextTip(getString(R.string.tips_media_downloading));
                return true;
            }
            if (isLive && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                showTextTip(getString(R.string.living));
                return true;
            }
            return false;
        });

        tuneWheel.setValueChangeListener(time -> {
            // A wheel change first closes whatever is open, through executorService, and drops the
            // stream listener so a late frame cannot mark a closed stream as showing.
            ESLog.e("----- onValueChange " + time);
            executorService.execute(() -> closeCurCode());
            surfaceView.setOnOpenStreamListener(null);
            // When the chosen time is not in the past and the browsed day is today, the wheel
            // snaps to now and the live channel reopens.
            if (DateUtils.isCurrentTimeLater(time)) {
                if (DateUtils.dateMacthTpday(curDateM)) {
                    tuneWheel.setRectMiddleTime(Calendar.getInstance(Locale.CHINA));
                    startOpenMedia(0);
                }
            }
        });

        tuneWheel.setMediaListener((media, secondTime) -> {
            // Debounce: every media event stamps the time and schedules a check one second later,
            // and the check plays only if no newer event came in. Example: events at 0 ms and 400
            // ms; the first check at 1000 ms sees 600 ms and skips, the second at 1400 ms sees
            // 1000 ms and plays.
            lastPlayBackTime = System.currentTimeMillis();
            playbackService.schedule(() -> {
                if (System.currentTimeMillis() - lastPlayBackTime >= 999) {
                    ESLog.e("------------- onScrollMedia ");
                    playRecordVideo(media, secondTime);
                }
            }, 1000, TimeUnit.MILLISECONDS);
        });

        monthDateView.setTodayToView();
        monthDateView.setDateClick(() -> {
            findViewById(R.id.layout_date_picker).setVisibility(View.GONE);
            ESLog.e("Selected date = " + monthDateView.getmSelYear() + "-" + (monthDateView.getmSelMonth() + 1) + "-" + monthDateView.getmSelDay());
            // A day of 0 means no day was picked, so the browsed date and the media are left
            // unchanged.
            if (monthDateView.getmSelDay() != 0) {
                setDateText();
                dateChangeOpt();
            }
        });
        if (currentDevice.hasTimezoneView()) {
            // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month in the stored
            // dates; March gives 2 + 1 = 3.
            getMediasDateByMonth(Calendar.getInstance(Locale.CHINA).get(Calendar.MONTH) + 1);
        }
    }

    private void initAnim() {
        // Grows the thumbnail in from three times its size toward its left-bottom corner (pivot x
        // 0, y 1) over 500 ms.
        scaleAnimation = new ScaleAnimation(3f, 1f, 3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The scale-in is followed by a fade-out, so a new thumbnail pops in and then
                // fades.
                thumbnail_img.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        alphaAnimation = new AlphaAnimation(1f, 0f);
        // The fade waits 3000 ms and then runs for 3000 ms, so the thumbnail stays fully visible
        // for about 3 s after the scale-in.
        alphaAnimation.setDuration(3000);
        alphaAnimation.setStartOffset(3000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                thumbnail_img.setVisibility(View.GONE);
                // The image is cleared before the bitmap is recycled so the view never draws a
                // recycled bitmap.
                thumbnail_img.setImageBitmap(null);
                if (thumbBt != null) {
                    thumbBt.recycle();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initStarView() {
        // Registers the native satellite callback for the current hSock; the callback below checks
        // sessions because the listener is global.
        int result = MinovexLib.GetInstance().MinoVexSetSatelliteInfoCallback(hSock);
        ESLog.e("----------------设置卫星回调  result = " + result + "      hSock = " + hSock);

        stars_listView = (HorizontalListView) findViewById(R.id.stars_listView);
        satelliteInfoArrayList = new ArrayList<SatelliteInfo>();
        // Fills 12 empty slots so the strip shows its full width before the first report arrives.
        for (int i = 0; i < 12; i++) {
            SatelliteInfo satelliteInfo = new SatelliteInfo(0, 0, 0);
            satelliteInfoArrayList.add(satelliteInfo);
        }
        stars_listView.setAdapter(new StarItemAdapter(satelliteInfoArrayList, this));
        MinovexLib.GetInstance().setOnSatelliteInfoCallback(new MinovexLib.OnSatelliteInfoCallback() {
            @Override
            public void onSatelliteInfo(int hSession, byte[] info) {
                ESLog.e("----------------卫星信息回调  有数据了！！  hSession = " + hSession);
                if (hSession == hSock) {
                    // The first int of the report is a count, but it is only logged; the loop
                    // below always reads 12 records.
                    ESLog.e("----------------onSatelliteInfo  count = " + MinovexIpcUtil.bytesToInt(info, 0));

                    SatelliteInfo satelliteInfo;
                    satelliteInfoArrayList = new ArrayList<SatelliteInfo>();

                    int temp = 0;
                    // Each record takes 12 bytes after the leading count. Example: for i = 2, temp
                    // = 24, so id, signal and used are read at offsets 28, 32 and 36.
                    for (int i = 0; i < 12; i++) {
                        temp = 12 * i;
                        int id = MinovexIpcUtil.bytesToInt(info, temp + 4);
                        int signal = MinovexIpcUtil.bytesToInt(info, temp + 8);
                        int used = MinovexIpcUtil.bytesToInt(info, temp + 12);
                        ESLog.e("----------------SatelliteInfo  id = " + id + "    signal = " + signal + "   used = " + used);
                        satelliteInfo = new SatelliteInfo(id, signal, used);
                        satelliteInfoArrayList.add(satelliteInfo);
                    }

                    // Parsing happens on the callback's thread and only the adapter swap is posted
                    // through handler; a new adapter is set rather than the old one being
                    // notified.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stars_listView.setAdapter(new StarItemAdapter(satelliteInfoArrayList, DeviceVideoPlayActivity.this));
                        }
                    });
                }
            }
        });
    }

    private void initCameraView() {
        surfaceView_include = (LinearLayout) findViewById(R.id.surfaceView_include);
        surfaceView = (CameraView) findViewById(R.id.surfaceView);
        // A tap toggles the overlay: if it is showing, any pending auto-hide is cancelled and it
        // hides at once; if not, it is shown and set to hide 5 s later. Removing the old callback
        // first stops an earlier timer from hiding it too soon.
        surfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ESLog.e("----------- onClick ++ " + screen_change_layout.getVisibility());
                if (screen_change_layout.getVisibility() == View.VISIBLE) {
                    handler.removeCallbacks(goneScreenChangeLayout);
                    handler.post(goneScreenChangeLayout);
                } else {
                    screen_change_layout.setVisibility(View.VISIBLE);
                    opt_layout.setVisibility(View.VISIBLE);
                    handler.postDelayed(goneScreenChangeLayout, 5000);
                }
            }
        });

        surfaceView.setOnOpenStreamListener(streamListener);
        // Each I-frame moves the timeline one step unless the user is dragging it, which also
        // drives the playback countdown in tuneWheelScroll.
        surfaceView.setOnIFrameListener(new CameraView.OnIFrameListener() {
            @Override
            public void onIFrame() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!tuneWheel.isTouching)
                            tuneWheelScroll();
                    }
                });
            }
        });
    }

    /**
     * Called when a stream delivers data: marks the stream as showing, lets handler hide the
     * spinner through message 21, and cancels the delayed error prompt set by a failed open.
     */
    private CameraView.OnOpenStreamListener streamListener = new CameraView.OnOpenStreamListener() {
        @Override
        public void onStreamOpen() {
            isShowStream = true;
            if (buffer_progress.getVisibility() == View.VISIBLE) {
                handler.sendEmptyMessage(21);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    video_playfail_view.setVisibility(View.GONE);
                }
            });
            handler.removeCallbacks(showStreamError);
        }
    };

    private void initScrollView() {
        // The two padding views are looked up through com.facebook.R ids, so the layout must
        // define views with those ids.
        right = (TextView) findViewById(com.facebook.R.id.right);
        left = (TextView) findViewById(com.facebook.R.id.left);
        textLayout = (LinearLayout) findViewById(R.id.textLayout);
        scrollView = (ScrollListenerHorizontalScrollView) findViewById(R.id.bottom_layout);
        scrollView.setHandler(handler);
        scrollView.setOnScrollStateChangedListener(new ScrollListenerHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollListenerHorizontalScrollView.ScrollType scrollType, int moveValue) {
                switch (scrollType) {
                    // When scrolling stops, the label whose left edge is nearest the screen centre
                    // becomes selected. Because the test is <=, a tie goes to the later label.
                    // Example: on a 1080 px screen, labels at x = 420 and 600 are 120 and 60 away,
                    // so the second one is picked.
                    case IDLE: {
                        int[] location = new int[2];
                        mode_texts.get(0).getLocationOnScreen(location);
                        int max = Math.abs(ScreenInfo.screen_w / 2 - location[0]);
                        int selectedItem = 0;
                        for (int i = 0; i < mode_texts.size(); i++) {
                            mode_texts.get(i).getLocationOnScreen(location);
                            int view = Math.abs(ScreenInfo.screen_w / 2 - location[0]);
                            if (view <= max) {
                                max = view;
                                selectedItem = i;
                            }
                        }
                        for (int i = 0; i < mode_texts.size(); i++) {
                            if (i == selectedItem) {
                                mode_texts.get(i).setTextColor(getResources().getColor(R.color.main_color));
                            } else {
                                mode_texts.get(i).setTextColor(Color.BLACK);
                            }
                        }
                        // Moving the pager keeps the visible page in step with the selected label.
                        viewPager.setCurrentItem(selectedItem);
                        ESLog.e("------------- moveValue = " + moveValue + "   selectedItem = " + selectedItem);
                    }
                    break;
                }
            }
        });

        for (int i = 0; i < mode_texts.size(); i++) {
            // The first label starts highlighted, matching setCurrentItem(0) in initView.
            if (i == 0) {
                mode_texts.get(i).setTextColor(getResources().getColor(R.color.main_color));
            }
            final int finalI = i;
            mode_texts.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // scrollToI always returns true, so a label tap always switches the page too.
                    boolean moveOK = scrollToI(finalI);
                    if (moveOK) {
                        viewPager.setCurrentItem(finalI);
                    }
                }
            });
        }
    }

    /**
     * Scrolls so the centre of label finalI sits at the screen centre. Example: dLen 460 and label
     * widths 200, 180, 160 give, for finalI = 2, 460 + 200 + 180 + 80 = 920, and 920 - 540 = 380
     * on a 1080 px screen.
     */
    private boolean scrollToI(int finalI) {
        int needLen = dLen;
        for (int i = 0; i <= finalI; i++) {
            if (i == finalI) {
                needLen = needLen + mode_texts.get(i).getMeasuredWidth() / 2;
            } else {
                needLen = needLen + mode_texts.get(i).getMeasuredWidth();
            }
        }
        needLen = needLen - ScreenInfo.screen_w / 2;
        int[] location = new int[2];
        scrollView.getLocationOnScreen(location);
        scrollView.smoothScrollTo(needLen, location[1]);
        // Resets every label to black and then highlights only the target, so exactly one label is
        // coloured.
        for (TextView textView : mode_texts) {
            textView.setTextColor(Color.BLACK);
        }
        mode_texts.get(finalI).setTextColor(getResources().getColor(R.color.main_color));
        return true;
    }

    /**
     * Hides the overlay controls and the thumbnail; in landscape (orientation 2 is
     * Configuration.ORIENTATION_LANDSCAPE) it also hides the timeline, which sits over the video
     * there.
     */
    private Runnable goneScreenChangeLayout = new Runnable() {
        @Override
        public void run() {
            screen_change_layout.setVisibility(View.GONE);
            opt_layout.setVisibility(View.GONE);
            thumbnail_img.setVisibility(View.GONE);
            if (getResources().getConfiguration().orientation == 2) {
                tuneWheel.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs 4 s after every open attempt has failed, unless a stream opens first and onStreamOpen
     * removes it.
     */
    private Runnable showStreamError = new Runnable() {
        @Override
        public void run() {
            buffer_progress.setVisibility(View.GONE);
            video_playfail_view.displayPromptView(0);
            video_playfail_view.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 播放录像回放
     */
    private void playRecordVideo(final VideoMedia media, int second) {
        if (media != null) {
            // An entry of type 256 is not played; prompt 2 and a recording tip are shown instead.
            if (media.getType() == 256) {
                isCurHasMedia = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        video_playfail_view.displayPromptView(2);
                        video_playfail_view.setVisibility(View.VISIBLE);
                        showTextTip(getString(R.string.sdcard_state_recording));
                    }
                });
            } else {
                isCurHasMedia = true;
                ESLog.e(" -------- Get : " + media.getName() + "   SEC = " + second + "    Len = " + media.getLen());
                // The spinner is set up and startOpenMedia(1) resets the listener without opening
                // the live channel, because MinoVexRecordPlay below supplies this stream.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        video_playfail_view.setVisibility(View.GONE);
                        buffer_progress.setVisibility(View.VISIBLE);
                        startOpenMedia(1);
                    }
                });
                // The start position is a frame number: Fps times the second. Example: 25 fps from
                // second 10 starts at frame 250.
                int result = MinovexLib.GetInstance().MinoVexRecordPlay(hSock, media.path, ((media.Fps) * second), MinovexLib.GetInstance().buffer_stream);
                ESLog.e("----- MinoVexRecordPlay = " + result + "   FPS = " + ((media.Fps) * second));
                if (result == 0) {
                    isRecordPlay = true;
                    // The remaining time is the file length minus the start second. Example: a 60
                    // s file played from 10 s leaves 50, counted down by tuneWheelScroll.
                    lastRecordPlayTime = media.getLen() - second;
                }
            }
        } else {
            isCurHasMedia = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ESLog.e("----------- isCurHasMedia = " + isCurHasMedia + "   isShowStream = " + isShowStream);
                    // With no media at that spot, prompt 1 appears only if no live stream is
                    // already on screen, so an open live view is not covered.
                    if (!isShowStream) {
                        video_playfail_view.displayPromptView(1);
                        video_playfail_view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void closeCurCode() {
        // The flags are cleared before the native stops so other threads stop treating the stream
        // as live or playing.
        isRecordPlay = false;
        isShowStream = false;
        ESLog.e("------------- closeCurCode isShowStream = " + isShowStream);
        ESLog.e("-------------MinoVexRecordStop = " + MinovexLib.GetInstance().MinoVexRecordStop(hSock) + "   hSock = " + hSock);
        ESLog.e("-------------MinoVexCloseChannel = " + MinovexLib.GetInstance().MinoVexCloseChannel(hSock) + "   hSock = " + hSock);
    }

    /**
     * Moves the timeline and lowers the playback countdown by one per I-frame; the check is for
     * exactly 0, so the next file is started once, when the count first gets there.
     */
    private void tuneWheelScroll() {
        tuneWheel.scroll();
        lastRecordPlayTime--;
        if (lastRecordPlayTime == 0) {
            if (isRecordPlay) {
                MediaVideoRect currentMediaVideo = tuneWheel.getNextVideoByTime();
                if (currentMediaVideo != null) {
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The current stream is closed first so the next file's
                            // MinoVexRecordPlay opens on a free session. Both calls stay on the
                            // worker thread because they call into the native library.
                            closeCurCode();
                            playRecordVideo(currentMediaVideo.getVideoMedia(), 0);
                        }
                    });
                    try {
                        // The timeline is moved to the new file's start; an
                        // IllegalArgumentException from the wheel is logged and ignored, and the
                        // playback already handed off still goes ahead.
                        tuneWheel.setRectMiddleTime(currentMediaVideo.getVideoMedia().getStartTime());
                    } catch (IllegalArgumentException e) {
                        ESLog.e("ERROR : " + e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void retryVideoPlay() {
        startOpenMedia(0);
    }

    @Override
    public void switchWifi() {
        // Sends the user to the system Wi-Fi settings; request code 0 has no branch in
        // onActivityResult.
        startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 0);
    }

    private void startOpenMedia(int curP) {
        // Every open attempt shows the spinner and hides the failure prompt first, and it restores
        // the stream listener that a wheel change may have removed.
        ESLog.e("-------------  startOpenMedia    " + curP);
        buffer_progress.setVisibility(View.VISIBLE);
        video_playfail_view.setVisibility(View.GONE);
        surfaceView.setOnOpenStreamListener(streamListener);
        // Only curP 0 opens the live channel. Other values just reset the spinner, prompt and open
        // listener, because MinoVexRecordPlay supplies the stream for record playback.
        if (curP == 0)
            openStream(hSock);
    }


    public void openStream(final int hSock) {
        // Runs on a new thread because record stop, parameter reads and channel opens are blocking
        // native calls; view changes are posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ESLog.e("openStream hSock------" + hSock);
                // A running playback is stopped before the live channel is opened on the same
                // session.
                if (isRecordPlay) {
                    isRecordPlay = false;
                    ESLog.e("-------------MinoVexRecordStop = " + MinovexLib.GetInstance().MinoVexRecordStop(hSock) + "   hSock = " + hSock);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        video_playfail_view.setVisibility(View.GONE);
                        // Going live resets the browsed date to today.
                        curDateM = Calendar.getInstance(Locale.CHINA).getTimeInMillis();
                        curDate_text.setText(dateTimeFormat.format(curDateM));
                    }
                });

                if (currentDevice.shouldGetLiveStreamFromDevice() && !isGetRTSP) {
                    isGetRTSP = true;
                    byte[] value = new byte[4];
                    MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 12293, value, 4);
                    // The stream channel is half the device's value, and a negative result falls
                    // back to 1. Example: 4 gives 2, 2 gives 1, 3 gives 1 after integer division,
                    // and -2 gives -1 and then 1.
                    curC = MinovexApUtil.bytesToInt(value, 0) / 2;
                    curC = curC < 0 ? 1 : curC;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (curC == 1) {
                                change_channel.setText(R.string.SD);
                            } else {
                                change_channel.setText(R.string.HD);
                            }
                        }
                    });
                }

                int result = -1;
                // Tries up to three opens in a row with no wait between them and stops at the
                // first result of 0.
                for (int i = 0; i < 3; i++) {
                    result = MinovexLib.GetInstance().MinoVexOpenChannel(hSock, DeviceVideoPlayActivity.curC, MinovexLib.GetInstance().buffer_stream);
                    if (result == 0)
                        break;
                }
                ESLog.e("-------------  MinoVexOpenChannel    " + hSock + "  ==   " + result);
                if (result == 0) {
                    tuneWheel.post(new Runnable() {
                        @Override
                        public void run() {
                            // A successful open centres the wheel on now, since the live view
                            // shows the present.
                            tuneWheel.setRectMiddleTime(Calendar.getInstance(Locale.CHINA));
                        }
                    });
                    isShowStream = true;
                    // If live was requested and no push is running, the push starts right after
                    // the channel opens, and the live page is sent message 32.
                    if (isLive && !isLiveChanleOpened) {
                        isLiveChanleOpened = true;
                        MinovexLib.GetInstance().MinoVexStartLive(hSock, RTMP_URL_KEY);
                        if (liveFragment != null && liveFragment.isAdded()) {
                            liveFragment.mHandler.sendEmptyMessage(32);
                        }
                    }
                } else {
                    // Failure sets up the error prompt 4 s later rather than at once, so a stream
                    // that starts late can still cancel it in onStreamOpen.
                    handler.postDelayed(showStreamError, 4000);
                }
            }
        }).start();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hor_captrue_icon:
                // The landscape action buttons hide the overlay first so the capture and recording
                // views are not covered.
                handler.removeCallbacks(goneScreenChangeLayout);
                handler.post(goneScreenChangeLayout);
                onSnapshot();
                break;

            case R.id.hor_record_icon:
                handler.removeCallbacks(goneScreenChangeLayout);
                handler.post(goneScreenChangeLayout);
                onRecord();
                break;

            case R.id.hor_slow_record_icon:
                handler.removeCallbacks(goneScreenChangeLayout);
                handler.post(goneScreenChangeLayout);
                onSlowRecord();
                break;

            case R.id.screen_change:
                screenOrientationListener.manualRotateScreen();
                break;

            case R.id.voice_change:
                // Mute state is kept in the static DeviceUtils.isMute, which both this button and
                // onGetDeviceMute update.
                if (DeviceUtils.isMute) {//已经静音了，那就是开启
                    MinovexLib.GetInstance().MinoVexSetMute(hSock, 0);
                    voice_change.setImageResource(R.drawable.hor_sound_on);
                    DeviceUtils.isMute = false;
                } else {//没有静音，准备静音
                    MinovexLib.GetInstance().MinoVexSetMute(hSock, 1);
                    voice_change.setImageResource(R.drawable.hor_sound_off);
                    DeviceUtils.isMute = true;
                }
                break;

            case R.id.hen_screen_change:
                screenOrientationListener.manualRotateScreen();
                break;

            case R.id.btn_share:
                UShareClass.shareText(this, watchUrl);
                break;

            case R.id.setting_icon:
                // Cleared before leaving so the 60 s poll and media refreshes do nothing while
                // settings are open.
                isShowStream = false;
                Intent intent = new Intent();
                intent.setClass(this, currentDevice.getDefaultSettingActivityClass());
                startActivity(intent);
                break;

            case R.id.date_before:
                // Day changes are refused in remote mode and while live, recording or slow
                // recording, since a change closes the current stream.
                if (DeviceManager.getInstance().remote) {
                    showTextTip(getString(R.string.tip_opt_mode_error));
                    return;
                }
                if (isLive || isRecording || isSlowRecord) {
                    showTextTip(getString(R.string.tip_opt_mode_error));
                    return;
                }
                // With the calendar open the button moves a whole month and reloads that month's
                // marked days; otherwise it moves the date back one day (86,400,000 ms).
                if (findViewById(R.id.layout_date_picker).getVisibility() == View.VISIBLE) {
                    monthDateView.onLeftClick();
                    setDateText();
                    getMediasDateByMonth(monthDateView.getmSelMonth() + 1);
                } else {
                    curDateM = curDateM - 86400000;
                    String dateStr = dateTimeFormat.format(curDateM);
                    curDate_text.setText(dateStr);
                }
                // Either way the current stream closes and the media list of the new day is
                // requested.
                dateChangeOpt();
                break;

            case R.id.back_to_today:
                // Resets the calendar to today and reloads the marked days of the current month
                // without changing the browsed date.
                monthDateView.setTodayToView();
                String dateStr = dateTimeFormat.format(Calendar.getInstance(Locale.CHINA).getTimeInMillis());
                timepicker_curDate_text.setText(dateStr);
                getMediasDateByMonth(Calendar.getInstance(Locale.CHINA).get(Calendar.MONTH) + 1);
                break;

            case R.id.timepicker_back:
                findViewById(R.id.layout_date_picker).setVisibility(View.GONE);
                break;

            case R.id.timepicker_date_before:
                // Moves the calendar one month and reloads marks; unlike the main day buttons, it
                // does not change curDateM or reopen media.
                monthDateView.onLeftClick();
                String dateStr2 = monthDateView.getmSelDate();
                timepicker_curDate_text.setText(dateStr2);
                getMediasDateByMonth(monthDateView.getmSelMonth() + 1);
                break;

            case R.id.timepicker_date_after:
                monthDateView.onRightClick();
                String dateStr3 = monthDateView.getmSelDate();
                timepicker_curDate_text.setText(dateStr3);
                getMediasDateByMonth(monthDateView.getmSelMonth() + 1);
                break;

            case R.id.date_after:
                if (DeviceManager.getInstance().remote) {
                    showTextTip(getString(R.string.tip_opt_mode_error));
                    return;
                }
                if (isLive || isRecording || isSlowRecord) {
                    showTextTip(getString(R.string.tip_opt_mode_error));
                    return;
                }
                if (findViewById(R.id.layout_date_picker).getVisibility() == View.VISIBLE) {
                    monthDateView.onRightClick();
                    setDateText();
                    getMediasDateByMonth(monthDateView.getmSelMonth() + 1);
                } else {
                    curDateM = curDateM + 86400000;
                    String dateStr4 = dateTimeFormat.format(curDateM);
                    curDate_text.setText(dateStr4);
                }
                dateChangeOpt();
                break;

            case R.id.curDate_text:
                if (DeviceManager.getInstance().remote) {
                    showTextTip(getString(R.string.tip_opt_mode_error));
                    return;
                }
                if (isLive || isRecording || isSlowRecord) {
                    showTextTip(getString(R.string.tip_opt_mode_error));
                    return;
                }
                // Opens the calendar at the browsed date and loads that month's marks.
                timepicker_curDate_text.setText(dateTimeFormat.format(curDateM));
                findViewById(R.id.layout_date_picker).setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.setTimeInMillis(curDateM);
                getMediasDateByMonth(calendar.get(Calendar.MONTH) + 1);
                monthDateView.setSelectYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                break;

            case R.id.mediaCenter:
                //打开列表前，释放持有的资源
                MediaDownLoadClass2.getInstance();
                // The live channel is closed before the media list opens.
                MinovexLib.GetInstance().MinoVexCloseChannel(hSock);

                Class clss = currentDevice.getDefaultRemoteMediaActivityClass();

                Intent intentC = new Intent(DeviceVideoPlayActivity.this, clss);
                intentC.putExtra("from", deviceType);
                startActivity(intentC);
                break;

            case R.id.back_layout:
                // Goes back by starting MainActivity and finishing this screen.
                Intent intent2 = new Intent(this, MainActivity.class);
                startActivity(intent2);
                finish();
                break;

            case R.id.ap_connect:
                // A blocking dialog offers the AP connection screen; its yes and no buttons both
                // dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.stat_sys_warning);
                View view1 = LayoutInflater.from(this).inflate(R.layout.layout_nonetwork_tip, null);
                builder.setView(view1);

                final Dialog dialog = builder.show();
                view1.findViewById(R.id.no).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                view1.findViewById(R.id.yes).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(DeviceVideoPlayActivity.this, ApConnectActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Splits the raw media buffer into entries off the calling thread, then replaces the
     * timeline's contents in a tuneWheel.post.
     */
    private void getMediaInfoToday(byte[] value, int count, boolean isJump) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<VideoMedia> videoMedias = new ArrayList<VideoMedia>();
                VideoMedia media;
                // Each entry is 184 bytes. Example: count 3 cuts slices at 0, 184 and 368, using
                // 552 bytes.
                for (int i = 0; i < (count * 184); i = i + 184) {
                    media = new VideoMedia(MinovexIpcUtil.subByte(value, i, 184), DeviceVideoPlayActivity.this);
                    videoMedias.add(media);
                }
                tuneWheel.post(new Runnable() {
                    @Override
                    public void run() {
                        tuneWheel.removeAllVideo();
                        tuneWheel.addVideoTime(videoMedias);
                        // isJump asks the wheel to act on whatever media is now under its marker;
                        // the passive refresh in onGetMediaDate leaves it off.
                        if (isJump)
                            tuneWheel.checkMediaOnPosition();
                    }
                });
            }
        });
    }

    /**
     * Returns the recorded days of one 1-based month to the calendar; the device is queried only
     * when the cache is empty.
     */
    public void getMediasDateByMonth(final int month) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                List<Integer> monthDates = new ArrayList<Integer>();

                if (dates == null) {
                    int maxCount = 365;
                    // Room for up to 365 dates at 4 bytes each (1460 bytes); the return value is
                    // the number of dates filled in.
                    byte[] values = new byte[4 * maxCount];
                    Integer result = MinovexLib.GetInstance().MinoVexGetMediasDate(hSock, 0, maxCount, values);
                    ESLog.e("---------- get getMediasDate  result == " + result + "   month = " + month + "  count " + result);
                    // A negative result leaves dates null and sends an empty list, so the next
                    // call asks the device again.
                    if (result >= 0) {
                        dates = new ArrayList<>();
                        ESDate esDate;
                        for (int i = 0; i < 4 * result; i = i + 4) {
                            esDate = new ESDate(MinovexIpcUtil.subByte(values, i, 4));
                            dates.add(esDate);
                            int iMonth = esDate.month;
                            if (iMonth == month) {
                                monthDates.add(esDate.day);
                            }
                        }
                    }
                } else {
                    for (ESDate date : dates) {
                        int iMonth = date.month;
                        if (iMonth == month) {
                            monthDates.add(date.day);
                        }
                    }
                }

                // Marked days are posted through handler to the calendar view; an empty list
                // leaves no day marked.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        monthDateView.setDaysHasThingList(monthDates);
                    }
                });
            }
        });
    }


    @Override
    public void onGetBatteryTypeAction(int value) {
        // false for a plain level report and true for a change report; the value is passed through
        // to batteryView.
        batteryView.refresh(false, value);
    }

    @Override
    public void onGetBatteryChangeTypeAction(int value) {
        batteryView.refresh(true, value);
    }

    @Override
    public void onGetDeviceMute(int result, int value) {
        // Only 0 and 1 change the icon and flag; other values, or a failed result, leave them as
        // they are.
        if (result == 0) {
            if (value == 1) {
                DeviceUtils.isMute = true;
                voice_change.setImageResource(R.drawable.hor_sound_off);
            }
            if (value == 0) {
                DeviceUtils.isMute = false;
                voice_change.setImageResource(R.drawable.hor_sound_on);
            }
        }
    }

    @Override
    public void onGetGPSInfo() {
        // Shows or hides the satellite strip from the flag filled by the GPS query in onResume.
        if (DeviceUtils.isGPSInfoOpen) {
            findViewById(R.id.stars_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.stars_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetDeviceParamsVersion(String version) {

    }

    @Override
    public void onGetDeviceParamsDataVersion(String dataVersion) {

    }

    @Override
    public void onGetMediaByDate(int result, Object obj, int count) {
        // The timeline is cleared before parsing, so a failed query leaves it empty, shows a tip
        // and still checks the marker position.
        tuneWheel.removeAllVideo();
        if (result == 0) {
            byte[] value = (byte[]) obj;
            getMediaInfoToday(value, count, true);
        } else {
            showTextTip(getString(R.string.get_media_failed));
            tuneWheel.checkMediaOnPosition();
        }
    }

    @Override
    public void onGetMediaDate(int result, Object obj, int count) {
        // A failed result is ignored here and the timeline keeps what it had.
        if (result == 0) {
            byte[] value = (byte[]) obj;
            getMediaInfoToday(value, count, false);
        }
    }

    @Override
    public void onStartMedia() {
        // The spinner hides once media has started.
        buffer_progress.setVisibility(View.GONE);
    }

    @Override
    public void onOfferDecodeFailed() {
        // A decode failure restarts the surface and shows the spinner again while it recovers.
        surfaceView.onResume();
        buffer_progress.setVisibility(View.VISIBLE);
    }

    /**
     * The answer to the time-lapse read that onTimerLapse asks for (message 17). While the camera
     * is recording a time-lapse, the panel's clock starts from the seconds it has recorded, shows
     * its real time beside it and then ticks through message 22; otherwise the panel closes.
     */
    @Override
    public void onGetDeviceTimeLapseAction() {
        if (DeviceUtils.isTimeLapse) {
            isTimerLapseStop = false;
            timeLapseTime = DeviceUtils.recordTime;
            timer_text2.setText(DateUtils.getTimeString(DeviceUtils.realTime));
            timer_text2_hor.setText(DateUtils.getTimeString(DeviceUtils.realTime));
            handler.sendEmptyMessage(22);
        } else {
            timer_layout_back.setVisibility(View.INVISIBLE);
            timer_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Stops a recording the same way the record button and the 30 s limit do (message 18, which
     * runs onRecordStop).
     */
    @Override
    public void stopRecord() {
        handler.sendEmptyMessage(18);
    }

    @Override
    public void onTimeLapseGoing() {
        // Each tick either closes the panel, when a stop was requested, or adds a second and
        // schedules message 22 one second later; the chain keeps itself going until
        // isTimerLapseStop is set.
        if (isTimerLapseStop) {
            isTimerLapseStop = false;
            timer_layout_back.setVisibility(View.INVISIBLE);
            timer_layout.setVisibility(View.GONE);
        } else {
            timeLapseTime = timeLapseTime + 1;
            timer_text.setText(DateUtils.getTimeString(timeLapseTime));
            timer_text_hor.setText(DateUtils.getTimeString(timeLapseTime));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(22);
                }
            }, 1000);
        }
    }

    @Override
    public void onStopYoutubeLive(Object obj) {
        // Shows the error message from the live-stop object, then resets the live widgets the same
        // way the stop branch of onLive does.
        YouTobeErrorBean youTobeErrorBean = (YouTobeErrorBean) obj;
        com.aldavio.view.AlertDialog alertDialog = new com.aldavio.view.AlertDialog(this).builder();
        alertDialog.setMsg(youTobeErrorBean.message);
        alertDialog.setPositiveButton(getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        alertDialog.show();
        isLive = false;
        time_date.setVisibility(View.VISIBLE);
        tuneWheel.setVisibility(View.VISIBLE);
        isLiveChanleOpened = false;
        btn_share.setVisibility(View.GONE);
        change_channel.setVisibility(View.VISIBLE);
        updateTitleText();
    }

    @Override
    public void onDeviceFormat() {
        // After a format the timeline and the date cache are cleared and this month's marks are
        // reloaded from the device.
        tuneWheel.removeAllVideo();
        dates = null;
        getMediasDateByMonth(Calendar.getInstance(Locale.CHINA).get(Calendar.MONTH) + 1);
    }

    @Override
    public void onRecordStop() {
        // The thumbnail click now opens the finished recording.
        setThumbnailImageViewRecord(recordPath);

        isRecording = false;
        timer_layout.setVisibility(View.GONE);
        timer_text_hor.setVisibility(View.GONE);
        hor_record_icon.setSelected(false);
        // Blocks new recordings until the thumbnail below has been decoded, 200 ms later.
        isSaveingRecord = true;
        if (recordTimeTimer != null)
            recordTimeTimer.cancel();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The native stop goes through executorService, so its timing is not tied to the
                // thumbnail decode.
                MinovexLib.GetInstance().MinoVexStopRecord(hSock);
                ESLog.e("------MinoVexStopRecord");
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int thumbnailWidth = m_screen_Width / 3;
                int thumbnailHeight = thumbnailWidth * 9 / 16;
                // Decodes the recording's thumbnail at the one-third-width 16:9 size and starts
                // the scale-in, then clears the saving flag.
                thumbBt = bitmapLoader.decodeSampledBitmap(recordPath, thumbnailWidth, thumbnailHeight);
                thumbnail_img.setVisibility(View.VISIBLE);
                thumbnail_img.setImageBitmap(thumbBt);
                thumbnail_img.startAnimation(scaleAnimation);
                isSaveingRecord = false;
            }
        }, 200);
    }

    @Override
    public void onSlowRecordStop() {
        if (slowRecordTimer != null) {
            slowRecordTimer.cancel();
            slowRecordTimer = null;
        }
        isSaveingRecord = true;
        isSlowRecord = false;
        timer_layout.setVisibility(View.GONE);
        timer_text_hor.setVisibility(View.GONE);
        timer_to_timer.setVisibility(View.GONE);
        timer_to_timer_hor.setVisibility(View.GONE);
        timer_text2.setVisibility(View.GONE);
        timer_text2_hor.setVisibility(View.GONE);
        hor_slow_record_icon.setSelected(false);
        // The native slow-record stop and the thumbnail decode are posted together through
        // handler, and isSaveingRecord is cleared once both are done.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MinovexLib.GetInstance().MinoVexStopSlowMotionRecord(BaseActivity.hSock);
                int thumbnailWidth = m_screen_Width / 3;
                int thumbnailHeight = thumbnailWidth * 9 / 16;
                thumbBt = bitmapLoader.decodeSampledBitmap(slowRecordPath, thumbnailWidth, thumbnailHeight);
                thumbnail_img.setVisibility(View.VISIBLE);
                thumbnail_img.setImageBitmap(thumbBt);
                thumbnail_img.startAnimation(scaleAnimation);
                isSaveingRecord = false;
            }
        });
        setThumbnailImageViewRecord(slowRecordPath);
    }

    @Override
    public void onStartRecord() {
        // Shows the timer panel for a plain recording, with the slow-record second clock hidden.
        timer_layout.setVisibility(View.VISIBLE);
        timer_to_timer.setVisibility(View.GONE);
        timer_to_timer_hor.setVisibility(View.GONE);
        timer_text2.setVisibility(View.GONE);
        timer_text2_hor.setVisibility(View.GONE);
        icon_name.setText(getString(R.string.record_c90));
        timer_img.setImageResource(R.drawable.exciting_recording_icon_selector);
        hor_record_icon.setSelected(true);
        timer_text.setText(DateUtils.formatTimeBySecond(0));
        timer_text_hor.setVisibility(View.VISIBLE);
        timer_text_hor.setText(DateUtils.formatTimeBySecond(0));
        recordTimeTimer = new Timer();
        // Counts seconds from 0 on the Timer thread and posts each value to the labels. Example:
        // the 30th run shows 29 and raises time to 30, which sends message 18 to stop the
        // recording; onRecordStop cancels the timer.
        recordTimeTimer.schedule(new TimerTask() {
            int time = 0;
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        timer_text.setText(DateUtils.formatTimeBySecond(time));
                        timer_text_hor.setText(DateUtils.formatTimeBySecond(time));
                    }
                });
                time++;
                if (time >= 30) {
                    handler.sendEmptyMessage(18);
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onLooperRecord() {
        // A loop-record change refreshes the timeline for devices that have one.
        if (currentDevice.hasTimezoneView()) {
            updateTuneWheelData();
        }
    }

    @Override
    public void onTimerLapse() {
        // Time-lapse needs a live stream and no playback running.
        if (isRecordPlay || !isShowStream) {
            showTextTip(getString(R.string.tips_code));
        } else {
            timer_layout.setVisibility(View.VISIBLE);
            timer_layout_back.setVisibility(View.VISIBLE);
            timer_to_timer.setVisibility(View.VISIBLE);
            timer_to_timer_hor.setVisibility(View.VISIBLE);
            timer_text2.setVisibility(View.VISIBLE);
            timer_text2_hor.setVisibility(View.VISIBLE);
            timer_img.setImageResource(R.drawable.record_enable);
            icon_name.setText(getString(R.string.time_lapse));
            timer_layout_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back only closes the panel and marks the tick chain to stop; the device
                    // keeps recording.
                    isTimerLapseStop = true;
                    timer_layout_back.setVisibility(View.INVISIBLE);
                    timer_layout.setVisibility(View.GONE);
                }
            });
            timer_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the device reports a time-lapse running, it is stopped and the output
                    // path is read from a 128-byte buffer; on failure a tip is shown and the panel
                    // stays.
                    if (DeviceUtils.isTimeLapse) {
                        byte[] path = new byte[128];
                        int result = 0;
                        result = MinovexLib.GetInstance().MinoVexStopTimeLapseRecord(hSock, path);
                        if (result == 0) {
                            isTimerLapseStop = true;
                            timeLapsePath = MinovexApUtil.getStringFromBytes(path);
                            ESLog.e(" timeLapsePath  = " + timeLapsePath);
                        } else {
                            showTextTip(getString(R.string.tips_ca_error));
                        }
                    }
                }
            });
            // The counter is reset and the device is asked for its time-lapse state;
            // onGetDeviceTimeLapseAction gets the answer.
            timeLapseTime = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceUtils.getInstance().getTimeLapse(handler);
                }
            });
        }
    }

    @Override
    public void onPageChanged(int position) {
        // Keeps the label strip in step with the page that was shown.
        scrollToI(position);
    }

    @Override
    public void onLive() {
        // Three cases: not live with a stream, which starts the live flow; live with a stream,
        // which stops the push; no stream, which shows a tip.
        if (!isLive && isShowStream) {
            // Without a network mode the user is sent to the AP connection screen first; a result
            // of 1 for request 1041 brings back the platform chooser.
            if (NetWorkUtils.getInstance().isConnectModeNull()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.stat_sys_warning);
                View view = LayoutInflater.from(this).inflate(R.layout.layout_nonetwork_tip, null);
                builder.setView(view);
                final Dialog dialog = builder.show();
                view.findViewById(R.id.no).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.yes).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(DeviceVideoPlayActivity.this, ApConnectActivity.class);
                        startActivityForResult(intent, 1041);
                        dialog.dismiss();
                    }
                });
            } else {
                showLiveSelectView();
            }
        } else if (isShowStream) {
            // The native live stop goes through executorService; the live page gets message 33,
            // and LiveMainActivity is told to stop if it was the chosen platform (liveP 1).
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    MinovexLib.GetInstance().MinoVexStopLive(hSock);
                }
            });
            if (liveFragment != null && liveFragment.isAdded()) {
                liveFragment.mHandler.sendEmptyMessage(33);
            }

            if (LiveMainActivity.instance != null && liveP == 1) {
                LiveMainActivity.instance.stopLive();
            }

            // Restores the date bar, timeline, channel label and title that live mode hid or
            // replaced.
            isLive = false;
            time_date.setVisibility(View.VISIBLE);
            tuneWheel.setVisibility(View.VISIBLE);
            isLiveChanleOpened = false;
            btn_share.setVisibility(View.GONE);
            change_channel.setVisibility(View.VISIBLE);
            updateTitleText();
        } else {
            showTextTip(getString(R.string.tips_code));
        }
    }

    private void showLiveSelectView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_choose_plantform, null);
        view.findViewById(R.id.youtube).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePlant.dismiss();
                // Cleared before leaving for login, so the stream counts as showing again only
                // after onResume reopens it.
                isShowStream = false;
                Intent intent = new Intent(DeviceVideoPlayActivity.this, LiveMainActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        view.findViewById(R.id.facebook).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePlant.dismiss();
                isShowStream = false;
                Intent intent = new Intent(DeviceVideoPlayActivity.this, FaceBookLogin.class);
                startActivityForResult(intent, 2);
            }
        });
        builder.setView(view);

        choosePlant = builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ESLog.e("-------------------------onActivityResult");
        // onActivityResult runs before onResume, so setting isLive here makes the onResume open
        // start the push with this key. Request 1 also keeps the watch link and shows the share
        // button.
        if (requestCode == 1 && resultCode == 1 && null != data) {
            RTMP_URL_KEY = data.getStringExtra("rtmpUrl");
            watchUrl = data.getStringExtra("whatchurl");
            liveP = 1;
            ESLog.e("StartLive YouTube, has rtmp url = " + !TextUtils.isEmpty(RTMP_URL_KEY));
            if (!TextUtils.isEmpty(RTMP_URL_KEY)) {
                isLive = true;
                btn_share.setVisibility(View.VISIBLE);
                change_channel.setVisibility(View.INVISIBLE);
                title_text.setText(getString(R.string.living));
                time_date.setVisibility(View.INVISIBLE);
                tuneWheel.setVisibility(View.GONE);
            } else {
                showTextTip(getString(R.string.cannot_live));
            }
        } else if (requestCode == 5 && resultCode == 8 && null != data) {
            // Request 5 with result 8 shares the image at the returned path.
            String path = data.getStringExtra("path");
            UShareClass.shareSingleImage(this, path);
        } else if (requestCode == 2 && resultCode == 1 && null != data) {
            // Request 2 sets liveP 2 and, unlike request 1, returns no watch link, so no share
            // button is shown.
            RTMP_URL_KEY = data.getStringExtra("rtmpUrl");
            ESLog.e("StartLive Facebook, has rtmp url = " + !TextUtils.isEmpty(RTMP_URL_KEY));
            liveP = 2;
            if (!TextUtils.isEmpty(RTMP_URL_KEY)) {
                isLive = true;
                change_channel.setVisibility(View.INVISIBLE);
                title_text.setText(getString(R.string.living));
                time_date.setVisibility(View.INVISIBLE);
                tuneWheel.setVisibility(View.GONE);
            } else {
                showTextTip(getString(R.string.cannot_live));
            }
        } else if (requestCode == 1041 && resultCode == 1) {
            showLiveSelectView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity handles rotation itself, so the layout is rearranged here instead of being
        // recreated.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {   //竖屏
            setOrientationPoitrait();
        } else {
            setOrientationLandscape();
        }
    }


    public void setOrientationPoitrait() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The satellite strip returns in portrait only when the device supports GPS info and it is
        // switched on.
        if (currentDevice.hasGpsInfoState() && DeviceUtils.isGPSInfoOpen)
            findViewById(R.id.stars_layout).setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView_include.getLayoutParams();
        layoutParams.height = m_screen_Width * 9 / 16;
        surfaceView_include.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams tuneWheelLayoutParam = (RelativeLayout.LayoutParams) tuneWheel.getLayoutParams();
        // In portrait the timeline sits below the video box; in landscape it is aligned to the
        // bottom of the video instead.
        tuneWheelLayoutParam.removeRule(RelativeLayout.ALIGN_BOTTOM);
        tuneWheelLayoutParam.addRule(RelativeLayout.BELOW, R.id.surfaceView_layout);
        tuneWheel.setLayoutParams(tuneWheelLayoutParam);

        findViewById(R.id.camera_opt_1).setVisibility(View.GONE);
        findViewById(R.id.hor_timer_layout).setVisibility(View.GONE);

        // The timeline comes back only on devices that have one and never during live.
        if (currentDevice.hasTimezoneView() && !isLive) {
            tuneWheel.setVisibility(View.VISIBLE);
        }

        title_layout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        screen_change.setVisibility(View.VISIBLE);
        hen_screen_change.setVisibility(View.GONE);
        if (!isLive)
            time_date.setVisibility(View.VISIBLE);
        else
            time_date.setVisibility(View.INVISIBLE);
    }

    public void setOrientationLandscape() {
        // Landscape goes full screen with the video as tall as the screen, and the title, mode
        // strip, pager, date bar and timeline are hidden.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MainActivity.setTranslucentStatus(this);
        findViewById(R.id.stars_layout).setVisibility(View.GONE);
        findViewById(R.id.camera_opt_1).setVisibility(View.VISIBLE);
        findViewById(R.id.hor_timer_layout).setVisibility(View.VISIBLE);
        title_layout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        time_date.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView_include.getLayoutParams();
        layoutParams.height = m_screen_height;
        surfaceView_include.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams tuneWheelLayoutParam = (RelativeLayout.LayoutParams) tuneWheel.getLayoutParams();
        tuneWheelLayoutParam.removeRule(RelativeLayout.BELOW);
        tuneWheelLayoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.surfaceView_layout);
        tuneWheel.setLayoutParams(tuneWheelLayoutParam);
        tuneWheel.setVisibility(View.GONE);
        screen_change.setVisibility(View.GONE);
        hen_screen_change.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open calendar and consumes the key; otherwise it makes sure
            // MainActivity exists and leaves default handling to close the screen.
            if (findViewById(R.id.layout_date_picker).getVisibility() == View.VISIBLE) {
                findViewById(R.id.layout_date_picker).setVisibility(View.GONE);
                return true;
            } else {
                if (MainActivity.instance == null) {
                    startActivity(new Intent(this, MainActivity.class));
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateTitleText() {
        // Only device types 700 and 701 pass a custom id to the title lookup; others use 0.
        int customId = 0;
        if (deviceType == 700 || deviceType == 701) {
            DeviceParamTIVersion mTIVersion = DeviceParamTIVersion.Companion.getDeviceParam();
            if (mTIVersion != null) {
                customId = mTIVersion.getCustomID();
            }
        }
        title_text.setText(currentDevice.getDefaultDeviceTitle(customId));
    }

    private void showTextTip(String s) {
        // Toasts are skipped when the activity is destroyed or not on top, so background callbacks
        // do not show tips.
        if (isDestroyed() || !MinovexIpcUtil.isTop(this))
            return;
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    private void setThumbnailImageViewRecord(final String path) {
        thumbnail_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening a recording is refused while either recording runs; otherwise the stream
                // is marked not showing and local playback starts.
                if (isSlowRecord || isRecording) {
                    showTextTip(getString(R.string.recording_cannot_captrue));
                } else {
                    isShowStream = false;
                    Intent intent = new Intent(DeviceVideoPlayActivity.this, PlayLocalRecordActivity2.class);
                    // The file name is the part after the last '/'. Example: "/x/y/clip.mp4" gives
                    // "clip.mp4"; a path with no '/' gives the whole string, since -1 + 1 = 0.
                    intent.putExtra("fileName", path.substring(path.lastIndexOf("/") + 1));
                    intent.putExtra("path", path);
                    startActivity(intent);
                }
            }
        });
    }

    private void setDateText() {
        // A local Calendar, not the static curC stream field; the picked year, month and day
        // replace today's, and the time of day is kept.
        Calendar curC = Calendar.getInstance(Locale.CHINA);
        curC.set(Calendar.YEAR, monthDateView.getmSelYear());
        curC.set(Calendar.MONTH, monthDateView.getmSelMonth());
        curC.set(Calendar.DAY_OF_MONTH, monthDateView.getmSelDay());
        curDateM = curC.getTimeInMillis();
        curDate_text.setText(dateTimeFormat.format(curDateM));
        ESLog.e("----------------- " + curC.toString());
    }

    private void dateChangeOpt() {
        // closeCurCode runs here on the calling thread before the new day's media list is
        // requested.
        closeCurCode();
        DeviceUtils.getInstance().getMediaInfoByDate(handler, 0, curDateM, 0, 35);
    }

    @Override
    public void onSnapshot() {
        // A snapshot needs a live stream or a running playback.
        if (!isShowStream && !isRecordPlay) {
            showTextTip(getString(R.string.get_media_0));
            return;
        }
        final int result = getCaptrueResult();
        // The thumbnail click now opens the captured image in ImageCheckActivity instead of a
        // recording.
        thumbnail_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSlowRecord || isRecording) {
                    showTextTip(getString(R.string.recording_cannot_captrue));
                } else {
                    isShowStream = false;
                    Intent intent1 = new Intent(DeviceVideoPlayActivity.this, ImageCheckActivity.class);
                    intent1.putExtra("ImageType", 2);
                    intent1.putExtra("imagePath", captruePath);
                    startActivity(intent1);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The thumbnail animates only if the capture result counts as a success.
                if (MinovexApUtil.isOptSuccess(DeviceVideoPlayActivity.this, result)) {
                    thumbBt = MinovexIpcUtil.getImageThumbnail(captruePath);
                    thumbnail_img.setVisibility(View.VISIBLE);
                    thumbnail_img.setImageBitmap(thumbBt);
                    thumbnail_img.startAnimation(scaleAnimation);
                }
            }
        });
    }

    @Override
    public void onRecord() {
        // In landscape a normal recording cannot start while slow recording runs.
        if (getResources().getConfiguration().orientation == 2 && isSlowRecord) {
            showTextTip(getString(R.string.save_record));
            return;
        }
        setThumbnailImageViewRecord(recordPath);
        if (isShowStream || isRecordPlay) {
            if (isSaveingRecord) {
                showTextTip(getString(R.string.save_record));
            } else {
                // The same button toggles: while recording it sends message 18 to stop; otherwise
                // it starts.
                if (isRecording) {
                    handler.sendEmptyMessage(18);
                } else {
                    // isRecording is set before the native start so wheel touches and date buttons
                    // are already blocked; it is reset if the start fails.
                    isRecording = true;
                    timer_img.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handler.sendEmptyMessage(18);
                        }
                    });
                    if (getStartRecordResult() == 0) {
                        // A successful start sends message 19 to handler.
                        handler.sendEmptyMessage(19);
                    } else {
                        showTextTip(getString(R.string.tips_ca_error));
                        isRecording = false;
                    }
                }
            }
        } else
            showTextTip(getString(R.string.get_media_0));
    }

    @Override
    public void onSlowRecord() {
        // The landscape check mirrors onRecord: slow recording cannot start while a normal
        // recording runs.
        if (getResources().getConfiguration().orientation == 2 && isRecording) {
            showTextTip(getString(R.string.save_record));
            return;
        }
        setThumbnailImageViewRecord(slowRecordPath);
        // Slow recording needs a live stream, so it is refused during playback.
        if (isRecordPlay || !isShowStream) {
            showTextTip(getString(R.string.tips_code));
            return;
        } else {
            if (isSaveingRecord) {
                showTextTip(getString(R.string.save_record));
            } else {
                if (isSlowRecord) {
                    // While slow recording, the button and timer icon send message 20 to stop it.
                    handler.sendEmptyMessage(20);
                } else {
                    isSlowRecord = true;
                    timer_layout.setVisibility(View.VISIBLE);
                    timer_text_hor.setVisibility(View.VISIBLE);
                    timer_to_timer.setVisibility(View.VISIBLE);
                    hor_slow_record_icon.setSelected(true);
                    timer_to_timer_hor.setVisibility(View.VISIBLE);
                    timer_text2.setVisibility(View.VISIBLE);
                    timer_text2_hor.setVisibility(View.VISIBLE);
                    timer_img.setImageResource(R.drawable.slow_recording_icon_selector);
                    hor_slow_record_icon.setSelected(true);
                    icon_name.setText(getString(R.string.slow_record));
                    timer_img.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handler.sendEmptyMessage(20);
                        }
                    });
                    if (getStartSlowRecordResult() == 0) {
                        if (slowRecordTimer != null) {
                            slowRecordTimer.cancel();
                            slowRecordTimer = null;
                        }
                        if (slowRecordTimer == null) {
                            // Any earlier slowRecordTimer is cancelled above, so a new 1000 ms
                            // counter starting from 0 is always made.
                            slowRecordTime = 0;
                            slowRecordTimer = new Timer();
                            // Each second the first clock shows slowRecordTime and the second
                            // clock shows twice that; 500 ms later the second clock shows the
                            // doubled value plus one and the count goes up. Example: at count 3
                            // the clocks show 3 and 6, then 6 becomes 7 and the count becomes 4,
                            // so the second clock moves twice per second.
                            slowRecordTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            timer_text.setText(DateUtils.getTimeString(slowRecordTime));
                                            timer_text_hor.setText(DateUtils.getTimeString(slowRecordTime));
                                            timer_text2.setText(DateUtils.getTimeString(slowRecordTime * 2));
                                            timer_text2_hor.setText(DateUtils.getTimeString(slowRecordTime * 2));
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    timer_text2.setText(DateUtils.getTimeString(slowRecordTime * 2 + 1));
                                                    timer_text2_hor.setText(DateUtils.getTimeString(slowRecordTime * 2 + 1));
                                                    slowRecordTime = slowRecordTime + 1;
                                                }
                                            }, 500);
                                        }
                                    });
                                }
                            }, 0, 1000);
                        }
                    } else {
                        // On a failed start the flag and panel are reset, but the icons set above
                        // stay as they are.
                        isSlowRecord = false;
                        showTextTip(getString(R.string.tips_ca_error));
                        timer_layout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void updateTuneWheelData() {
        // Posted through handler and skipped unless a stream is showing, so loop-record and state
        // events do not query media while the screen is idle.
        handler.post(() -> {
            if (isShowStream)
                DeviceUtils.getInstance().getMediaInfoByDate(handler, 0, 0, 34);
        });
    }

    @Override
    public void DeviceManagerListChangeCallback() {
    }

    @Override
    public void DeviceManagerStateCallback(final String mdeviceName, boolean remote, int result) {
        // Events for other devices or the other connection mode are ignored.
        if (mdeviceName.equals(deviceName) && remote == DeviceManager.getInstance().remote) {
            // Results 256 and 257 are left out of the log.
            if (result != 256 && result != 257) {
                Log.e("Ycong", "----- DeviceManagerStateCallback[" + mdeviceName + "][" + result + "] -----");
            }
            // Result 6 marks the stream gone, stops any recording on the device through
            // executorService, and shows the disconnect prompt (5 if a handle exists, else 4).
            if (result == 6) {
                isShowStream = false;
                executorService.execute(() -> {
                    if (isRecording) {
                        MinovexLib.GetInstance().MinoVexStopRecord(hSock);
                    }
                    if (isSlowRecord) {
                        MinovexLib.GetInstance().MinoVexStopSlowMotionRecord(hSock);
                    }
                });
                handler.post(() -> {
                    isConnected = false;
                    video_playfail_view.displayPromptView(DeviceManager.getInstance().getDeviceHandle(mdeviceName, DeviceManager.getInstance().remote) > 0 ? 5 : 4);
                    video_playfail_view.setVisibility(View.VISIBLE);
                });
            } else if (result == 512) {
                // 512 and 513 set the shared isRecord flag true and false, refresh the timeline,
                // and send message 560 to the loop-record page.
                DeviceUtils.isRecord = true;
                if (currentDevice.hasTimezoneView()) {
                    updateTuneWheelData();
                }
                if (loopRecordFragment != null && loopRecordFragment.isAdded()) {
                    loopRecordFragment.mHandler.sendEmptyMessage(560);
                }
            } else if (result == 513) {
                DeviceUtils.isRecord = false;
                if (currentDevice.hasTimezoneView()) {
                    updateTuneWheelData();
                }
                if (loopRecordFragment != null && loopRecordFragment.isAdded()) {
                    loopRecordFragment.mHandler.sendEmptyMessage(560);
                }
            } else if (result == 0) {
                // Result 0 fetches the new handle, marks the device connected and reopens the live
                // channel.
                handler.post(() -> {
                    hSock = DeviceManager.getInstance().getDeviceHandle(mdeviceName, DeviceManager.getInstance().remote);
                    isConnected = true;
                    video_playfail_view.setVisibility(View.GONE);
                    isShowStream = false;
                    startOpenMedia(0);
                });
            } else if (result == 2) {
            } else if (result == 3) {
                // Result 3 marks the device disconnected and shows prompt 6 in remote mode,
                // otherwise 5 or 4 by handle as above; result 2 changes nothing.
                handler.post(() -> {
                    isConnected = false;
                    video_playfail_view.displayPromptView(DeviceManager.getInstance().remote ? 6 : DeviceManager.getInstance().getDeviceHandle(mdeviceName, DeviceManager.getInstance().remote) > 0 ? 5 : 4);
                    video_playfail_view.setVisibility(View.VISIBLE);
                });
            }
        }
    }
}
