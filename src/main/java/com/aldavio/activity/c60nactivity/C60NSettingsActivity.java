/*
 * Shows and edits a camera's settings screen: it paints its rows from static state held in
 * DeviceUtils, sends get and set commands through DeviceUtils, and repaints when replies arrive on
 * the shared handler by message code. onResume refreshes the device handle (hSock) and, unless the
 * "Setting" preference says values were already fetched, shows a wait dialog and requests every
 * setting. Toggle taps flip the icon and the static flag at once, send the new value, and clear
 * "Setting" so the next resume refetches. onPause detaches the DeviceManager callback and stores
 * the device version for later display.
 */
package com.aldavio.activity.c60nactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.IPCActivity.DeviceRenameActivity;
import com.aldavio.activity.c90activity.DevicemodifyPwdActivity;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MediaDownLoadClass2;
import com.aldavio.utils.NetWorkUtils;
import com.aldavio.utils.utils.NetworkUtils;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.WaitDialogBlack;

public class C60NSettingsActivity extends BaseActivity {


    /**
     * Row containers and value views bound once in initView; each clickable one is routed through
     * the single listener below.
     */
    private RelativeLayout back_layout;
    private RelativeLayout camera_name_layout;
    private RelativeLayout camera_password_layout;
    private RelativeLayout picture_quality_layout,formattingtf_layout;
    private RelativeLayout camera_message_layout;
    private RelativeLayout advanced_setup_layout;
    private RelativeLayout Photo_Size_layout;
    private RelativeLayout record_select_layout;
    private RelativeLayout device_version_layout;
    private TextView Photo_Size_tv;
    private TextView record_select_tv;
    private TextView camera_name_tv;
    private TextView device_version_text;
    private ImageView automatic_recording_check;
    private ImageView move_detection_check;
    private ImageView recording_duration_check;
    private ImageView Automatic_photosensitive_adjustment_check;

    /**
     * Modal wait dialog shown while a batch of reads or a format runs; created in onCreate after
     * initView, so it exists before onResume first uses it.
     */
    private WaitDialogBlack m_WaitDialog;
    private android.app.AlertDialog m_ProgressDialog = null;
    /**
     * Guards a pending update prompt; it is not read or written anywhere else in this class.
     */
    private boolean isWaitUpdate = false;
    private AlertDialog dlg;
    private boolean isshow = false;
    /**
     * Current Wi-Fi SSID, refreshed on every resume and passed to the password screen under the
     * "deviceName" extra.
     */
    private String name="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws; the
        // keep-screen-on flag stops the display sleeping while commands are in flight.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.c60n_settings_layout);
        MainActivity.setTranslucentStatus(this);
        initView();
        m_WaitDialog = new WaitDialogBlack(this, getResources().getString(R.string.prompt_wait));
        m_WaitDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Finds every row and icon, attaches the shared listener, and sets the first toggle icon from
     * the last known device state.
     */
    private void initView(){

        back_layout = (RelativeLayout)findViewById(R.id.back_layout);
        camera_name_layout = (RelativeLayout)findViewById(R.id.camera_name_layout);
        camera_password_layout = (RelativeLayout)findViewById(R.id.camera_password_layout);
        picture_quality_layout = (RelativeLayout)findViewById(R.id.picture_quality_layout);
        camera_name_tv = (TextView)findViewById(R.id.camera_name_tv);
        Photo_Size_tv = (TextView)findViewById(R.id.Photo_Size_tv);
        record_select_tv = (TextView)findViewById(R.id.record_select_tv);
        device_version_text = (TextView)findViewById(R.id.device_version_text);
        advanced_setup_layout = (RelativeLayout)findViewById(R.id.advanced_setup_layout);
        automatic_recording_check = (ImageView)findViewById(R.id.automatic_recording_check);
        move_detection_check = (ImageView)findViewById(R.id.move_detection_check);
        formattingtf_layout = (RelativeLayout)findViewById(R.id.formattingtf_layout);
        recording_duration_check = (ImageView)findViewById(R.id.recording_duration_check);
        Automatic_photosensitive_adjustment_check = (ImageView)findViewById(R.id.Automatic_photosensitive_adjustment_check);
        camera_message_layout = (RelativeLayout)findViewById(R.id.camera_message_layout);
        Photo_Size_layout = (RelativeLayout)findViewById(R.id.Photo_Size_layout);
        record_select_layout = (RelativeLayout)findViewById(R.id.record_select_layout);
        device_version_layout = (RelativeLayout)findViewById(R.id.device_version_layout);

        back_layout.setOnClickListener(listener);
        camera_name_layout.setOnClickListener(listener);
        camera_password_layout.setOnClickListener(listener);
        picture_quality_layout.setOnClickListener(listener);
        advanced_setup_layout.setOnClickListener(listener);
        camera_message_layout.setOnClickListener(listener);

        automatic_recording_check.setOnClickListener(listener);
        move_detection_check.setOnClickListener(listener);
        formattingtf_layout.setOnClickListener(listener);
        recording_duration_check.setOnClickListener(listener);
        record_select_tv.setOnClickListener(listener);
        Automatic_photosensitive_adjustment_check.setOnClickListener(listener);
        Photo_Size_layout.setOnClickListener(listener);
        record_select_layout.setOnClickListener(listener);
        device_version_layout.setOnClickListener(listener);
        //根据设备命令切换自动录像图标标志
        automatic_recording_check.setImageResource(DeviceUtils.isAutomaticRecording?R.drawable.checked:R.drawable.unchecked);
        // When DeviceUtils.isRecord is set, the recording-related header and three toggle rows are
        // hidden, so their listeners can never fire.
        if (DeviceUtils.isRecord){
            findViewById(R.id.d_text1).setVisibility(View.GONE);
            findViewById(R.id.automatic_recording_layout).setVisibility(View.GONE);
            findViewById(R.id.recording_duration_layout).setVisibility(View.GONE);
            findViewById(R.id.move_detection_layout).setVisibility(View.GONE);
        }
    }
    /**
     * One listener serves all rows; it switches on the view id and builds a fresh Intent each
     * time, using it only for the navigation cases.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.back_layout:
                    onBackPressed();
                    break;

                case R.id.camera_name_layout:
                    intent.setClass(C60NSettingsActivity.this, DeviceRenameActivity.class);
                    // The rename screen gets the text currently shown, which is the nickname set
                    // in onResume or an empty string.
                    intent.putExtra("deviceName", camera_name_tv.getText().toString());
                    startActivity(intent);
                    break;
                case R.id.camera_password_layout:
                    intent.setClass(C60NSettingsActivity.this, DevicemodifyPwdActivity.class);
                    intent.putExtra("deviceName", name);
                    startActivity(intent);
                    break;
                case R.id.automatic_recording_check:
                    // Optimistic toggle: the icon shows the negated flag first, the command sends
                    // that same negated value, and only then is the static flag flipped. Example:
                    // with the flag false, the icon becomes checked, true is sent, and the flag
                    // ends true. If the device rejects it, the handler re-reads the value to
                    // repaint.
                    automatic_recording_check.setImageResource(!DeviceUtils.isAutomaticRecording?R.drawable.checked:R.drawable.unchecked);
                    DeviceUtils.getInstance().SetautomaticRecording(handler, !DeviceUtils.isAutomaticRecording);
                    DeviceUtils.isAutomaticRecording = !DeviceUtils.isAutomaticRecording;
                    // Clearing "Setting" makes the next onResume fetch all values again instead of
                    // trusting the cached ones.
                    NetWorkUtils.setBoolean(C60NSettingsActivity.this, "Setting", false);
                    break;
                case R.id.picture_quality_layout:
                    intent.setClass(C60NSettingsActivity.this, PictureQualityActivity.class);
                    startActivity(intent);
                    break;
                case R.id.advanced_setup_layout:
                    intent.setClass(C60NSettingsActivity.this, AdvancedSetupActivity.class);
                    startActivity(intent);
                    break;
                case R.id.camera_message_layout:
                    break;
                case R.id.move_detection_check:
                    // Same pattern as automatic recording: icon, command and static flag are all
                    // driven by the negated old value, in that order.
                    move_detection_check.setImageResource(!DeviceUtils.isMoveDetection?R.drawable.checked:R.drawable.unchecked);
                    DeviceUtils.getInstance().setMoveDetection(handler, !DeviceUtils.isMoveDetection);
                    DeviceUtils.isMoveDetection = !DeviceUtils.isMoveDetection;
                    NetWorkUtils.setBoolean(C60NSettingsActivity.this, "Setting", false);
                    break;
                case R.id.recording_duration_check:
                    recording_duration_check.setImageResource(!DeviceUtils.isRecordingDuration?R.drawable.checked:R.drawable.unchecked);
                    DeviceUtils.getInstance().setRecordingDuration(handler, !DeviceUtils.isRecordingDuration);
                    DeviceUtils.isRecordingDuration = !DeviceUtils.isRecordingDuration;
                    NetWorkUtils.setBoolean(C60NSettingsActivity.this, "Setting", false);
                    break;
                case R.id.Automatic_photosensitive_adjustment_check:
                    break;
                case R.id.Photo_Size_layout:
                    intent.setClass(C60NSettingsActivity.this, PhotoSizeActivity.class);
                    startActivity(intent);
                    break;
                // The value text and its row both open the same resolution picker, so a tap on
                // either behaves the same.
                case R.id.record_select_tv:
                case R.id.record_select_layout:
                    intent.setClass(C60NSettingsActivity.this, SelectC60NRecordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.formattingtf_layout:
                    // Formatting asks for confirmation first; nothing is sent to the device unless
                    // OK is tapped.
                    dlg = new AlertDialog(C60NSettingsActivity.this).builder();
                    dlg.setMsg(getString(R.string.sure_to_format_sdcard));
                    dlg.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The wait dialog is only shown if not already up, so a second OK tap
                            // cannot stack dialogs.
                            if (!m_WaitDialog.isShowing()) {
                                m_WaitDialog.show();
                            }
                            // A true formattingsd flag (set by a successful toggle reply) makes
                            // this stop any running media download on the current handle and clear
                            // the flag before formatting.
                            if (NetWorkUtils.formattingsd){
                                MediaDownLoadClass2.getInstance().stopDownLoad(hSock);
                                NetWorkUtils.formattingsd = false;
                            }
                            // Timed recording is switched off before the format command is issued
                            // on the current handle, with 30000 passed through as given; replies
                            // come back to the shared handler.
                            DeviceUtils.getInstance().setTimingRecord(handler, false);
                            DeviceUtils.getInstance().deviceFormat(handler, 30000, hSock);
                        }
                    });
                    dlg.setNegativeButton(getString(R.string.cancel), null);
                    dlg.show();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The handle is re-fetched on every resume, because the device may have reconnected while
        // another screen was in front.
        hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);

        // Replaces any previous callback on the singleton; it is cleared again in onPause so no
        // callback targets a paused screen.
        DeviceManager.getInstance().deviceManagerCallback = new DeviceManager.DeviceManagerCallback() {
            @Override
            public void DeviceManagerStateCallback(String dName, boolean remote, int status) {
                // Only a status of 0 for this same device name and the same remote/local mode
                // refreshes hSock; other devices' events and other statuses are ignored.
                if(dName.equals(deviceName)&& remote == DeviceManager.getInstance().remote){
                    if(status == 0){
                        hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
                    }
                }
            }

            @Override
            public void DeviceManagerListChangeCallback() {
            }
        };

        // The persisted "Setting" flag decides whether to refetch. It is false after any toggle
        // and true after a fetch, so returning from a sub-screen without changes skips the round
        // trip.
        boolean isShow = NetWorkUtils.getBoolean(C60NSettingsActivity.this, "Setting");
        if(!m_WaitDialog.isShowing()&&!isShow){
            // Eight reads are queued in one batch; the wait dialog is dismissed when message 16
            // arrives, not when every reply has come in.
            m_WaitDialog.show();
            DeviceUtils.getInstance().getautomaticRecording(handler);
            DeviceUtils.getInstance().getCollisionInduction(handler);
            DeviceUtils.getInstance().getRecorFiledingduration(handler);
            DeviceUtils.getInstance().getMoveDetection(handler);
            DeviceUtils.getInstance().getRecordingDuration(handler);
            DeviceUtils.getInstance().getPhotosize(handler);
            DeviceUtils.getInstance().getC60NRecordResolution(handler);
            DeviceUtils.getInstance().getDeviceParams(handler);
            NetWorkUtils.setBoolean(C60NSettingsActivity.this, "Setting", true);
            ESLog.e("获取数据:"+DeviceUtils.videosegment);
        }
        // Repainting here uses whatever the static DeviceUtils fields hold now; replies that
        // arrive later repaint the matching rows again through the handler.
        name = NetworkUtils.getCurrentSSID();
        automatic_recording_check.setImageResource(DeviceUtils.isAutomaticRecording?R.drawable.checked:R.drawable.unchecked);
        move_detection_check.setImageResource(DeviceUtils.isMoveDetection?R.drawable.checked:R.drawable.unchecked);
        recording_duration_check.setImageResource(!DeviceUtils.isRecordingDuration?R.drawable.unchecked:R.drawable.checked);
        photosizeshow(DeviceUtils.Photosize);
        recordselectshow(DeviceUtils.c60nRecord);
        // The version stored in onPause is shown right away when non-empty; otherwise the text
        // stays as it was until message 16 sets it from the device.
        if (!(NetWorkUtils.getdeviceVersion(C60NSettingsActivity.this).equals(""))){
            device_version_text.setText(NetWorkUtils.getdeviceVersion(C60NSettingsActivity.this));
        }
        //设备别名
       String nick = DeviceManager.getInstance().getDeviceNick(deviceName, deviceType, DeviceManager.getInstance().remote);
       // A null or empty nickname blanks the field, so no stale name from a previous device
       // remains.
       if (nick != null && nick.length() > 0) {
           camera_name_tv.setText(nick);
       }else {
           camera_name_tv.setText("");
       }
    }

    /**
     * Maps the device's resolution code to its label; codes 0 to 4 are known, for example 1 shows
     * the 1280X720 string. Any other code leaves the previous text unchanged.
     */
    private void recordselectshow(int c60nRecord) {
        switch (c60nRecord){
            case 0:
                record_select_tv.setText(R.string._1920X1080);
                break;
            case 1:
                record_select_tv.setText(R.string._1280X720);
                break;
            case 2:
                record_select_tv.setText(R.string.WVGA);
                break;
            case 3:
                record_select_tv.setText(R.string._640X480);
                break;
            case 4:
                record_select_tv.setText(R.string._1440X1080);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the photo size code to its label, from 0 for 12M down through the list, with 6 for VGA
     * and 7 for 1M. Unknown codes leave the text as it was.
     */
    private void photosizeshow(int Photosize) {
        switch (Photosize){
            case 0:
                Photo_Size_tv.setText(R.string.size_12m);
                break;
            case 1:
                Photo_Size_tv.setText(R.string.size_10m);
                break;
            case 2:
                Photo_Size_tv.setText(R.string.size_8m);
                break;
            case 3:
                Photo_Size_tv.setText(R.string.size_6m);
                break;
            case 4:
                Photo_Size_tv.setText(R.string.size_4m);
                break;
            case 5:
                Photo_Size_tv.setText(R.string.size_2m);
                break;
            case 6:
                Photo_Size_tv.setText(R.string.size_vga);
                break;
            case 7:
                Photo_Size_tv.setText(R.string.size_1m);
                break;
            default:
                break;
        }
    }

    /**
     * Receives every DeviceUtils reply for this screen on the main thread; msg.what picks the
     * action and, for set commands, msg.arg1 of 0 means success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                case 96:
                    if (msg.arg1 == 0) {
                        showText(R.string.setting_success);
                    } else {
                        showText(R.string.setting_faild);
                    }
                    break;
                // Reply to the device parameter read; it closes the wait dialog opened by onResume
                // and shows the version DeviceUtils now holds.
                case 16: // 获取设备名称、镜像、版本号
                    if (m_WaitDialog != null && m_WaitDialog.isShowing()) {
                        m_WaitDialog.dismiss();
                    }
                    device_version_text.setText(DeviceUtils.deviceVersion);
                    ESLog.e("GET_DEVICE_PARAMS_ACTION：获取设备名称、镜像、版本号");
                    break;

                case 304: // 获取开关机参数
                    ESLog.e("GET_DEVICE_PARAMS_ACTION：获取开关机参数");
                    break;

                // Closes the progress dialog when one is showing and warns that the battery is too
                // low for an update.
                case 18:
                    if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
                        m_ProgressDialog.dismiss();
                    }
                    ShowDeviceLowPower();
                    break;

                // Read replies for the three toggles repaint each icon from its static flag, which
                // corrects any optimistic flip made in the listener.
                case 1088:    // 自动录像
                    automatic_recording_check.setImageResource(!DeviceUtils.isAutomaticRecording?R.drawable.unchecked:R.drawable.checked);
                    break;

                case 1312:    // 画面变化检测
                    move_detection_check.setImageResource(!DeviceUtils.isMoveDetection?R.drawable.unchecked:R.drawable.checked);
                    break;

                case 1344:    // 视频片段时长
                    recording_duration_check.setImageResource(!DeviceUtils.isRecordingDuration?R.drawable.unchecked:R.drawable.checked);
                    break;

                case 1408:
                    photosizeshow(DeviceUtils.Photosize);
                    break;
                case 1536:
                    recordselectshow(DeviceUtils.c60nRecord);
                    break;
                // Replies to the three toggle set commands. Success marks formattingsd, so a later
                // format stops downloads first. Failure re-reads all three toggles so their icons
                // return to the device's real state.
                case 1072:
                case 1296:
                case 1328:
                    ESLog.showToast(C60NSettingsActivity.this, msg.arg1 == 0 ? getString(R.string.setting_success) : getString(R.string.setting_faild), Toast.LENGTH_SHORT);
                    if (msg.arg1 == 0){
                        NetWorkUtils.formattingsd = true;
                    } else {
                        DeviceUtils.getInstance().getautomaticRecording(handler);
                        DeviceUtils.getInstance().getMoveDetection(handler);
                        DeviceUtils.getInstance().getRecordingDuration(handler);
                    }
                    break;
                // Dismisses any wait dialog still showing, for example the one opened for
                // formatting, then reports the result by arg1.
                case 64:
                    if (m_WaitDialog.isShowing()) {
                        m_WaitDialog.dismiss();
                    }
                    ESLog.showToast(C60NSettingsActivity.this, msg.arg1 == 0 ? getString(R.string.setting_success) : getString(R.string.setting_faild), Toast.LENGTH_SHORT);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Information-only dialog; its OK button has no action beyond closing.
     */
    private void ShowDeviceLowPower(){
        AlertDialog dialog = new AlertDialog(this).builder();
        dialog.setMsg(getString(R.string.tips_update_device_lowpower));
        dialog.setPositiveButton(getString(R.string.ok), null);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ESLog.e("onDestroy");
        // Dismissing here stops a dialog from outliving its window when the activity is destroyed
        // while it is showing.
        if (m_WaitDialog != null && m_WaitDialog.isShowing()) {
            m_WaitDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ESLog.e("onPause");
        // Detaching the callback means DeviceManager events are ignored until the next onResume
        // installs a new one.
        DeviceManager.getInstance().deviceManagerCallback = null;
        // Only a non-empty version is stored, so an empty value never overwrites one saved
        // earlier; onResume reads it back on the next visit.
        if(!(DeviceUtils.deviceVersion.equals(""))) {
            NetWorkUtils.setdeviceVersion(this, DeviceUtils.deviceVersion);
        }
    }

}
