/*
 * Displays one camera's video and controls it. Frames from the native library's stream callback
 * are fed into a hardware H.264 decoder that renders onto a SurfaceView. The same screen drives
 * talkback, snapshots, local recording, pan-tilt moves, stream quality, a dated playback timeline
 * and a live broadcast. Background executors and threads do the slow work, and their results come
 * back as messages to one main-thread Handler that updates the views. onResume wires the device
 * callbacks and opens the stream, the surface callback installs the native frame listeners, onStop
 * releases the decoder and closes the channel, and onDestroy stops the threads and executors.
 */
package com.aldavio.activity.IPCActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.minovex.lib.MinovexLib;
import com.facebook.live.FaceBookLogin;
import com.google.android.kehan.LiveMainActivity;
import com.aldavio.activity.c90activity.MediaDataActivity;
import com.aldavio.activity.c90activity.PlayLocalRecordActivity2;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.bean.IpcBean;
import com.aldavio.bean.MediaVideoRect;
import com.aldavio.bean.VideoMedia;
import com.aldavio.devicefactory.Device;
import com.aldavio.devicefactory.DeviceFactory;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.utils.NetWorkUtils;
import com.aldavio.utils.ScreenInfo;
import com.aldavio.utils.ScreenOrientationListener;
import com.aldavio.utils.UShareClass;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.MonthDateView;
import com.aldavio.view.TuneWheel;
import com.aldavio.view.VideoPlayFailPromptView;
import com.aldavio.view.WeekDayView;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DeviceShowActivity extends BaseActivity implements SurfaceHolder.Callback, OnClickListener, DeviceManager.DeviceManagerCallback, VideoPlayFailPromptView.VideoPlayFailPromptViewCallback {
    /**
     * Used only to compute presentation timestamps in offerDecoder: frame n is stamped n *
     * 1,000,000 / 10 microseconds, so frame 25 gets 2,500,000 µs, whatever the stream's real rate
     * is.
     */
    private static final int FRAME_RATE = 10;

    /**
     * Set when the user is sent to the app settings screen from openAppDetails; onResume then
     * toasts whether storage permission is now granted and clears it again.
     */
    private boolean ispermissions = false;
    /**
     * Refreshed in onResume from the WRITE_EXTERNAL_STORAGE check; on Android M and later, capture
     * and record taps go to openAppDetails instead while it is false.
     */
    private boolean isAllGranted = false;
    /**
     * Mirrors the system auto-rotate setting read in onResume, so onPause stops the orientation
     * listener only when onResume actually started it.
     */
    private boolean autoRotateOn = false;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Taken from the holder in surfaceChanged and released in surfaceDestroyed; setupDecoder
     * configures the codec only when it is non-null and valid, and record playback frames are
     * skipped while it is null.
     */
    private Surface mSurface;
    /**
     * Fixed size handed to MediaFormat.createVideoFormat whenever setupDecoder builds a codec.
     */
    private int FRAME_WIDTH = 1280;
    private int FRAME_HEIGHT = 720;
    /**
     * Set by every openStream attempt and cleared when playback of recorded media starts or the
     * channel is closed; it gates the page buttons, the landscape PTZ bar and whether onResume
     * reopens the stream.
     */
    public boolean isShowStream = false;
    /**
     * True while a recorded clip plays through MinoVexRecordPlay; closeCurCode uses it to choose
     * between stopping playback and closing the live channel.
     */
    public boolean isRecordPlay = false;
    /**
     * Seconds since the current local recording started, incremented by TimerThread while
     * startTimer is set and reset to 0 by record().
     */
    private int recordTime = 0;

    private MediaCodec mMediaDecoder;
    /**
     * Count of frames queued to the decoder, used to derive increasing presentation timestamps.
     */
    private int mFrameIndex = 0;
    private MinovexLib lib = MinovexLib.GetInstance();

    private RelativeLayout screen_change, hor_screen_change, back_layout, sound_off, touch_talk_layout, progress_layout, ptz_up_layout, ptz_down_layout,
            ptz_left_layout, ptz_right_layout, hor_ptz_up_layout, hor_ptz_down_layout, hor_ptz_left_layout, hor_back_layout, hor_ptz_right_layout,
            hor_screen_title, hor_screen_bottom, up_down_layout, left_right_layout, hor_up_down_icon, ptz_arrow_layout, hor_ptz_layout, hor_left_right_icon,
            talk_arrow_layout, ptz_layout, title_layout;

    private LinearLayout record_time_layout, hor_record_time_layout, layout_date_picker, hor_touch_talk_layout, control_layout, opt_layout;

    private ImageView ptz_up, ptz_down, ptz_left, ptz_right, hor_ptz_up_icon, hor_ptz_down_icon, hor_ptz_left_icon, hor_ptz_right_icon, hor_left_right, hor_up_down, touch_talk_icon,
            hor_touch_talk_icon;

    private TextView hor_title_text, title_text, record_timer, hor_record_timer;

    private ImageView hor_screen_change_icon, sound_off_icon, hor_sound_off, record_point, hor_record_point;
    private AnimationDrawable hor_point_anim, point_anim;
    private TextView stream_type, hor_stream_type;
    private ImageView hor_talk_icon, hor_captrue_icon, hor_record_icon, ptz_arrow_icon, talk_arrow_icon, thumbnail_img, left_right_icon, up_down_icon;

    /**
     * Parallel arrays filled by buildImageView; index i of one matches index i of the other, and
     * their length sets how many labels initFunctionTextLayout builds.
     */
    private int[] functionIcons;
    private int[] functionText;
    private PopupWindow popWnd;

    private Device currentDevice;
    private IpcBean device;
    private ScreenOrientationListener screenOrientationListener;
    private String title;

    private TranslateAnimation mShowAction, mHiddenAction;
    private ScaleAnimation scaleAnimation;
    private AlphaAnimation alphaAnimation;
    private int m_screen_Width, m_screen_height;

    private AudioRecord audioRecord;

    private ViewPager viewPager;

    /**
     * Which kind of file the thumbnail currently previews, so a tap on it in showPic opens either
     * the image viewer or the video player; while still 0 a tap does nothing.
     */
    private int thumbType;
    /**
     * THUMB_TYPE_VIDEO is 1 and THUMB_TYPE_IMAGE is 2; the values only need to differ for the
     * switch in showPic.
     */
    private final int THUMB_TYPE_VIDEO = 0x01;
    private final int THUMB_TYPE_IMAGE = THUMB_TYPE_VIDEO + 1;
    private Bitmap thumbBt;
    private ImageView btn_share;

    private VideoPlayFailPromptView video_playfail_view;
    private ViewPagerAdapter adapter;

    /**
     * Pages of the function ViewPager, one LinearLayout per function tagged with its label string;
     * pages are found and removed by that tag, so the tags must stay identical to the label texts.
     */
    public List<LinearLayout> function_imgs = new ArrayList<LinearLayout>();
    private ArrayList<String> functionTextList = new ArrayList<String>();
    /**
     * Streaming target returned by the broadcast login screen in onActivityResult and passed to
     * MinoVexStartLive once the channel opens.
     */
    private String RTMP_URL_KEY;
    /**
     * Static, so it is shared across instances of this activity; once set, later openStream calls
     * skip MinoVexStartLive.
     */
    private static boolean isLiveChanleOpened;
    public boolean isLive = false;
    private Dialog choosePlant;
    private RelativeLayout device_setting_layout;

    /**
     * Days of month on which media was found, handed to the month picker so it can mark dates that
     * have recordings.
     */
    private List<Integer> mediaDateList = new ArrayList<Integer>();
    private AlertDialog dlg;

    private LinearLayout function_text_layout;
    private ScheduledExecutorService playbackService;
    private ExecutorService executorService;
    /**
     * Deadline after which ShowHorTitleThread hides the overlay controls; a touch-down pushes it
     * an hour ahead and a touch-up sets it 5 seconds out, so controls stay while a finger is down.
     * It starts 5 seconds after construction.
     */
    private long touchUpTime = System.currentTimeMillis() + 5000L;
    public TuneWheel time_control;
    public WeekDayView weekPicker;
    public MonthDateView monthPicker;
    public ImageView btn_last_month, btn_next_month, btn_last_day, btn_next_day, timepicker_back;
    public TextView date_text, date_text_1;
    private TextView back_today_tv;

    /**
     * Selected playback day in epoch milliseconds; the day arrows shift it by 86,400,000 ms and
     * setDateText rebuilds it from the month picker.
     */
    public long curDateM;
    /**
     * Today's date as yyyy-MM-dd, captured once in onCreate and used when the timeline scrolls
     * past the present.
     */
    public String curDate;
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Every media record parsed from device replies; access is synchronized on the list itself
     * because the playback executor appends while the main thread filters it.
     */
    private ArrayList<VideoMedia> allMediaList = new ArrayList<VideoMedia>();
    public ImageView close_talk_img, close_ptz_img;
    private ImageView device_media_img;
    /**
     * Cleared when no video is available or the device reports state 6, and set again by each
     * incoming live frame; capture() and record() do nothing while their flag is false.
     */
    private boolean isCanCapture = true, isCanRecord = true;

    /**
     * Time of the most recent startReplay request; a scheduled replay runs only if no newer
     * request came within the last 999 ms, which debounces timeline scrolling.
     */
    private long lastPlayBackTime = 0;
    /**
     * Seconds left in the clip being replayed; decremented on each frame of type 2, and when it
     * reaches 0 during playback the timeline's next clip is started.
     */
    public int recordSeconds = 0;
    private SoundPool soundPool;
    private int soundId;
    private ShowHorTitleThread showHorTitleThread;
    private TimerThread timerThread;

    private static final int REQUEST_STREAMER = 1;
    private static final int REQUEST_STREAMER_FACEBOOK = 2;


    /**
     * Message codes dispatched by the handler below; for replies to device commands, arg1 of 0 is
     * treated as success and anything else as failure.
     */
    public static final int START_TAKL_ACTION = 0X01;//对讲开始
    public static final int STOP_TAKL_ACTION = 0X02;//对讲停止
    public static final int CAPTRUE_ACTION = 0X03;//抓拍
    public static final int START_RECORD_ACTION = 0X04;//录像开始
    public static final int STOP_RECORD_ACTION = 0X05;//录像结束
    public static final int PTZ_UP_DOWN_ON_ACTION = 0X06;//上下左右开启
    public static final int PTZ_UP_DOWN_OFF_ACTION = 0X07;//上下左右关闭
    public static final int PTZ_LEFT_RIGHT_ON_ACTION = 0X08;//前后左右开启
    public static final int PTZ_LEFT_RIGHT_OFF_ACTION = 0X09;//前后左右关闭
    public static final int RECORD_TIMER = 0X17;//定时器
    public static final int HD_ACTION = 0X18;//高清
    public static final int SD_ACTION = 0X19;//标清
    public static final int SM_ACTION = 0X20;//流畅
    public static final int DEVICE_STATE_CHANGE_ACTION = 0X21;//设备状态改变
    public static final int HIDE_PROGRESS_ACTION = 0X22;//隐藏进度条
    public static final int DEVICE_PTZ_STOP_ACTION = 0X26;//停止云台
    public static final int GET_PTZ_STATE_ACTION = 0X23;//云台状态
    public static final int SOUND_OFF_ACTION = 0X15;//关闭声音
    public static final int GET_MUTE_STATE_ACTION = 0X24;//获得声音状态

    public static final int NO_VIDEO_ACTION = 0X31;//无视频
    public static final int HIDE_HOR_TITLE = 0X25;//隐藏横屏标题栏
    public static final int GET_ALARM_MEDIA_INFOS = 0X30;//获取报警视频
    public static final int GET_TIMER_MEDIA_INFOS = 0X27;//获取定时视频
    public static final int GET_MEDIA_DATE = 0X32;//获取视频日期

    public static final int REPLAY_RECORD_ACTION = 0X28;//回放开始
    public static final int REPLAY_RECORD_OVER_ACTION = 0X29;
    public static final int OPEN_CHENNEL_FAILD_ACTION = 0X60;//开流失败
    public static final int DECODE_FAILD = 0X40;//解码失败
    public static final int MEDIA_INFO_ONCE_COUNT = 50;
    /**
     * Talkback capture format: 8000 Hz, 16-bit PCM, mono from the microphone; creatAudioRecord
     * sizes its buffer with getMinBufferSize for exactly this combination and the raw bytes are
     * pushed to the device as read.
     */
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static int sampleRateInHz = 8000;
    private static int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    /**
     * Set by creatAudioRecord and reused by writeDateTOFile as the read chunk size, so
     * creatAudioRecord must run before the pump starts.
     */
    private int bufferSizeInBytes = 0;
    public static DeviceShowActivity instance;
    private String watchUrl;
    /**
     * Frames received since the stream was last opened; only the first one hides the progress
     * spinner, so it is reset before each open and whenever another screen is launched.
     */
    private int streamCount = 0;

    /**
     * Main-thread dispatcher for results from device helpers, worker threads and native callbacks,
     * so the view changes they trigger run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A decoder exception in offerDecoder lands here; reDecode re-registers the
                // surface callbacks and drops the codec so the next frame builds a fresh one.
                case DECODE_FAILD:
                    reDecode();
                    break;
                // Capture and recording are blocked until a live frame arrives again, since
                // nothing is being shown that could be saved.
                case NO_VIDEO_ACTION:
                    ESLog.i(" NO_VIDEO_ACTION ");
                    progress_layout.setVisibility(View.GONE);
                    video_playfail_view.displayPromptView(1);
                    video_playfail_view.setVisibility(View.VISIBLE);
                    isCanCapture = false;
                    isCanRecord = false;
                    break;
                case START_TAKL_ACTION:
                    // On success, talking starts and sendAudioData begins pumping microphone data.
                    if (msg.arg1 == 0) {
                        isTalking = true;
                        creatAudioRecord();
                        // AudioRecord.startRecording throws on a recorder that is not initialized,
                        // so the state is checked first; sendAudioData repeats the same guarded
                        // start.
                        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                            audioRecord.startRecording();
                        }

                        sendAudioData();
                    }
                    break;
                case STOP_TAKL_ACTION:
                    if (msg.arg1 == 0) {
                        // Clearing isTalking ends the pump loop in writeDateTOFile, which then
                        // releases the recorder.
                        isTalking = false;
                    }
                    break;
                // Capture result: on success the overlay hides so the new thumbnail is visible,
                // and the snapshot path is composed from the bean's directory and file name.
                case CAPTRUE_ACTION:
                    if (msg.arg1 == 0) {
                        control_layout.setVisibility(View.GONE);
                        hideHorTitle();
                        File file = new File(device.capturePath + device.ImageName);
                        if (file.exists()) {
                            thumbType = THUMB_TYPE_IMAGE;
                            thumbBt = MinovexIpcUtil.getImageThumbnail(device.capturePath + device.ImageName);
                            thumbnail_img.setVisibility(View.VISIBLE);
                            thumbnail_img.setImageBitmap(thumbBt);
                            thumbnail_img.startAnimation(scaleAnimation);
                        }

                    }
                    // The capture buttons are re-enabled whatever the result, undoing capture(),
                    // which disabled them to prevent overlapping snapshots.
                    LinearLayout captrue = (LinearLayout) viewPager.findViewWithTag(getResources().getString(R.string.captrue));
                    if (captrue != null) {
                        captrue.setClickable(true);
                    }
                    hor_captrue_icon.setClickable(true);
                    break;
                // record() has already toggled isRecording before the request; this reply only
                // sets it true on success and leaves it as is on failure.
                case START_RECORD_ACTION:
                    if (msg.arg1 == 0) {
                        isRecording = true;
                    }

                    break;
                // On a successful stop, a thumbnail of the recorded file is shown with the same
                // zoom-then-fade animation used for snapshots.
                case STOP_RECORD_ACTION:
                    if (msg.arg1 == 0) {
                        File video = new File(device.excitingRecordPath + device.recordName);
                        if (video.exists()) {
                            File newFile = new File(device.excitingRecordPath + device.recordName);
                            if (video.renameTo(newFile)) {
                                thumbType = THUMB_TYPE_VIDEO;
                                thumbBt = MinovexIpcUtil.getVideoThumbnail(device.excitingRecordPath + device.recordName);
                                thumbnail_img.setVisibility(View.VISIBLE);
                                thumbnail_img.setImageBitmap(thumbBt);
                                thumbnail_img.startAnimation(scaleAnimation);
                            }

                        }

                    }
                    break;
                // The four auto-rotate replies keep DeviceUtils.up_down and left_right in step
                // with the icons, and the click handlers read those flags to choose the start or
                // stop command.
                case PTZ_UP_DOWN_ON_ACTION:
                    if (msg.arg1 == 0) {
                        DeviceUtils.up_down = true;
                        hor_up_down.setImageResource(R.drawable.hor_up_down_on_selector);
                        up_down_icon.setImageResource(R.drawable.up_downing_selector);
                    }

                    break;
                case PTZ_UP_DOWN_OFF_ACTION:
                    if (msg.arg1 == 0) {
                        DeviceUtils.up_down = false;
                        hor_up_down.setImageResource(R.drawable.hor_up_down_off_selector);
                        up_down_icon.setImageResource(R.drawable.up_down_selector);
                    }
                    break;
                case PTZ_LEFT_RIGHT_ON_ACTION:
                    if (msg.arg1 == 0) {
                        DeviceUtils.left_right = true;
                        hor_left_right.setImageResource(R.drawable.hor_left_right_on_selector);
                        left_right_icon.setImageResource(R.drawable.left_righting_selector);
                    }
                    break;
                case PTZ_LEFT_RIGHT_OFF_ACTION:
                    if (msg.arg1 == 0) {
                        DeviceUtils.left_right = false;
                        hor_left_right.setImageResource(R.drawable.hor_left_right_off_selector);
                        left_right_icon.setImageResource(R.drawable.left_right_selector);
                    }
                    break;
                // arg1 carries TimerThread's running second count; for example 3725 becomes
                // 01:02:05 in both timer labels.
                case RECORD_TIMER:
                    String time = changeTime(msg.arg1);
                    record_timer.setText(time);
                    hor_record_timer.setText(time);

                    // 计时超过1秒后恢复录像按钮可点击
                    if (recordTime > 1) {
                        LinearLayout record = (LinearLayout) viewPager.findViewWithTag(getResources().getString(R.string.record));
                        if (record != null) {
                            record.setClickable(true);
                        }
                        hor_record_icon.setClickable(true);
                    }
                    break;
                // Confirms a quality change made through openStream with isChangeRate: controls
                // are re-enabled, the type is stored for later reopens and both labels updated;
                // types 0, 1 and 2 are HD, SD and SM.
                case HD_ACTION:
                    shieldViews(true);
                    device.streamType = 0;
                    hor_stream_type.setText(R.string.HD);
                    stream_type.setText(R.string.HD);
                    break;
                case SD_ACTION:
                    shieldViews(true);
                    device.streamType = 1;
                    hor_stream_type.setText(R.string.SD);
                    stream_type.setText(R.string.SD);
                    break;
                case SM_ACTION:
                    shieldViews(true);
                    device.streamType = 2;
                    hor_stream_type.setText(R.string.SM);
                    stream_type.setText(R.string.SM);
                    break;
                // A device state change is handled by re-sending it as a failed channel open.
                case DEVICE_STATE_CHANGE_ACTION:
                    handler.sendEmptyMessage(OPEN_CHENNEL_FAILD_ACTION);
                    break;
                // Sent by the native callback on the first frame of a stream; removes the spinner
                // and failure prompt and re-enables the controls.
                case HIDE_PROGRESS_ACTION:
                    ESLog.i(" HIDE_PROGRESS_ACTION ");
                    progress_layout.setVisibility(View.GONE);
                    video_playfail_view.setVisibility(View.GONE);
                    shieldViews(true);
                    break;
                // Repaints the rotate icons from the shared flags without changing the flags.
                case GET_PTZ_STATE_ACTION:
                    if (DeviceUtils.up_down) {
                        hor_up_down.setImageResource(R.drawable.hor_up_down_on_selector);
                        up_down_icon.setImageResource(R.drawable.up_downing_selector);
                    } else {
                        hor_up_down.setImageResource(R.drawable.hor_up_down_off_selector);
                        up_down_icon.setImageResource(R.drawable.up_down_selector);
                    }
                    if (DeviceUtils.left_right) {
                        hor_left_right.setImageResource(R.drawable.hor_left_right_on_selector);
                        left_right_icon.setImageResource(R.drawable.left_righting_selector);
                    } else {
                        hor_left_right.setImageResource(R.drawable.hor_left_right_off_selector);
                        left_right_icon.setImageResource(R.drawable.left_right_selector);
                    }
                    break;
                // Repaints the speaker icons from DeviceUtils.soundOff on success; unlike
                // SOUND_OFF_ACTION below, a failure is silent.
                case GET_MUTE_STATE_ACTION:
                    if (msg.arg1 == 0) {
                        if (DeviceUtils.soundOff) {
                            sound_off_icon.setImageResource(R.drawable.hor_sound_off);
                            hor_sound_off.setImageResource(R.drawable.hor_sound_off);
                        } else {
                            sound_off_icon.setImageResource(R.drawable.hor_sound_on);
                            hor_sound_off.setImageResource(R.drawable.hor_sound_on);
                        }
                    }
                    break;
                case HIDE_HOR_TITLE:
                    hideHorTitle();
                    break;
                case SOUND_OFF_ACTION:
                    if (msg.arg1 == 0) {
                        if (DeviceUtils.soundOff) {
                            sound_off_icon.setImageResource(R.drawable.hor_sound_off);
                            hor_sound_off.setImageResource(R.drawable.hor_sound_off);
                        } else {
                            sound_off_icon.setImageResource(R.drawable.hor_sound_on);
                            hor_sound_off.setImageResource(R.drawable.hor_sound_on);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
                    }

                    break;
                // A successful PTZ stop clears both auto-rotate flags and resets their icons.
                case DEVICE_PTZ_STOP_ACTION:
                    if (msg.arg1 == 0) {
                        DeviceUtils.left_right = false;
                        hor_left_right.setImageResource(R.drawable.hor_left_right_off_selector);
                        left_right_icon.setImageResource(R.drawable.left_right_selector);
                        DeviceUtils.up_down = false;
                        hor_up_down.setImageResource(R.drawable.hor_up_down_off_selector);
                        up_down_icon.setImageResource(R.drawable.up_down_selector);
                    }

                    break;
                // Entering playback: hideReplayIcons removes the talk, PTZ and live pages, and the
                // pager and label highlight return to page 0.
                case REPLAY_RECORD_ACTION:
                    video_playfail_view.setVisibility(View.GONE);
                    hideReplayIcons();
                    adapter.notifyDataSetChanged();
                    setPointChecked(0);
                    viewPager.setCurrentItem(0);
                    break;
                // Back to live: the labels and pages are rebuilt from scratch and then pruned
                // again by the capability checks; buildImageView refills and returns the same list
                // object, so the adapter keeps pointing at it.
                case REPLAY_RECORD_OVER_ACTION:
                    video_playfail_view.setVisibility(View.GONE);
                    opt_layout.setVisibility(View.VISIBLE);
                    sound_off.setVisibility(View.VISIBLE);
                    hor_sound_off.setVisibility(View.VISIBLE);
                    stream_type.setVisibility(View.VISIBLE);
                    hor_stream_type.setVisibility(View.VISIBLE);

                    initFunctionTextLayout();
                    function_imgs.clear();
                    function_imgs = buildImageView();
                    //判断功能
                    initPTZView();
                    initTalkView();

                    adapter.notifyDataSetChanged();
                    setViewPagerFootClick();
                    setPointChecked(0);
                    viewPager.setCurrentItem(0);
                    break;
                // arg2 is the number of 184-byte records in obj; parsing runs on the playback
                // executor.
                case GET_ALARM_MEDIA_INFOS:
                    byte[] data = (byte[]) msg.obj;
                    int infos = msg.arg2;
                    getMediaInfoByDay(curDateM, data, infos, true);
                    break;
                case OPEN_CHENNEL_FAILD_ACTION:
                    progress_layout.setVisibility(View.GONE);
                    video_playfail_view.displayPromptView(0);
                    video_playfail_view.setVisibility(View.VISIBLE);
                    // 继续执行定时视频的处理
                case GET_TIMER_MEDIA_INFOS:
                    byte[] data1 = (byte[]) msg.obj;
                    int infos1 = msg.arg2;
                    getMediaInfoByDay(curDateM, data1, infos1, false);
                    break;
                // Capability result: PTZ and talk pages are removed when the device lacks them,
                // then the label highlight, label click targets and pager refresh.
                case 30583:// 获取能力级结果
                    ESLog.e("云台===" + currentDevice.hasPTZAbility());
                    ESLog.e("对讲===" + DeviceUtils.hasTalkAbility);
                    initPTZView();
                    initTalkView();
                    setPointChecked(0);
                    setViewPagerFootClick();
                    adapter.notifyDataSetChanged();
                    break;
                // Requests capabilities again using the stored device type and 2 as the last
                // argument, where initAblility passes 1.
                case 26214:
                    DeviceUtils.getInstance().getAbility(handler, BaseActivity.deviceType, 2);
                    break;
            }
        }
    };

    /**
     * May be called off the main thread, so UI work is posted to the handler; events for other
     * devices or the other connection mode are ignored, and states 256 and 257 are not logged.
     */
    @Override
    public void DeviceManagerStateCallback(final String deviceName, final boolean remote, final int state) {
        if (!deviceName.equals(BaseActivity.deviceName) || remote != DeviceManager.getInstance().remote) {
            return;
        }
        if (state != 256 && state != 257) {
            Log.e("DeviceShow", "----- DeviceManagerStateCallback[" + deviceName + "][" + state + "] -----");
        }

        // In state 6 the screen falls back to the failure prompt: PTZ stops, a running recording
        // is toggled off, capture and record are blocked, and prompt variant 5 is shown if a
        // device handle still exists, otherwise 4.
        if (state == 6) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    shieldViews(false);
                    device.control(handler, 0);
                    if (isRecording) {
                        record();
                    }
                    isCanRecord = false;
                    isCanCapture = false;

                    progress_layout.setVisibility(View.GONE);
                    int type = 4;
                    int device_hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
                    if (device_hSock > 0) {
                        type = 5;
                    }
                    video_playfail_view.displayPromptView(type);
                    video_playfail_view.setVisibility(View.VISIBLE);
                }
            });
        } else if (state == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
                    video_playfail_view.setVisibility(View.GONE);
                    openStream(BaseActivity.hSock, device.streamType, false);
                }
            });
        } else if (state == 3) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    video_playfail_view.displayPromptView(6);
                    video_playfail_view.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void DeviceManagerListChangeCallback() {
    }

    // 点击重新播放按钮
    @Override
    public void retryVideoPlay() {
        // Resetting the counter gives the open loop three fresh attempts; after a failed open it
        // is left at 3, and openStream's loop would not run at all.
        openChanelCount = 0;
        progress_layout.setVisibility(View.VISIBLE);
        video_playfail_view.setVisibility(View.GONE);
        openStream(BaseActivity.hSock, device.streamType, false);
    }

    // 点击打开wifi按钮
    @Override
    public void switchWifi() {
        // No branch in onActivityResult handles request code 0; on return, onResume reopens the
        // stream unless it is still marked as showing.
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: buildImageView fills functionIcons and function_imgs before initView
        // builds the adapter and label row from them, and initClick needs the views that initView
        // looks up.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.device_show_layout);
        BaseActivity.hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
        // Shutter sound for capture(), with up to 10 simultaneous streams on the system audio
        // stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundId = soundPool.load(this, R.raw.pic, 0);
        MainActivity.setTranslucentStatus(this);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        m_screen_Width = outMetrics.widthPixels;
        m_screen_height = outMetrics.heightPixels;
        currentDevice = DeviceFactory.getDeviceObject(BaseActivity.deviceType);
        device = new IpcBean();
        screenOrientationListener = new ScreenOrientationListener(DeviceShowActivity.this);

        // The cached pool runs stream-open loops; the single-thread scheduler serialises replay
        // starts and media parsing.
        executorService = Executors.newCachedThreadPool();
        playbackService = Executors.newScheduledThreadPool(1);
        curDate = getCurDate();
        curDateM = getCurDateM();
        initAnimation();// 初始化动画
        buildImageView();
        initView();
        initClick();

        // Both threads loop until onDestroy interrupts them. One hides the overlay after idle
        // time, the other drives the recording timer.
        showHorTitleThread = new ShowHorTitleThread();
        showHorTitleThread.start();
        timerThread = new TimerThread();
        timerThread.start();
        ESLog.e("DeviceShowActivity,onCreate");
        // The portrait video area is sized 16:9 from the screen width, so a 1080 px wide screen
        // gives 607 px height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.height = m_screen_Width * 9 / 16;
        surfaceView.setLayoutParams(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ESLog.e("------DeviceShowActivity--------onStart--------------- ");
    }

    /**
     * Media dates are compared with this by string equality, so both sides must use the same
     * yyyy-MM-dd form.
     */
    public String getCurDate() {
        Calendar c = Calendar.getInstance();

        return dateTimeFormat.format(c.getTimeInMillis());
    }

    public long getCurDateM() {
        return System.currentTimeMillis();
    }

    /**
     * Strips live-only functions for playback: talk, PTZ and live pages leave function_imgs by tag
     * and their labels leave the text row, then the adapter and the index-based label click
     * targets refresh.
     */
    private void hideReplayIcons() {
        hide(); // 隐藏其他相关view
        opt_layout.setVisibility(View.GONE);
        hor_talk_icon.setVisibility(View.GONE);
        hor_ptz_layout.setVisibility(View.GONE);
        hor_left_right_icon.setVisibility(View.GONE);
        hor_up_down_icon.setVisibility(View.GONE);

        sound_off.setVisibility(View.INVISIBLE);
        hor_sound_off.setVisibility(View.GONE);
        stream_type.setVisibility(View.INVISIBLE);
        hor_stream_type.setVisibility(View.GONE);

        LinearLayout ptz = (LinearLayout) viewPager.findViewWithTag(getResources().getString(R.string.ptz));
        if (ptz != null) {
            function_imgs.remove(ptz);
        }
        View view = function_text_layout.findViewWithTag(getResources().getString(R.string.ptz));
        if (view != null) {
            function_text_layout.removeView(view);
        }
        LinearLayout talk = (LinearLayout) viewPager.findViewWithTag(getResources().getString(R.string.talk));
        if (talk != null) {
            function_imgs.remove(talk);
        }
        function_text_layout.removeView(function_text_layout.findViewWithTag(getResources().getString(R.string.talk)));

        LinearLayout live = (LinearLayout) viewPager.findViewWithTag(getResources().getString(R.string.live_text));
        if (live != null) {
            function_imgs.remove(live);
        }
        function_text_layout.removeView(function_text_layout.findViewWithTag(getResources().getString(R.string.live_text)));
        adapter.notifyDataSetChanged();
        setViewPagerFootClick();

    }

    /**
     * Type 3 devices get three functions, others also get PTZ. Each page is a centered
     * LinearLayout holding one icon and tagged with its label text, which is how shieldViews, the
     * capability checks and the page click handler find it. functionTextList is appended to rather
     * than cleared, and initFunctionTextLayout reads only its first functionIcons.length entries.
     */
    private List<LinearLayout> buildImageView() {

        if (BaseActivity.deviceType == 3) {
            functionIcons = new int[]{R.drawable.touch_talk_enable, R.drawable.capture_enable, R.drawable.record_icon};
            functionText = new int[]{R.string.talk, R.string.captrue, R.string.record};
        } else {
            functionIcons = new int[]{R.drawable.touch_talk_enable, R.drawable.capture_enable, R.drawable.record_icon, R.drawable.ptz_enable};
            functionText = new int[]{R.string.talk, R.string.captrue, R.string.record, R.string.ptz};
        }

        for (int i = 0; i < functionIcons.length; i++) {
            functionTextList.add(getResources().getString(functionText[i]));
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            layout.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(this);
            icon.setScaleType(ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            Log.i("width--height", "width = " + params.width + "---height = " + params.height);
            icon.setLayoutParams(imgLp);
            icon.setImageResource(functionIcons[i]);
            layout.addView(icon);
            layout.setTag(functionTextList.get(i));
            function_imgs.add(layout);
        }
        return function_imgs;
    }

    /**
     * After a decode failure: re-registers the surface callbacks, releases the codec so the next
     * frame builds one again, and shows the spinner.
     */
    private void reDecode() {
        setupView();
        if (mMediaDecoder != null) {
            mMediaDecoder.release();
            mMediaDecoder = null;
        }
        progress_layout.setVisibility(View.VISIBLE);
    }

    private void initAnimation() {

        // 动作Y轴移动，滑动动画
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        // mShowAction slides a panel up from its own height over 500 ms; when done, the arrows
        // point down and the function pager hides behind the panel.
        mShowAction.setDuration(500);
        mShowAction.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ptz_arrow_icon.setImageResource(R.drawable.down_arrow);
                talk_arrow_icon.setImageResource(R.drawable.down_arrow);
                viewPager.setVisibility(View.GONE);
            }
        });

        // 动作Y轴移动，滑动动画
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        mHiddenAction.setDuration(500);
        // mHiddenAction slides the panel back down; the pager is made visible at its start so it
        // is already shown as the panel leaves.
        mHiddenAction.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ptz_arrow_icon.setImageResource(R.drawable.up_arrow);
                talk_arrow_icon.setImageResource(R.drawable.up_arrow);
                viewPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        // Thumbnail feedback: a 500 ms shrink from 3x to normal size anchored at the view's
        // bottom-left, then a fade from opaque to clear lasting 3 s after a 3 s hold, after which
        // the image is hidden and its bitmap dropped.
        scaleAnimation = new ScaleAnimation(3f, 1.0f, 3f, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                thumbnail_img.startAnimation(alphaAnimation);
            }
        });

        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setStartOffset(3000);
        alphaAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                thumbnail_img.setVisibility(View.GONE);
                thumbnail_img.setImageBitmap(null);
            }
        });
    }

    /**
     * Looks up every view, sets the title, sizes the thumbnail, starts the recording-dot blink,
     * and builds the pager adapter and label row over function_imgs.
     */
    private void initView() {

        video_playfail_view = (VideoPlayFailPromptView) findViewById(R.id.video_playfail_view);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        title_text = (TextView) findViewById(R.id.title_text);
        hor_title_text = (TextView) findViewById(R.id.hor_title_text);
        // 本地名称
        title = DeviceManager.getInstance().getDeviceNick(BaseActivity.deviceName, BaseActivity.deviceType, true);
        // Falls back to the full device ID when no local nickname is stored or it is empty.
        if (title == null || title.length() <= 0) {
            title = DeviceUtils.getFullDeviceID(BaseActivity.deviceName);
        }
        title_text.setText(title);
        hor_title_text.setText(title);
        // 字体加粗显示
        TextPaint tp = title_text.getPaint();
        tp.setFakeBoldText(true); // 设置加粗
        weekPicker = (WeekDayView) findViewById(R.id.weekPicker);
        monthPicker = (MonthDateView) findViewById(R.id.monthPicker);

        record_timer = (TextView) findViewById(R.id.record_timer);
        hor_record_timer = (TextView) findViewById(R.id.hor_record_timer);

        screen_change = (RelativeLayout) findViewById(R.id.screen_change);
        hor_screen_change = (RelativeLayout) findViewById(R.id.hor_screen_change);

        back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        sound_off = (RelativeLayout) findViewById(R.id.sound_off);
        hor_sound_off = (ImageView) findViewById(R.id.hor_sound_off_icon);
        sound_off_icon = (ImageView) findViewById(R.id.sound_off_icon);
        hor_screen_change_icon = (ImageView) findViewById(R.id.hor_screen_change_icon);
        touch_talk_layout = (RelativeLayout) findViewById(R.id.touch_talk_layout);
        ptz_layout = (RelativeLayout) findViewById(R.id.ptz_layout);


        ptz_arrow_layout = (RelativeLayout) findViewById(R.id.ptz_arrow_layout);
        talk_arrow_layout = (RelativeLayout) findViewById(R.id.talk_arrow_layout);
        ptz_arrow_icon = (ImageView) findViewById(R.id.ptz_arrow_icon);
        talk_arrow_icon = (ImageView) findViewById(R.id.talk_arrow_icon);

        control_layout = (LinearLayout) findViewById(R.id.control_layout);
        hor_screen_title = (RelativeLayout) findViewById(R.id.hor_screen_title);
        hor_screen_bottom = (RelativeLayout) findViewById(R.id.hor_screen_bottom);
        hor_talk_icon = (ImageView) findViewById(R.id.hor_talk_icon);
        hor_captrue_icon = (ImageView) findViewById(R.id.hor_captrue_icon);
        hor_record_icon = (ImageView) findViewById(R.id.hor_record_icon);
        hor_up_down_icon = (RelativeLayout) findViewById(R.id.hor_ptz_up_down);
        hor_left_right_icon = (RelativeLayout) findViewById(R.id.hor_ptz_left_right);
        hor_back_layout = (RelativeLayout) findViewById(R.id.hor_back_layout);
        record_time_layout = (LinearLayout) findViewById(R.id.record_time_layout);
        hor_record_time_layout = (LinearLayout) findViewById(R.id.hor_record_time_layout);
        layout_date_picker = (LinearLayout) findViewById(R.id.layout_date_picker);
        hor_touch_talk_layout = (LinearLayout) findViewById(R.id.hor_touch_talk_layout);
        hor_ptz_layout = (RelativeLayout) findViewById(R.id.hor_ptz_layout);
        stream_type = (TextView) findViewById(R.id.stream_type);
        hor_stream_type = (TextView) findViewById(R.id.hor_stream_type);

        thumbnail_img = (ImageView) findViewById(R.id.thumbnail_img);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnail_img.getLayoutParams();
        // A third of screen width at 16:9, so 1080 px gives a 360 x 202 px thumbnail.
        params.width = m_screen_Width / 3;
        params.height = params.width * 9 / 16;
        params.setMargins(0, 0, 0, 0);
        thumbnail_img.setLayoutParams(params);

        record_point = (ImageView) findViewById(R.id.record_point);
        hor_record_point = (ImageView) findViewById(R.id.hor_record_point);
        // The record dots must use AnimationDrawable images in the layout, or these casts throw
        // ClassCastException.
        point_anim = (AnimationDrawable) record_point.getDrawable();
        point_anim.start();
        hor_point_anim = (AnimationDrawable) hor_record_point.getDrawable();
        hor_point_anim.start();

        // 操作方向
        ptz_up_layout = (RelativeLayout) findViewById(R.id.ptz_up_layout);
        ptz_down_layout = (RelativeLayout) findViewById(R.id.ptz_down_layout);
        ptz_left_layout = (RelativeLayout) findViewById(R.id.ptz_left_layout);
        ptz_right_layout = (RelativeLayout) findViewById(R.id.ptz_right_layout);

        hor_ptz_up_layout = (RelativeLayout) findViewById(R.id.hor_ptz_up_layout);
        hor_ptz_down_layout = (RelativeLayout) findViewById(R.id.hor_ptz_down_layout);
        hor_ptz_left_layout = (RelativeLayout) findViewById(R.id.hor_ptz_left_layout);
        hor_ptz_right_layout = (RelativeLayout) findViewById(R.id.hor_ptz_right_layout);

        hor_ptz_up_icon = (ImageView) findViewById(R.id.hor_ptz_up_icon);
        hor_ptz_down_icon = (ImageView) findViewById(R.id.hor_ptz_down_icon);
        hor_ptz_left_icon = (ImageView) findViewById(R.id.hor_ptz_left_icon);
        hor_ptz_right_icon = (ImageView) findViewById(R.id.hor_ptz_right_icon);
        //旋转
        hor_left_right = (ImageView) findViewById(R.id.hor_left_right);
        hor_up_down = (ImageView) findViewById(R.id.hor_up_down);
        touch_talk_icon = (ImageView) findViewById(R.id.touch_talk_icon);
        hor_touch_talk_icon = (ImageView) findViewById(R.id.hor_touch_talk_icon);
        left_right_layout = (RelativeLayout) findViewById(R.id.left_right_layout);
        up_down_layout = (RelativeLayout) findViewById(R.id.up_down_layout);
        ptz_up = (ImageView) findViewById(R.id.ptz_up);
        ptz_down = (ImageView) findViewById(R.id.ptz_down);
        ptz_left = (ImageView) findViewById(R.id.ptz_left);
        ptz_right = (ImageView) findViewById(R.id.ptz_right);
        left_right_icon = (ImageView) findViewById(R.id.left_right_icon);
        up_down_icon = (ImageView) findViewById(R.id.up_down_icon);

        progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
        function_text_layout = (LinearLayout) findViewById(R.id.function_text_layout);

        btn_share = (ImageView) findViewById(R.id.btn_share);

        time_control = (TuneWheel) findViewById(R.id.time_control);
        btn_last_month = (ImageView) findViewById(R.id.btn_last_month);
        btn_next_month = (ImageView) findViewById(R.id.btn_next_month);
        btn_last_day = (ImageView) findViewById(R.id.timepicker_date_before);
        btn_next_day = (ImageView) findViewById(R.id.timepicker_date_after);
        timepicker_back = (ImageView) findViewById(R.id.timepicker_back);
        date_text = (TextView) findViewById(R.id.date_text);
        date_text_1 = (TextView) findViewById(R.id.timepicker_curDate_text);
        opt_layout = (LinearLayout) findViewById(R.id.opt_layout);
        close_talk_img = (ImageView) findViewById(R.id.close_talk_img);
        close_ptz_img = (ImageView) findViewById(R.id.close_ptz_img);
        device_media_img = (ImageView) findViewById(R.id.device_media_img);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter keeps this list reference, so later changes must mutate function_imgs in
        // place rather than swap in another list.
        adapter = new ViewPagerAdapter(this, function_imgs);
        viewPager.setAdapter(adapter);
        device_setting_layout = (RelativeLayout) findViewById(R.id.device_setting_layout);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        initFunctionTextLayout();
        setViewPagerFootClick();
        setPointChecked(0);
        date_text.setText(curDate);
        date_text_1.setText(curDate);

        time_control.setRectMiddleTime(Calendar.getInstance());// 设置中间游标位置
        back_today_tv = (TextView) findViewById(R.id.back_to_today);
    }

    /**
     * Binds label i of the text row to page i for up to five labels; bindings are by child index,
     * so this must rerun after labels are removed or a label would keep opening its old page
     * number.
     */
    public void setViewPagerFootClick() {
        TextView liveTV = (TextView) function_text_layout.getChildAt(0);
        if (liveTV != null) {
            liveTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPointChecked(0);
                    viewPager.setCurrentItem(0);
                }
            });
        }

        TextView talkTV = (TextView) function_text_layout.getChildAt(1);
        if (talkTV != null) {
            talkTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPointChecked(1);
                    viewPager.setCurrentItem(1);
                }
            });
        }
        TextView catrueTV = (TextView) function_text_layout.getChildAt(2);
        if (catrueTV != null) {
            catrueTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPointChecked(2);
                    viewPager.setCurrentItem(2);
                }
            });
        }

        TextView recordTV = (TextView) function_text_layout.getChildAt(3);
        if (recordTV != null) {
            recordTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPointChecked(3);
                    viewPager.setCurrentItem(3);

                }
            });
        }
        TextView ptzTV = (TextView) function_text_layout.getChildAt(4);
        if (ptzTV != null) {
            ptzTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPointChecked(4);
                    viewPager.setCurrentItem(4);
                }
            });
        }
    }

    /**
     * Ends whichever source is active, playback taking precedence, then zeroes the replay
     * countdown, frame counter and retry counter so the next open starts clean.
     */
    private void closeCurCode() {
        if (isRecordPlay) {
            MinovexLib.GetInstance().MinoVexRecordStop(BaseActivity.hSock);
            isRecordPlay = false;
        } else if (isShowStream) {
            MinovexLib.GetInstance().MinoVexCloseChannel(BaseActivity.hSock);
            isShowStream = false;
        }
        recordSeconds = 0;
        streamCount = 0;
        openChanelCount = 0;
    }

    // 实时或回放
    private void deteChangeOpt() {
        // Posted, so it runs after the current click finishes. The selected day is compared with
        // today: today switches back to live and reloads today's clips from allMediaList, while
        // any other day just loads that day's clips and asks the wheel to check its cursor
        // position.
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeCurCode();
                String dateTime2 = dateTimeFormat.format(curDateM);
                if (dateTime2.equals(getCurDate())) {
                    openStream(BaseActivity.hSock, device.streamType, false);

                    Message message = Message.obtain();
                    message.what = REPLAY_RECORD_OVER_ACTION;
                    handler.sendMessage(message);
                    getMediaInfoByDay(curDateM, true);
                } else {
                    getMediaInfoByDay(curDateM, false);
                }
            }
        });
    }

    /**
     * Builds curDateM from the month picker's selected year, month and day while keeping the
     * current time of day, and shows it in both date labels.
     */
    private void setDateText() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, monthPicker.getmSelYear());
        c.set(Calendar.MONTH, monthPicker.getmSelMonth());
        c.set(Calendar.DAY_OF_MONTH, monthPicker.getmSelDay());

        curDateM = c.getTimeInMillis();

        date_text.setText(dateTimeFormat.format(curDateM));
        date_text_1.setText(dateTimeFormat.format(curDateM));

        ESLog.e("date_text:" + date_text.getText() + " date_text_1" + date_text_1.getText() + "curDateM:" + curDateM);
    }

    private void initClick() {
        device_setting_layout.setOnClickListener(this);
        screen_change.setOnClickListener(this);
        hor_screen_change.setOnClickListener(this);
        back_layout.setOnClickListener(this);
        sound_off.setOnClickListener(this);
        hor_sound_off.setOnClickListener(this);
        ptz_arrow_layout.setOnClickListener(this);
        talk_arrow_layout.setOnClickListener(this);
        hor_talk_icon.setOnClickListener(this);
        hor_captrue_icon.setOnClickListener(this);
        hor_record_icon.setOnClickListener(this);
        hor_up_down_icon.setOnClickListener(this);
        hor_left_right_icon.setOnClickListener(this);
        hor_back_layout.setOnClickListener(this);
        stream_type.setOnClickListener(this);
        hor_stream_type.setOnClickListener(this);

        // Panels, direction pads and talk buttons use the touch listener so press and release can
        // send separate start and stop commands.
        touch_talk_layout.setOnTouchListener(touch);
        ptz_layout.setOnTouchListener(touch);

        ptz_up_layout.setOnTouchListener(touch);
        ptz_down_layout.setOnTouchListener(touch);
        ptz_left_layout.setOnTouchListener(touch);
        ptz_right_layout.setOnTouchListener(touch);

        hor_ptz_up_layout.setOnTouchListener(touch);
        hor_ptz_down_layout.setOnTouchListener(touch);
        hor_ptz_left_layout.setOnTouchListener(touch);
        hor_ptz_right_layout.setOnTouchListener(touch);

        touch_talk_icon.setOnTouchListener(touch);
        hor_touch_talk_icon.setOnTouchListener(touch);

        left_right_layout.setOnClickListener(this);
        up_down_layout.setOnClickListener(this);
        touch_talk_icon.setOnClickListener(this);
        thumbnail_img.setOnClickListener(this);

        btn_share.setOnClickListener(this);
        btn_last_month.setOnClickListener(this);
        btn_next_month.setOnClickListener(this);
        btn_last_day.setOnClickListener(this);
        btn_next_day.setOnClickListener(this);
        timepicker_back.setOnClickListener(this);
        close_talk_img.setOnClickListener(this);
        close_ptz_img.setOnClickListener(this);

        date_text.setOnClickListener(this);
        device_media_img.setOnClickListener(this);

        back_today_tv.setOnClickListener(this);
        monthPicker.setTodayToView();
        monthPicker.setDateClick(new MonthDateView.DateClick() {
            @Override
            public void onClickOnDate() {
                // Day 0 means the picker has no day selected; date changes are refused while
                // recording.
                if (monthPicker.getmSelDay() == 0) {
                    return;
                }
                if (isRecording) {
                    Toast.makeText(getApplicationContext(), R.string.recording_cannot_captrue, Toast.LENGTH_SHORT).show();
                    return;
                }
                setDateText();
                deteChangeOpt();
            }
        });

        // A scroll during live recording snaps the cursor back to now and is refused; during
        // recording of a replay it stops recording and returns to live. Otherwise the current
        // source closes, playback mode is shown, and the clip under the cursor starts at the
        // chosen second, or the no-video prompt appears.
        time_control.setMediaListener(new TuneWheel.OnScrollMediaListener() {
            @Override
            public void onScrollMedia(final VideoMedia videoMedia, final int second) {
                if (isRecording && isShowStream) {
                    time_control.setRectMiddleTime(Calendar.getInstance());
                    Toast.makeText(getApplicationContext(), R.string.recording_cannot_captrue, Toast.LENGTH_SHORT).show();
                    return;
                } else if (isRecording && isRecordPlay) {
                    record();
                    time_control.setRectMiddleTime(Calendar.getInstance());
                    closeCurCode();
                    openStream(BaseActivity.hSock, device.streamType, false);
                    return;
                }
                closeCurCode();
                Message message = new Message();
                message.what = REPLAY_RECORD_ACTION;
                handler.sendMessage(message);
                if (videoMedia != null) {
                    startReplay(BaseActivity.hSock, videoMedia, second);
                } else {
                    Message message2 = new Message();
                    message2.what = NO_VIDEO_ACTION;
                    handler.sendMessage(message2);
                }

            }
        });

        time_control.setValueChangeListener(new TuneWheel.OnValueChangeListener() {
            @Override
            public void onValueChange(String curTime) {
                // Scrolling past the present returns the wheel and picker to today and reopens the
                // live stream.
                if (isScrollOut(curTime)) {
                    ESLog.e("//超出了当前时间 curTime--->" + curTime);
                    date_text.setText(curDate); // 当前时间
                    monthPicker.setTodayToView();
                    time_control.setRectMiddleTime(Calendar.getInstance());
                    openStream(BaseActivity.hSock, device.streamType, false);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setPointChecked(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to four pages on each side attached, so all of at most five pages stay children
        // of the pager and findViewWithTag can reach them.
        viewPager.setOffscreenPageLimit(4);
    }

    // 检测是否超出当前时间
    public boolean isScrollOut(String curTime) {
        int year = monthPicker.getmSelYear();
        int month = monthPicker.getmSelMonth();
        int day = monthPicker.getmSelDay();
        // curTime must be H:M:S; other shapes throw from split indexing or parseInt. With today
        // selected, 23:10:00 checked at 22:00 returns true.
        int hour = Integer.parseInt(curTime.split(":")[0]);
        int minute = Integer.parseInt(curTime.split(":")[1]);
        int second = Integer.parseInt(curTime.split(":")[2]);
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, second);
        Calendar cur = Calendar.getInstance();

        return c.getTimeInMillis() > cur.getTimeInMillis();
    }

    /**
     * Debounced replay: each call records its time and schedules a check 1 s later, and only a
     * task that finds no newer call within 999 ms plays. With calls at 0 and 400 ms, the first
     * task at 1000 ms sees 600 ms elapsed and skips, and the second, at 1400 ms, plays. The start
     * offset is second times the clip's fps, and recordSeconds gets the clip's remaining length.
     */
    public void startReplay(final int hSock, final VideoMedia videoMedia, final int second) {
        this.lastPlayBackTime = System.currentTimeMillis();
        playbackService.schedule(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastPlayBackTime >= 999) {
                    int result = MinovexLib.GetInstance().MinoVexRecordPlay(hSock, videoMedia.path, second * videoMedia.Fps, MinovexLib.GetInstance().buffer_stream);
                    ESLog.e("startReplay----->" + videoMedia.path + "    fps ===" + second * videoMedia.Fps + " result " + result + "  videoMedia.getLen() " + videoMedia.getLen());
                    recordSeconds = videoMedia.len - second;
                    isRecordPlay = true;
                    isShowStream = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress_layout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, 1000 , TimeUnit.MILLISECONDS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Native frame and playback listeners are installed here, once a surface exists, because
        // both feed the decoder that renders to it.
        InitNativeCallback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Uses the holder field, which setupView set to surfaceView's holder before registering
        // this callback.
        mSurface = surfaceHolder.getSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mSurface != null) {
            mSurface.release();
        }
        // With mSurface null, record playback frames skip decoding until a new surface arrives.
        this.mSurface = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Layouts are switched in place; any orientation other than portrait is treated as
        // landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setOrientationPoitrait();
        } else {
            setOrientationLandscape();
        }
    }

    /**
     * Restores the windowed 16:9 video, the timeline and portrait bars; a running recording moves
     * its timer to the portrait bar, the thumbnail returns to a third of width with no margin, and
     * hide() closes any open panel or popup.
     */
    public void setOrientationPoitrait() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (surfaceView == null) {
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.height = m_screen_Width * 9 / 16;
        surfaceView.setLayoutParams(params);
        time_control.setVisibility(View.VISIBLE);
        hor_screen_bottom.setVisibility(View.GONE);
        hor_screen_title.setVisibility(View.GONE);
        hor_ptz_layout.setVisibility(View.GONE);
        title_layout.setVisibility(View.VISIBLE);
        control_layout.setVisibility(View.VISIBLE);
        if (isRecording) {
            hor_record_time_layout.setVisibility(View.GONE);
            record_time_layout.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams thumbnailparams = (RelativeLayout.LayoutParams) thumbnail_img.getLayoutParams();
        thumbnailparams.width = m_screen_Width / 3;
        thumbnailparams.height = thumbnailparams.width * 9 / 16;
        thumbnailparams.setMargins(0, 0, 0, 0);
        thumbnail_img.setLayoutParams(thumbnailparams);

        hide();
    }

    /**
     * Full screen with the video height set to the width measured in onCreate; hides timeline,
     * portrait bars, popup and date picker, shows the landscape bars, and hides PTZ and talk
     * controls again when the device lacks them.
     */
    public void setOrientationLandscape() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.height = m_screen_Width;
        time_control.setVisibility(View.GONE);
        if (surfaceView == null) {
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        }
        surfaceView.setLayoutParams(params);

        hor_screen_bottom.setVisibility(View.VISIBLE);
        hor_screen_title.setVisibility(View.VISIBLE);
        if (isShowStream) {
            hor_ptz_layout.setVisibility(View.VISIBLE);
        }

        title_layout.setVisibility(View.GONE);
        control_layout.setVisibility(View.GONE);

        if (popWnd != null && popWnd.isShowing()) {
            popWnd.dismiss();
        }

        layout_date_picker.setVisibility(View.GONE);

        if (isRecording) {
            hor_record_time_layout.setVisibility(View.VISIBLE);
            hor_record_icon.setImageResource(R.drawable.hor_record_icon_check);
            record_time_layout.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams thumbnailparams = (RelativeLayout.LayoutParams) thumbnail_img.getLayoutParams();
        // The landscape thumbnail is a third of the screen height measured in onCreate, at 16:9,
        // with a 50 dp bottom margin.
        thumbnailparams.width = m_screen_height / 3;
        thumbnailparams.height = thumbnailparams.width * 9 / 16;
        thumbnailparams.setMargins(0, 0, 0, MinovexIpcUtil.Dp2Px(this, 50));
        thumbnail_img.setLayoutParams(thumbnailparams);

        hide();

        if (!currentDevice.hasPTZAbility()) {
            hor_ptz_layout.setVisibility(View.GONE);
            hor_up_down_icon.setVisibility(View.INVISIBLE);
            hor_left_right_icon.setVisibility(View.INVISIBLE);
        }
        if (!DeviceUtils.hasTalkAbility) {
            hor_talk_icon.setVisibility(View.GONE);
        }
    }

    private void setupView() {
        // Removing the old registration first keeps surface callbacks from arriving twice after
        // repeated calls.
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }

        surfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchUpTime = System.currentTimeMillis() + 3600000L;
                        showHorTitle();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpTime = System.currentTimeMillis() + 5000;
                        break;
                }
                // Returning false lets the click listener still run after the overlay deadline is
                // updated.
                return false;
            }
        });

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.setOnClickListener(this);
        surfaceHolder.addCallback(this);
    }

    /**
     * Creates an AVC decoder with the fixed 1280x720 format, with bit rate, sample rate and
     * channel count set to 1; it is configured and started only when a valid surface exists.
     * Returns false only when creation or configuration throws, after logging.
     */
    private boolean setupDecoder(String mime, int width, int height) {
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 1);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        try {
            mMediaDecoder = MediaCodec.createDecoderByType(mime);
            if (mSurface != null) {
                if (mSurface.isValid()) {
                    mMediaDecoder.configure(format, mSurface, null, 0);
                    mMediaDecoder.start();
                }
            }
            return true;
        } catch (Exception e) {
            ESLog.e("MediaCodec == " + e.getMessage());
            return false;
        }
    }

    /**
     * Queues one encoded frame, waiting without limit (-1) for a free input buffer, then renders
     * every output buffer ready at that moment without waiting. Any throwable, for example
     * BufferOverflowException when a frame is larger than the input buffer, posts DECODE_FAILD.
     */
    private void offerDecoder(byte[] input, int length) {
        try {

            ByteBuffer[] inputBuffers = mMediaDecoder.getInputBuffers();
            int inputBufferIndex = mMediaDecoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                // The long cast applies before the multiply, so the product cannot overflow int;
                // at 10 fps each frame is 100,000 µs after the previous one.
                long presentationTimeUs = (long) (mFrameIndex++) * 1000000 / FRAME_RATE;
                inputBuffer.clear();
                inputBuffer.put(input, 0, length);
                mMediaDecoder.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0);
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputBufferIndex = mMediaDecoder.dequeueOutputBuffer(info, 0);
            // releaseOutputBuffer with true renders the frame to the surface; negative results
            // such as format-changed or try-again codes end the loop.
            while (outputBufferIndex >= 0) {
                mMediaDecoder.releaseOutputBuffer(outputBufferIndex, true);
                outputBufferIndex = mMediaDecoder.dequeueOutputBuffer(info, 0);
            }

        } catch (Throwable t) {
            t.printStackTrace();
            handler.sendEmptyMessage(DECODE_FAILD);
        }
    }

    private void startPlayH264File(byte[] stream, int length) {

        // Builds the decoder lazily on the first frame after a release; the frame is dropped if
        // creation fails.
        if (mMediaDecoder == null && !setupDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, FRAME_WIDTH, FRAME_HEIGHT)) {
            return;

        }
        readH264FromFile(stream, length);
    }

    private void readH264FromFile(byte[] stream, int length) {
        offerDecoder(stream, length);
    }

    /**
     * Failed open attempts for the current stream; openStream stops retrying at 3, and success,
     * retryVideoPlay and closeCurCode reset it.
     */
    public int openChanelCount = 0;
    /**
     * Toggled by record() before the device answers; date changes, timeline scrolls and the
     * thumbnail tap check it.
     */
    private boolean isRecording = false;
    private boolean isShowPtz = false;
    private boolean isShowTalk = false;

    /**
     * Disables controls and shows the spinner, then on the cached pool tries MinoVexOpenChannel up
     * to three times in total. On success, a quality change is confirmed via setStreamType;
     * otherwise the UI switches back to live, the wheel recentres, and a pending broadcast starts.
     * Three failures post OPEN_CHENNEL_FAILD_ACTION. Frames then arrive through the native
     * callback, not from this method.
     */
    public void openStream(final int hSock, final int streamType, final boolean isChangeRate) {
        shieldViews(false);
        streamCount = 0;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                while (openChanelCount < 3) {
                    int openChannel = lib.MinoVexOpenChannel(hSock, streamType, lib.buffer_stream);
                    ESLog.e("openChannel == " + openChannel + "hSock----->" + hSock);
                    isShowStream = true;
                    isRecordPlay = false;

                    if (openChannel == 0) {
                        if (isChangeRate) {
                            ESLog.e("设置分辨率");
                            setStreamType(streamType);
                        } else {
                            handler.sendEmptyMessage(REPLAY_RECORD_OVER_ACTION);
                            // time_control.post runs the recentre on the UI thread, since this
                            // loop runs on a worker.
                            time_control.post(new Runnable() {
                                @Override
                                public void run() {
                                    time_control.setRectMiddleTime(Calendar.getInstance());
                                    ESLog.e("设置时间" + Calendar.getInstance().getTime());
                                }
                            });
                            if (isLive && !isLiveChanleOpened) {
                                isLiveChanleOpened = true;
                                MinovexLib.GetInstance().MinoVexStartLive(hSock, RTMP_URL_KEY);
                            }
                            openChanelCount = 0;
                        }
                        break;
                    } else {
                        openChanelCount++;
                        if (openChanelCount == 3) {
                            handler.sendEmptyMessage(OPEN_CHENNEL_FAILD_ACTION);
                            break;
                        }
                    }
                }

                int n = lib.buffer_stream.remaining();
                byte[] b = new byte[n];
                ESLog.e("lib.m_VideoBuffer ==" + n);
            }
        });
    }

    private void InitNativeCallback() {
        // Live frames count toward streamCount, re-enable capture and record, and go to the
        // decoder on the callback's own thread; frames of type 2 also advance the timeline one
        // tick on the main thread, and when a replayed clip's seconds run out the next clip on the
        // timeline starts from second 0.
        lib.setStreamData(new MinovexLib.OnNativeStreamData() {
            @Override
            public void onStreamData(int hDevice, byte[] pDecData, int width, int height, int size, int frameType) {
                streamCount++;
                // Only the first frame after an open hides the spinner; streamCount is reset
                // before each open.
                if (streamCount == 1) {
                    Message message = new Message();
                    message.what = HIDE_PROGRESS_ACTION;
                    handler.sendMessage(message);
                }
                isCanCapture = true;
                isCanRecord = true;
                startPlayH264File(pDecData, size);

                if (frameType == 2) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            time_control.scroll();
                            recordSeconds--;
                            if (recordSeconds == 0 && isRecordPlay) {
                                MediaVideoRect videoRect = time_control.getNextVideoByTime();
                                if (videoRect != null) {
                                    time_control.setRectMiddleTime(videoRect.getVideoMedia().getStartTime());
                                    startReplay(BaseActivity.hSock, videoRect.getVideoMedia(), 0);
                                }
                            }
                        }
                    });
                }
            }
        });

        // Playback data is decoded only while a valid surface exists, creating the decoder first
        // if needed.
        MinovexLib.GetInstance().setOnRecordPlay(new MinovexLib.OnNativeRecordPlay() {
            @Override
            public void onNativeRecordPlay(int hSession, int recordLength, int dataLength, byte[] recordData, int recordDataLength) {
                if (mSurface != null && mSurface.isValid()) {
                    if (mMediaDecoder != null) {
                        offerDecoder(recordData, recordDataLength);
                    } else {
                        if (setupDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, FRAME_WIDTH, FRAME_HEIGHT)) {
                            offerDecoder(recordData, recordDataLength);
                        }
                    }
                }
            }
        });
    }

    /**
     * false shows the spinner and makes the pages, rotate button and timeline unclickable; true
     * hides the spinner and enables them. Both hide the failure prompt and reset the page icons to
     * their idle images, for example the record page back to record_icon.
     */
    public void shieldViews(boolean isEnable) {
        progress_layout.setVisibility(isEnable ? View.GONE : View.VISIBLE);
        video_playfail_view.setVisibility(View.GONE);
        LinearLayout talk = (LinearLayout) viewPager.findViewWithTag(getResources().getString(R.string.talk));
        LinearLayout captrue = (LinearLayout) viewPager.findViewWithTag(getResources().getString(R.string.captrue));
        LinearLayout record = (LinearLayout) viewPager.findViewWithTag(getResources().getString(R.string.record));
        LinearLayout moveView = (LinearLayout) viewPager.findViewWithTag(getResources().getString(R.string.ptz));
        LinearLayout livePt = (LinearLayout)  viewPager.findViewWithTag(R.string.live_text);
        if (talk != null) {
            talk.setClickable(isEnable);
            ImageView ivicon = (ImageView) talk.getChildAt(0);
            ivicon.setImageResource(R.drawable.touch_talk_icon_selector);
        }
        if (captrue != null) {
            captrue.setClickable(isEnable);
            ImageView ivicon = (ImageView) captrue.getChildAt(0);
            ivicon.setImageResource(R.drawable.captrue_icon_selector);
        }
        if (record != null) {
            record.setClickable(isEnable);
            ImageView ivicon = (ImageView) record.getChildAt(0);
            ivicon.setImageResource(R.drawable.record_icon);
        }
        if (moveView != null) {
            moveView.setClickable(isEnable);
            ImageView ivicon = (ImageView) moveView.getChildAt(0);
            ivicon.setImageResource(R.drawable.ptz_icon_selector);
        }

        if (livePt != null) {
            livePt.setClickable(isEnable);
            ImageView ivicon = (ImageView) livePt.getChildAt(0);
            ivicon.setImageResource(R.drawable.live_icon);
        }
        screen_change.setClickable(isEnable);
        adapter.notifyDataSetChanged();
        time_control.setEnabled(isEnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reclaims the device and prompt callbacks that onPause released, and refreshes the handle
        // in case it changed while paused.
        BaseActivity.hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
        DeviceManager.getInstance().deviceManagerCallback = this;
        video_playfail_view.videoPlayFailPromptViewCallback = this;
        // 获取是否开启屏幕自动旋转
        int screenFlag = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        autoRotateOn = (screenFlag == 1);
        if (autoRotateOn) {
            screenOrientationListener.startListener();
        }
        // A stream still marked open returns here, skipping the rebind, the media reload and the
        // permission report below.
        if (isShowStream) {
            ESLog.e("resume isShowStream true");
            return;
        }
        setupView();
        int deviceState = DeviceManager.getInstance().getDeviceState(deviceName, DeviceManager.getInstance().remote);
        // Device state 0 opens the stream; any other state shows prompt 5 if a handle exists,
        // otherwise 4.
        if (deviceState == 0) {
            openStream(BaseActivity.hSock, device.streamType, false);
        } else {
            video_playfail_view.setVisibility(View.VISIBLE);
            int DevPlayFaildStat = 4;
            int device_hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
            if (device_hSock > 0) {
                DevPlayFaildStat = 5;
            }
            video_playfail_view.displayPromptView(DevPlayFaildStat);
        }
        // Media is reloaded from the device on each full resume, so old entries are dropped first;
        // the lock is the same one the parsing task holds.
        synchronized (allMediaList) {
            allMediaList.clear();
        }
        mediaDateList.clear();
        time_control.removeAllVideo();

        initAblility();

        isAllGranted = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        if (ispermissions) {
            if (isAllGranted) {
                ESLog.showToast(DeviceShowActivity.this, getText(R.string.Open_successfully), 0);
            } else {
                ESLog.showToast(DeviceShowActivity.this, getText(R.string.NO_Open_successfully), 0);
            }
            ispermissions = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the callbacks stops state and retry events reaching a paused screen;
        // resetViewRotateScreen runs whether or not the listener was started.
        DeviceManager.getInstance().deviceManagerCallback = null;
        video_playfail_view.videoPlayFailPromptViewCallback = null;
        if (autoRotateOn) {
            screenOrientationListener.stopListener();
        }
        screenOrientationListener.resetViewRotateScreen();
    }

    /**
     * Asks the device for alarm and timer media lists, capabilities and mute state, with replies
     * arriving as the matching handler messages; labels show the stored quality, 0 HD, 1 SD, 2 SM,
     * and other values leave them unchanged.
     */
    private void initAblility() {
        device.getAlarmMediaInfos(handler, GET_ALARM_MEDIA_INFOS, 0);
        device.getTimerMediaInfos(handler, GET_TIMER_MEDIA_INFOS, 0);
        DeviceUtils.getInstance().getAbility(handler, device.getDeviceTypeInt(), 1); //获取设备能力级

        DeviceUtils.getInstance().getMuteState(handler, BaseActivity.hSock);

        int streamType = device.streamType;
        switch (streamType) {
            case 0:
                stream_type.setText(R.string.HD);
                hor_stream_type.setText(R.string.HD);
                break;
            case 1:
                stream_type.setText(R.string.SD);
                hor_stream_type.setText(R.string.SD);
                break;
            case 2:
                stream_type.setText(R.string.SM);
                hor_stream_type.setText(R.string.SM);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ESLog.e("------DeviceShowActivity--------stop--------------- ");
        // Stops PTZ movement, ends a running recording, frees the codec and closes the active
        // source; closeCurCode leaves isShowStream false, so the next onResume reopens the stream
        // instead of returning early.
        device.control(handler, 0);
        if (isRecording) {
            record();
        }
        if (mMediaDecoder != null) {
            mMediaDecoder.release();
            mMediaDecoder = null;
        }
        closeCurCode();
    }

    private void getMediaInfoByDay(long dateTime, final byte[] data, final int infos, final boolean isAlarm) {
        // A reply that comes after onDestroy finds the executor shut down and is dropped.
        if (playbackService.isShutdown()) {
            return;
        }
        // Parsing runs on the single playback thread, so alarm and timer replies are processed one
        // after another.
        playbackService.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<VideoMedia> list = new ArrayList<VideoMedia>();
                // 每条视频信息占184字节
                for (int i = 0; i < infos * 184; i += 184) {
                    // With infos of 3, slices start at bytes 0, 184 and 368, so data must hold at
                    // least infos * 184 bytes.
                    VideoMedia media = new VideoMedia(MinovexIpcUtil.subByte(data, i, 184), DeviceShowActivity.this);
                    synchronized (allMediaList) {
                        allMediaList.add(media);
                    }
                    // Only today's clips go onto the wheel now; other days are filtered later from
                    // allMediaList.
                    if (media.date.equals(getCurDate())) {
                        list.add(media);
                    }
                }
                if (allMediaList.size() > 0) {
                    // Day of month from characters 8 onward of yyyy-MM-dd, so 07 becomes 7; it is
                    // added on each reply once any media exists.
                    mediaDateList.add(Integer.parseInt(getCurDate().substring(8)));
                }
                ESLog.e("list: " + list.size() + " allMediaList: " + allMediaList.size() + " mediaDateList: " + mediaDateList.size());
                time_control.addVideoTime(list);
                // Both flags must be set before onClick opens the media library screen.
                if (isAlarm) {//alarm
                    device.isGetAlamRecordOver = true;
                } else {
                    device.isGetTimerRecordOver = true;
                }
            }
        });
    }

    public ArrayList<VideoMedia> getMediaInfoByDay(long dateTime, boolean isPlayNow) {//过滤日期作用,页面日期选择操作时被调用
        // Replaces the wheel's clips with allMediaList entries whose date string equals the
        // selected day; with isPlayNow false the wheel also checks for media at its cursor. The
        // filtered list is returned.
        time_control.removeAllVideo();

        Date date = new Date();
        date.setTime(dateTime);
        String dateTime2 = dateTimeFormat.format(date);
        ESLog.e("formatDate: " + dateTime2 + " dateTime2: " + dateTime2.substring(0, 7));

        ArrayList<VideoMedia> list = new ArrayList<VideoMedia>();
        synchronized (allMediaList) {
            for (VideoMedia media : allMediaList) {
                if (media.date.equals(dateTime2)) {
                    list.add(media);
                }
            }
        }
        ESLog.e("list.size: " + list.size());
        time_control.addVideoTime(list);
        if (!isPlayNow) {
            time_control.checkMediaOnPosition();
        }
        return list;
    }

    class ShowHorTitleThread extends Thread {
        @Override
        public void run() {
            // Polls once a second; after touchUpTime passes it posts HIDE_HOR_TITLE on every tick
            // until a touch pushes the deadline out, and the interrupt from onDestroy ends the
            // loop.
            while (true) {
                if (System.currentTimeMillis() > touchUpTime) {
                    Message message = new Message();
                    message.what = HIDE_HOR_TITLE;
                    handler.sendMessage(message);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        @Override
        public synchronized void start() {
            super.start();
        }
    }

    /**
     * Set by record() while recording; TimerThread reads it to decide whether to count.
     */
    public boolean startTimer = false;

    class TimerThread extends Thread {
        @Override
        public synchronized void start() {
            super.start();
        }

        @Override
        public void run() {
            super.run();
            // Ticks once per sleep of 1000 ms, so the count follows sleep intervals rather than
            // wall time; while startTimer is set it increments recordTime and posts it as
            // RECORD_TIMER.
            while (true) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }

                if (startTimer) {
                    recordTime++;
                    Message message = new Message();
                    message.what = RECORD_TIMER;
                    message.arg1 = recordTime;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Moves the picker's selection one day with Calendar.add, which rolls over month and year, so
     * the last day of a month goes to the 1st of the next.
     */
    private void monthPickerChange(boolean next) {
        Calendar c = Calendar.getInstance();
        c.set(monthPicker.getmSelYear(), monthPicker.getmSelMonth(), monthPicker.getmSelDay());
        if (next) {
            c.add(Calendar.DATE, 1);
        } else {
            c.add(Calendar.DATE, -1);
        }

        monthPicker.setSelectYearMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /*日历视图显示*/
    private void showTimePicker() {
        // Marks days with media and opens the calendar on curDateM's day.
        layout_date_picker.setVisibility(View.VISIBLE);
        monthPicker.setDaysHasThingList(mediaDateList);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(curDateM);
        monthPicker.setSelectYearMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /*前一天或者后一天*/
    private void changeDate(long dateTime, boolean next) {
        if (isRecording) {
            Toast.makeText(getApplicationContext(), R.string.recording_cannot_captrue, Toast.LENGTH_SHORT).show();
            return;
        }
        // curDateM is replaced again by setDateText, which rebuilds it from the picker after
        // monthPickerChange has moved the selection.
        curDateM = dateTime;
        monthPickerChange(next);
        setDateText();
        deteChangeOpt();
    }

    private void changeScreenOri() {
        // Rotates through the orientation listener and stops any PTZ motion.
        screenOrientationListener.manualRotateScreen();
        device.control(handler, 0);
    }

    private void showMonth(boolean isNext) {
        // Moves the picker one month and reloads that selection; refused while recording.
        if (isRecording) {
            Toast.makeText(getApplicationContext(), R.string.recording_cannot_captrue, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isNext) {
            monthPicker.onRightClick();
        } else {
            monthPicker.onLeftClick();
        }
        setDateText();
        deteChangeOpt();
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for the views registered with this activity, including the HD and SD
        // entries of the quality popup.
        switch (v.getId()) {
            case R.id.device_setting_layout:
                startActivity(new Intent(DeviceShowActivity.this, DeviceSettingActivity.class));
                break;
            case R.id.back_to_today:
                if (isRecording) {
                    Toast.makeText(getApplicationContext(), R.string.recording_cannot_captrue, Toast.LENGTH_SHORT).show();
                    return;
                }
                monthPicker.setTodayToView();
                setDateText();
                deteChangeOpt();
                break;
            case R.id.device_media_img:
                // The media library opens only after both alarm and timer lists have been parsed.
                if (device.isGetTimerRecordOver && device.isGetAlamRecordOver) {
                    Intent intent1 = new Intent();
                    intent1.setClass(DeviceShowActivity.this, MediaDataActivity.class);
                    intent1.putExtra("comeFrom", 1);
                    startActivity(intent1);
                } else {
                    Toast.makeText(DeviceShowActivity.this, R.string.tip_opt_connectting, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.date_text:
                showTimePicker();
                break;
            case R.id.timepicker_back:
                layout_date_picker.setVisibility(View.GONE);
                break;
            case R.id.timepicker_date_before:
                // One day is 24 * 60 * 60 * 1000 = 86,400,000 ms; the int product fits well below
                // the int maximum.
                changeDate(curDateM - 24 * 60 * 60 * 1000, false);
                break;
            case R.id.timepicker_date_after:
                changeDate(curDateM + 24 * 60 * 60 * 1000, true);
                break;
            case R.id.btn_last_month:
                showMonth(false);
                break;
            case R.id.btn_next_month:
                showMonth(true);
                break;
            case R.id.screen_change:
                changeScreenOri();
                break;
            case R.id.hor_screen_change:
                changeScreenOri();
                break;
            case R.id.hor_back_layout:
                changeScreenOri();
                break;
            case R.id.back_layout:
                // hide() closes one open panel or popup per press and returns true only when
                // nothing was open, so leaving takes another press.
                if (hide()) {
                    finish();
                }
                break;
            case R.id.hor_captrue_icon:
                // On Android M and later, landscape capture and record need storage permission;
                // without it the settings prompt appears and confirming it finishes this screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isAllGranted == false) {
                    openAppDetails(true);
                    ESLog.e("---------------isAllGranted   if capture");
                } else {
                    capture();
                    ESLog.e("---------------isAllGranted   else capture");
                }
                break;
            case R.id.hor_record_icon:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isAllGranted == false) {
                    openAppDetails(true);
                    ESLog.e("---------------isAllGranted   if capture");
                } else {
                    ESLog.e("---------------isAllGranted   else capture");
                    record();
                    // The portrait record page mirrors the new state: disabled with the recording
                    // icon while recording, until RECORD_TIMER re-enables it after the first
                    // second.
                    LinearLayout record = (LinearLayout) viewPager.findViewWithTag(getResources().getString(R.string.record));
                    if (isRecording) {
                        if (record != null) {
                            record.setClickable(false);
                            ImageView iv = (ImageView) record.getChildAt(0);
                            iv.setImageResource(R.drawable.recording_icon_selector);
                        }
                        hor_record_icon.setClickable(false);
                    } else {
                        if (record != null) {
                            record.setClickable(true);
                            ImageView iv = (ImageView) record.getChildAt(0);
                            iv.setImageResource(R.drawable.record_icon_selector);
                        }
                    }
                }
                break;
            case R.id.hor_talk_icon:
                if (isShowTalk) {
                    hide();
                } else {
                    showTalkAnim();
                }
                break;
            case R.id.sound_off:
                soundOff();
                break;
            case R.id.hor_sound_off_icon:
                soundOff();
                break;
            case R.id.ptz_arrow_layout:
                hide();
                break;
            case R.id.talk_arrow_layout:
                hide();
                break;
            case R.id.close_talk_img:
                hide();
                break;
            case R.id.close_ptz_img:
                hide();
                break;
            case R.id.stream_type:
                if (popWnd != null && popWnd.isShowing()) {
                    popWnd.dismiss();
                } else {
                    showPopupWindow(v);
                }
                break;
            case R.id.hor_stream_type:
                if (popWnd != null && popWnd.isShowing()) {
                    popWnd.dismiss();
                } else {
                    showPopupWindow(v);
                }
                break;
            case R.id.left_right_layout:
                // Auto-rotate toggles send 17 or 16 for left-right and 19 or 18 for up-down
                // depending on the current flag; the reply then updates the flag.
                if (DeviceUtils.left_right) {
                    device.control(handler, 17);
                } else {
                    device.control(handler, 16);
                }
                break;
            case R.id.hor_ptz_left_right:
                if (DeviceUtils.left_right) {
                    device.control(handler, 17);
                } else {
                    device.control(handler, 16);
                }
                break;
            case R.id.up_down_layout:
                if (DeviceUtils.up_down) {
                    device.control(handler, 19);
                } else {
                    device.control(handler, 18);
                }

                break;
            case R.id.hor_ptz_up_down:
                if (DeviceUtils.up_down) {
                    device.control(handler, 19);
                } else {
                    device.control(handler, 18);
                }
                break;
            case R.id.HD:
                // The popup offers only HD and SD, so type 2 is never chosen from this screen.
                changeRate(0);
                break;
            case R.id.SD:
                changeRate(1);
                break;
            case R.id.thumbnail_img:
                showPic();
                break;
            case R.id.live_icon:
                startBroadCast();
                break;
            case R.id.btn_share:
                UShareClass.shareText(this, watchUrl);
                break;
        }

    }

    /**
     * Ends any recording before closing the source, because the channel is reopened; isChangeRate
     * makes openStream confirm the type through setStreamType instead of resetting the live UI.
     */
    private void changeRate(int ChangeType) {

        if (isRecording) {
            record();
        }
        closeCurCode();
        popWnd.dismiss();
        progress_layout.setVisibility(View.VISIBLE);
        openStream(BaseActivity.hSock, ChangeType, true);
    }

    // 跳转到设置界面
    private void openAppDetails(boolean openappDe) {
        // ispermissions lets onResume report the outcome; isstop finishes this screen after
        // launching settings.
        dlg = new AlertDialog(DeviceShowActivity.this).builder();
        final boolean isstop = openappDe;
        dlg.setMsg(getString(R.string.open_storage_permissions));
        dlg.setPositiveButton(getString(R.string.open_permissions), new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                DeviceShowActivity.this.startActivity(intent);
                ispermissions = true;
                if (isstop) {
                    finish();
                }
            }
        });

        dlg.setNegativeButton(getString(R.string.cancel), null);
        dlg.show();
    }

    private void showPic() {

        Intent intent = new Intent();
        // Refused while recording; otherwise opens the last snapshot or recording, and resets
        // streamCount so the first frame after returning hides the spinner.
        if (isRecording) {
            Toast.makeText(getApplicationContext(), R.string.recording_cannot_captrue, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (thumbType) {
            case THUMB_TYPE_IMAGE:
                if (isRecording) {
                    record();
                }
                intent.setClass(this, ImageCheckActivity.class);
                intent.putExtra("ImageType", 2);
                intent.putExtra("imagePath", device.capturePath + device.ImageName);
                intent.putExtra("position", 0);
                startActivity(intent);
                streamCount = 0;
                break;
            case THUMB_TYPE_VIDEO:
                intent.setClass(this, PlayLocalRecordActivity2.class);
                intent.putExtra("fileName", device.recordName);
                intent.putExtra("path", device.excitingRecordPath + device.recordName);
                startActivity(intent);
                streamCount = 0;
                break;
        }
    }

    private void soundOff() {
        // Sends 0 while muted and 1 otherwise, so each tap requests the opposite state;
        // SOUND_OFF_ACTION repaints from the reply.
        if (DeviceUtils.soundOff) {
            DeviceUtils.getInstance().SoundOff(handler, BaseActivity.hSock, 0);
        } else {
            DeviceUtils.getInstance().SoundOff(handler, BaseActivity.hSock, 1);
        }
    }

    private void showPtzAnim() {
        // Portrait only (1 is ORIENTATION_PORTRAIT); landscape uses hor_ptz_layout instead of this
        // panel.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == 1) {
            ptz_layout.startAnimation(mShowAction);
            ptz_layout.setVisibility(View.VISIBLE);
            isShowPtz = true;
        }

    }

    /**
     * Creates, starts, stops and releases a recorder with the talk buttons disabled, then shows
     * the talk panel for the current orientation; an IllegalStateException is logged and the panel
     * still opens.
     */
    private void showTalkAnim() {
        creatAudioRecord();
        hor_talk_icon.setClickable(false);
        viewPager.getChildAt(0).setClickable(false);
        try {
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording();
                audioRecord.stop();
            }
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        hor_talk_icon.setClickable(true);
        viewPager.getChildAt(0).setClickable(true);
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == 2) {
            hor_talk_icon.setImageResource(R.drawable.hor_talk_icon_check);
            hor_touch_talk_layout.startAnimation(mShowAction);
            hor_touch_talk_layout.setVisibility(View.VISIBLE);
            isShowTalk = true;
        } else {
            touch_talk_layout.startAnimation(mShowAction);
            touch_talk_layout.setVisibility(View.VISIBLE);
            isShowTalk = true;
        }
    }

    private void capture() {
        // Disables both capture buttons until CAPTRUE_ACTION re-enables them, then asks the device
        // for a snapshot and plays the shutter sound.
        if (isCanCapture) {
            LinearLayout captrue = (LinearLayout) viewPager.findViewWithTag(getResources().getString(R.string.captrue));
            if (captrue != null) {
                captrue.setClickable(false);
            }
            hor_captrue_icon.setClickable(false);

            device.captrue(handler);
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }

    public void startBroadCast() {
        // Starts by asking for a platform; stops by ending the native live session, hiding the
        // share button and restoring the title.
        if (!isLive) {
            showChoosePlantform();
        } else {
            MinovexLib.GetInstance().MinoVexStopLive(BaseActivity.hSock);
            isLive = false;
            btn_share.setVisibility(View.GONE);
            title_text.setText(title);
        }
    }

    private void showChoosePlantform() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_choose_plantform, null);
        view.findViewById(R.id.youtube).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePlant.dismiss();
                // Clearing isShowStream makes onResume reopen the channel after the login screen,
                // and that reopen is where MinoVexStartLive runs.
                isShowStream = false;
                Intent intent = new Intent(DeviceShowActivity.this, LiveMainActivity.class);
                startActivityForResult(intent, REQUEST_STREAMER);
                streamCount = 0;
            }
        });
        view.findViewById(R.id.facebook).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePlant.dismiss();
                isShowStream = false;
                Intent intent = new Intent(DeviceShowActivity.this, FaceBookLogin.class);
                startActivityForResult(intent, REQUEST_STREAMER_FACEBOOK);
                streamCount = 0;
            }
        });
        builder.setView(view);
        choosePlant = builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ESLog.e("-------------------------onActivityResult");
        // Result code 1 with data carries the streaming target; onResume runs after this and
        // reopens the stream, starting the broadcast. Only the first platform also returns a watch
        // link for sharing.
        if (requestCode == REQUEST_STREAMER && resultCode == 1 && data != null) {
            RTMP_URL_KEY = data.getStringExtra("rtmpUrl");
            watchUrl = data.getStringExtra("whatchurl");
            ESLog.e("StartLive YouTube == " + (TextUtils.isEmpty(RTMP_URL_KEY) ? "empty" : "received"));
            if (!TextUtils.isEmpty(RTMP_URL_KEY)) {
                isLive = true;
                btn_share.setVisibility(View.VISIBLE);
                stream_type.setVisibility(View.INVISIBLE);
                title_text.setText(getString(R.string.living));
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.cannot_live), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_STREAMER_FACEBOOK && resultCode == 1 && data != null) {
            RTMP_URL_KEY = data.getStringExtra("rtmpUrl");
            ESLog.e("StartLive Facebook == " + (TextUtils.isEmpty(RTMP_URL_KEY) ? "empty" : "received"));
            if (!TextUtils.isEmpty(RTMP_URL_KEY)) {
                isLive = true;
                stream_type.setVisibility(View.INVISIBLE);
                title_text.setText(getString(R.string.living));
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.cannot_live), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void record() {
        // Toggles local recording and does nothing while no frames are arriving. Starting resets
        // the timer to 00:00:00, asks the device to record, and shows the timer in the current
        // orientation's bar. Stopping asks the device to stop and hides both timer bars.
        if (!isCanRecord) {
            return;
        }
        isRecording = !isRecording;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == 2) {
            if (isRecording) {
                recordTime = 0;
                String time = changeTime(recordTime);
                record_timer.setText(time);
                hor_record_timer.setText(time);
                device.recordStart(handler, true);
                startTimer = true;
                hor_record_time_layout.setVisibility(View.VISIBLE);
                hor_record_icon.setImageResource(R.drawable.hor_record_icon_check);
            } else {
                device.recordStart(handler, false);
                recordTime = 0;
                startTimer = false;
                hor_record_time_layout.setVisibility(View.GONE);
                record_time_layout.setVisibility(View.GONE);
                hor_record_icon.setImageResource(R.drawable.hor_record_icon);
            }
        } else {
            if (isRecording) {
                recordTime = 0;
                String time = changeTime(recordTime);
                record_timer.setText(time);
                hor_record_timer.setText(time);
                device.recordStart(handler, true);
                startTimer = true;
                record_time_layout.setVisibility(View.VISIBLE);
            } else {
                device.recordStart(handler, false);
                recordTime = 0;
                startTimer = false;
                record_time_layout.setVisibility(View.GONE);
                hor_record_time_layout.setVisibility(View.GONE);
                hor_record_icon.setImageResource(R.drawable.hor_record_icon);
            }
        }
    }

    private void initFunctionTextLayout() {
        // Rebuilds the label row, one label per function tagged with the same text as its page, so
        // tag lookups find a label and its page together.
        function_text_layout.removeAllViews();
        for (int i = 0; i < functionIcons.length; i++) {
            TextView funTextView = new TextView(this);
            LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvLp.setMargins(20, 0, 20, 0);
            funTextView.setText(functionTextList.get(i));
            funTextView.setTag(functionTextList.get(i));
            funTextView.setTextColor(getResources().getColor(R.color.gray_style_text_color));
            function_text_layout.addView(funTextView, tvLp);
        }
    }

    private void initPTZView() {
        // With PTZ ability only the landscape rotate icons are shown; without it the landscape PTZ
        // controls hide and the PTZ page and label are removed.
        if (currentDevice.hasPTZAbility()) {
            hor_up_down_icon.setVisibility(View.VISIBLE);
            hor_left_right_icon.setVisibility(View.VISIBLE);
        } else {
            hor_ptz_layout.setVisibility(View.GONE);
            hor_up_down_icon.setVisibility(View.INVISIBLE);
            hor_left_right_icon.setVisibility(View.INVISIBLE);
            LinearLayout ptz = (LinearLayout) viewPager.findViewWithTag(getResources().getString(R.string.ptz));
            if (ptz != null) {
                ESLog.i("-------- function_imgs.remove(ptz);-------");
                function_imgs.remove(ptz);
            }
            View view = function_text_layout.findViewWithTag(getResources().getString(R.string.ptz));
            if (view != null) {
                ESLog.i("-------- function_text_layout.removeView(view);-------");
                function_text_layout.removeView(view);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initTalkView() {
        // The adapter is not refreshed here; both callers follow with notifyDataSetChanged.
        if (DeviceUtils.hasTalkAbility) {
            hor_talk_icon.setVisibility(View.VISIBLE);
        } else {
            LinearLayout talk = (LinearLayout) viewPager.findViewWithTag(getResources().getString(R.string.talk));
            if (talk != null) {
                function_imgs.remove(talk);
            }
            function_text_layout.removeView(function_text_layout.findViewWithTag(getResources().getString(R.string.talk)));
        }
    }

    private String changeTime(int time) {
        // Formats seconds as HH:MM:SS: 3725 gives second 5 and minute 62, then hour 1 and minute
        // 2, so 01:02:05. Hours are taken modulo 60, so 216000 shows 00:00:00.
        int second = time % 60;
        int minute = time / 60;
        int hour = minute / 60 % 60;
        minute = minute % 60;

        String second2 = (second < 10) ? ("0" + String.valueOf(second)) : (String.valueOf(second));
        String minute2 = (minute < 10) ? ("0" + String.valueOf(minute)) : (String.valueOf(minute));
        String hour2 = (hour < 10) ? ("0" + String.valueOf(hour)) : (String.valueOf(hour));
        return hour2 + ":" + minute2 + ":" + second2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape rotates to portrait rather than leaving; in portrait it closes open
        // panels first. true is returned for every key code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenOrientationListener.manualRotateScreen();
            } else {
                if (hide()) {
                    finish();
                }
            }
        }
        return true;
    }

    private boolean hide() {
        // Closes the first open overlay in the order PTZ panel, talk panel, quality popup and
        // returns false; returns true only when none was open.
        if (isShowPtz) {
            ptz_layout.startAnimation(mHiddenAction);
            ptz_layout.setVisibility(View.GONE);
            isShowPtz = false;
            return false;
        }
        if (isShowTalk) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == 2) {
                hor_touch_talk_layout.startAnimation(mHiddenAction);
                hor_touch_talk_layout.setVisibility(View.GONE);
                hor_talk_icon.setImageResource(R.drawable.hor_talk_icon);
            } else {
                touch_talk_layout.startAnimation(mHiddenAction);
                touch_talk_layout.setVisibility(View.GONE);
            }
            isShowTalk = false;
            return false;
        }
        if (popWnd != null && popWnd.isShowing()) {
            popWnd.dismiss();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Interrupts both polling threads, shuts down the executors so late media replies are
        // dropped, clears pending handler messages, frees sounds, and starts MainActivity when
        // none exists.
        super.onDestroy();
        showHorTitleThread.interrupt();
        timerThread.interrupt();
        executorService.shutdown();
        playbackService.shutdown();
        handler.removeCallbacksAndMessages(null);
        soundPool.release();
        if (MainActivity.instance == null) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    private void showPopupWindow(View view) {
        // Builds a fresh quality popup each time, highlighting the current type: 0 marks HD, 1
        // marks SD, 2 marks neither. It drops from the tapped label shifted up 117 dp, sized from
        // that label.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuplayout, null);
        TextView HD = (TextView) contentView.findViewById(R.id.HD);
        TextView SD = (TextView) contentView.findViewById(R.id.SD);
        HD.setOnClickListener(this);
        SD.setOnClickListener(this);
        popWnd = new PopupWindow(this, null, R.style.Transparent_Dialog);
        popWnd.setContentView(contentView);
        popWnd.setAnimationStyle(R.style.popwin_anim_style);
        int streamType = device.streamType;
        switch (streamType) {
            case 0:
                HD.setTextColor(getResources().getColor(R.color.text_color_select));
                SD.setTextColor(getResources().getColor(R.color.text_color_nomal));
                break;
            case 1:
                HD.setTextColor(getResources().getColor(R.color.text_color_nomal));
                SD.setTextColor(getResources().getColor(R.color.text_color_select));
                break;
            case 2:
                HD.setTextColor(getResources().getColor(R.color.text_color_nomal));
                SD.setTextColor(getResources().getColor(R.color.text_color_nomal));
                break;
        }
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == 2) {
            int width = hor_stream_type.getWidth();
            int height = hor_stream_type.getHeight() * 2;
            popWnd.setWidth(width);
            popWnd.setHeight(height);
            popWnd.showAsDropDown(view, 0, -MinovexIpcUtil.Dp2Px(this, 117));
        } else {
            int height = stream_type.getHeight() * 3;
            int width = (stream_type.getWidth() * 2) / 3;
            popWnd.setWidth(height);
            popWnd.setHeight(width);
            popWnd.showAsDropDown(view, 0, -MinovexIpcUtil.Dp2Px(this, 117));
        }
    }

    private void creatAudioRecord() {
        // getMinBufferSize returns a negative error code for an unsupported combination, and the
        // AudioRecord constructor then throws.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
    }

    /**
     * Counters for writeDateTOFile's silent-microphone check over the first 35 reads; push_count
     * counts reads and is reset to 1 when a session ends through the loop.
     */
    int no_data_count = 0;
    int first_data_count = 0;
    int push_count = 1;
    private boolean isTalking = false;

    /**
     * Press sends a move command (1 up, 2 down, 3 left, 4 right) or starts talk and shows the
     * pressed image; release sends 0 or stops talk. On the panel backgrounds, a downward drag of
     * more than 50 px closes the panel. Returning true consumes the events, so click listeners on
     * these views do not fire.
     */
    private OnTouchListener touch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchUpTime = System.currentTimeMillis() + 3600000L;
                    showHorTitle();
                    switch (v.getId()) {
                        case R.id.touch_talk_layout:
                        case R.id.ptz_layout:
                            downY = (int) e.getY();
                            break;
                        case R.id.ptz_up_layout:
                            ptz_up.setImageResource(R.drawable.ptz_up_press);
                            device.control(handler, 1);
                            Log.e("DBC", "PT up");
                            break;
                        case R.id.hor_ptz_up_layout:
                            hor_ptz_up_icon.setImageResource(R.drawable.hor_ptz_up_press);
                            device.control(handler, 1);
                            Log.e("DBC", "PT up");
                            break;
                        case R.id.ptz_down_layout:
                            ptz_down.setImageResource(R.drawable.ptz_down_press);
                            device.control(handler, 2);
                            Log.e("DBC", "PT down");
                            break;
                        case R.id.hor_ptz_down_layout:
                            hor_ptz_down_icon.setImageResource(R.drawable.hor_ptz_down_press);
                            device.control(handler, 2);
                            Log.e("DBC", "PT down");
                            break;
                        case R.id.ptz_left_layout:
                            ptz_left.setImageResource(R.drawable.ptz_left_press);
                            device.control(handler, 3);
                            Log.e("DBC", "PT left");
                            break;
                        case R.id.hor_ptz_left_layout:
                            hor_ptz_left_icon.setImageResource(R.drawable.hor_ptz_left_press);
                            device.control(handler, 3);
                            Log.e("DBC", "PT left");
                            break;
                        case R.id.ptz_right_layout:
                            ptz_right.setImageResource(R.drawable.ptz_right_press);
                            device.control(handler, 4);
                            Log.e("DBC", "PT right");
                            break;
                        case R.id.hor_ptz_right_layout:
                            hor_ptz_right_icon.setImageResource(R.drawable.hor_ptz_right_press);
                            device.control(handler, 4);
                            Log.e("DBC", "PT right");
                            break;
                        case R.id.touch_talk_icon:
                            device.talk(handler, true);
                            touch_talk_icon.setImageResource(R.drawable.touch_talk_icon);
                            Log.e("DBC", "对讲down");
                            break;
                        case R.id.hor_touch_talk_icon:
                            device.talk(handler, true);
                            hor_touch_talk_icon.setImageResource(R.drawable.hor_touch_talk_icon_press);
                            Log.e("DBC", "对讲down");
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchUpTime = System.currentTimeMillis() + 5000;
                    switch (v.getId()) {
                        case R.id.touch_talk_layout:
                        case R.id.ptz_layout:
                            upY = (int) e.getY();
                            if ((upY - downY) > 50) {
                                hide();
                            }
                            break;
                        case R.id.ptz_up_layout:
                            ptz_up.setImageResource(R.drawable.ptz_up);
                            device.control(handler, 0);
                            break;
                        case R.id.hor_ptz_up_layout:
                            hor_ptz_up_icon.setImageResource(R.drawable.hor_ptz_up);
                            device.control(handler, 0);
                            break;
                        case R.id.ptz_down_layout:
                            ptz_down.setImageResource(R.drawable.ptz_down);
                            device.control(handler, 0);
                            break;
                        case R.id.hor_ptz_down_layout:
                            hor_ptz_down_icon.setImageResource(R.drawable.hor_ptz_down);
                            device.control(handler, 0);
                            break;
                        case R.id.ptz_left_layout:
                            ptz_left.setImageResource(R.drawable.ptz_left);
                            device.control(handler, 0);
                            break;
                        case R.id.hor_ptz_left_layout:
                            hor_ptz_left_icon.setImageResource(R.drawable.hor_ptz_left);
                            device.control(handler, 0);
                            break;
                        case R.id.ptz_right_layout:
                            ptz_right.setImageResource(R.drawable.ptz_right);
                            device.control(handler, 0);
                            break;
                        case R.id.hor_ptz_right_layout:
                            hor_ptz_right_icon.setImageResource(R.drawable.hor_ptz_right);
                            device.control(handler, 0);
                            break;
                        case R.id.touch_talk_icon:
                            touch_talk_icon.setImageResource(R.drawable.touch_talk_icon_press);
                            device.talk(handler, false);
                            Log.e("DBC", "对讲up");

                            break;
                        case R.id.hor_touch_talk_icon:
                            hor_touch_talk_icon.setImageResource(R.drawable.hor_touch_talk_icon);
                            device.talk(handler, false);
                            Log.e("DBC", "对讲up");
                            break;
                    }
                    break;

            }
            return true;
        }
    };

    /**
     * Y of the last press on a panel background, compared with the release Y to detect a downward
     * swipe.
     */
    private int downY, upY;

    /**
     * Starts the recorder if initialized and runs the read-and-push loop on a new thread that
     * lives until isTalking is cleared.
     */
    private void sendAudioData() {

        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                writeDateTOFile();
            }
        }).start();
    }

    /**
     * Reads PCM chunks of bufferSizeInBytes and pushes them to the device while isTalking holds. A
     * read exception releases the recorder and stops talk on the device. If every one of the first
     * 35 reads was entirely zero, the 36th is treated as empty and the loop releases the recorder
     * and exits; any nonzero read resets the zero run.
     */
    private void writeDateTOFile() {

        int bufferSize = bufferSizeInBytes;
        byte[] audiodata = new byte[bufferSize];
        int readsize = 0;
        MinovexLib lib = MinovexLib.GetInstance();
        // The local copy keeps this loop on its own recorder even if creatAudioRecord replaces the
        // field meanwhile.
        AudioRecord record = audioRecord;
        while (isTalking) {

            push_count++;
            try {
                readsize = record.read(audiodata, 0, bufferSizeInBytes);
            } catch (Exception e) {
                releaseAudioRecord(record);
                device.talk(handler, false);
                return;
            }

            // 前35次读取统计连续全零的数据
            if (first_data_count != 35) {
                int zero = 0;
                for (int i = 0; i < bufferSize; i++) {
                    if (audiodata[i] == 0) {
                        zero++;
                    }
                }
                if (zero == bufferSize) {
                    no_data_count++;
                } else {
                    no_data_count = 0;
                }
                first_data_count++;
            } else if (first_data_count == no_data_count) {
                readsize = 0;
            }

            if (readsize == 0 && isTalking) {
                Message msg = new Message();
                Log.e("DBC", "数组内部为空");
                releaseAudioRecord(record);
                return;
            }

            if (AudioRecord.ERROR_INVALID_OPERATION != readsize) {

                if (push_count == 1023) {

                    for (int i = 0; i < readsize; i++) {
                        byte value = audiodata[i];
                    }
                }

                lib.MinoVexPushTalkData(BaseActivity.hSock, audiodata, readsize);

            }
        }
        // Normal end: release the recorder, stop the native talk session and reset push_count.
        releaseAudioRecord(record);
        lib.MinoVexStopTalk(BaseActivity.hSock);
        push_count = 1;
    }

    private void releaseAudioRecord(AudioRecord record) {
        // Stops and frees the recorder only if initialized, and clears the field only when it
        // still points at this instance, so a newer recorder survives.
        if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) {
            record.stop();
            record.release();
            if (audioRecord == record) {
                audioRecord = null;
            }
        }
    }


    private void showHorTitle() {
        // Landscape shows the top and bottom bars, plus PTZ and talk only when live and supported;
        // portrait shows the control bar. The operation row appears only while live.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == 2) {
            hor_screen_bottom.setVisibility(View.VISIBLE);
            hor_screen_title.setVisibility(View.VISIBLE);
            if (currentDevice.hasPTZAbility() && isShowStream) {
                hor_ptz_layout.setVisibility(View.VISIBLE);
            }
            if (DeviceUtils.hasTalkAbility && isShowStream) {
                hor_talk_icon.setVisibility(View.VISIBLE);
            }
        } else {
            control_layout.setVisibility(View.VISIBLE);

        }

        if (isShowStream) {
            opt_layout.setVisibility(View.VISIBLE);
        }
    }

    private void hideHorTitle() {

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == 2) {
            // The bottom bar becomes INVISIBLE rather than GONE, so it keeps its layout space.
            hor_screen_bottom.setVisibility(View.INVISIBLE);
            hor_screen_title.setVisibility(View.GONE);
            hor_ptz_layout.setVisibility(View.GONE);
            if (popWnd != null && popWnd.isShowing()) {
                popWnd.dismiss();
            }
        } else {
            control_layout.setVisibility(View.GONE);

            if (popWnd != null && popWnd.isShowing()) {
                popWnd.dismiss();
            }
        }
        opt_layout.setVisibility(View.GONE);
    }

    /**
     * Pages are the pre-built views of the shared list, added and removed directly; returning
     * POSITION_NONE makes notifyDataSetChanged rebuild every page, which is how removed functions
     * disappear.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private Context context;
        private List<LinearLayout> list;
        private LayoutInflater inflater;

        public ViewPagerAdapter(Context context, List<LinearLayout> list) {
            this.list = list;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public void destroyItem(ViewGroup viewPage, int position, Object object) {
            viewPage.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup viewPage, final int position) {
            // Each page is a square a quarter of ScreenInfo.screen_h wide.
            int size = ScreenInfo.screen_h / 4;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.gravity = Gravity.CENTER;
            viewPage.addView(list.get(position), params);

            // A click acts only while live or replaying and dispatches by the page's tag; after
            // record toggles, the page shows the recording state and is disabled until
            // RECORD_TIMER re-enables it after one second.
            list.get(position).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowStream || isRecordPlay) {
                        if (v.getTag().equals(getResources().getString(R.string.talk))) {
                            if (isShowTalk) {
                                hide();
                            } else {
                                showTalkAnim();
                            }
                        } else if (v.getTag().equals(getResources().getString(R.string.captrue))) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isAllGranted == false) {
                                openAppDetails(false);
                            } else {
                                capture();
                            }
                        } else if (v.getTag().equals(getResources().getString(R.string.record))) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isAllGranted == false) {
                                openAppDetails(false);
                            } else {
                                record();
                            }
                            if (isRecording) {
                                v.setClickable(false);
                                ImageView iv = (ImageView) ((LinearLayout) v).getChildAt(0);
                                iv.setImageResource(R.drawable.recording_icon_selector);
                                hor_record_icon.setClickable(false);
                            } else {
                                v.setClickable(true);
                                ImageView iv = (ImageView) ((LinearLayout) v).getChildAt(0);
                                iv.setImageResource(R.drawable.record_icon_selector);
                            }
                        } else if (v.getTag().equals(getResources().getString(R.string.ptz))) {
                            showPtzAnim();
                        } else if (v.getTag().equals(getResources().getString(R.string.live_text))) {
                            startBroadCast();
                        }
                    }
                }
            });
            return list.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Enlarges label postion to 22 sp and shrinks the rest to 12 sp; an index past the end leaves
     * all at 12.
     */
    public void setPointChecked(int postion) {
        for (int i = 0; i < function_text_layout.getChildCount(); i++) {
            if (i == postion) {
                (((TextView) function_text_layout.getChildAt(i))).setTextSize(22);
            } else {
                (((TextView) function_text_layout.getChildAt(i))).setTextSize(12);
            }
        }
    }

    /**
     * Called from the open worker; maps 0, 1, 2 to HD_ACTION, SD_ACTION, SM_ACTION and posts it so
     * the view change runs on the main thread. Any other value sends what 0, which the handler
     * ignores.
     */
    public void setStreamType(final int StreamType) {
        Message message = new Message();

        switch (StreamType) {
            case 0:
                message.what = DeviceShowActivity.HD_ACTION;
                break;
            case 1:
                message.what = DeviceShowActivity.SD_ACTION;
                break;
            case 2:
                message.what = DeviceShowActivity.SM_ACTION;
                break;
            default:
                break;
        }
        handler.sendMessage(message);
    }
}
