/*
 * Shows and edits the settings of a connected camera device: each row either opens another
 * activity to pick a value, toggles a value directly, or asks for confirmation before sending a
 * device command. On resume it looks up the device handle and registers a connection callback.
 * Unless a stored flag says the values were already fetched, it also shows a wait dialog and fires
 * a batch of DeviceUtils queries that all report back to the shared handler. That handler switches
 * on the message code and redraws the matching view from static DeviceUtils fields, which onResume
 * also reads directly. onPause unregisters the callback and saves the device version string for
 * the next visit.
 */
package com.aldavio.activity.ESR302Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.IPCActivity.DeviceRenameActivity;
import com.aldavio.activity.c90activity.DevicemodifyPwdActivity;
import com.aldavio.activity.c90activity.SelectRecordActivity;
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

public class ESR302SettingsActivity extends BaseActivity{

	private RelativeLayout back_layout;
	private RelativeLayout pwd_setting_layout;

	private RelativeLayout device_version_layout;
	private TextView device_version_text;
	private RelativeLayout compress_resolution_layout;
	private TextView compress_resolution_tv;
	private RelativeLayout synchronization_time_layout;
	private RelativeLayout formatting_tf_layout;
	private RelativeLayout restore_default_layout;

	private ImageView time_watermark_check;
	private ImageView cvbs_check;
    /**
     * Created in onCreate after initView; it is shown for the query batch and for confirmed
     * commands, and dismissed by handler codes 16, 64, 848 and 880 or by onDestroy.
     */
    private WaitDialogBlack m_WaitDialog;
    private AlertDialog dlg;
	private android.app.AlertDialog m_ProgressDialog = null;
	private boolean isWaitUpdate = false;
	/**
	 * Filled with the current SSID in onResume and passed as the deviceName extra to the password
	 * screen, unlike the rename screen, which gets the displayed camera name.
	 */
	private String name = "";
	private RelativeLayout mains_frequency_layout;
	private TextView mains_frequency_tv;
	private RelativeLayout videosegment_layout;
	private TextView videosegment_tv;
	private RelativeLayout camera_name_layout;
	private RelativeLayout gravity_sensor_layout;
	private TextView gravity_sensor_tv;
	private TextView camera_name_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.esr302_settings_layout);
		MainActivity.setTranslucentStatus(ESR302SettingsActivity.this);
		initView();
		m_WaitDialog = new WaitDialogBlack(this,getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
	}
	private void initView() {
		back_layout =  (RelativeLayout) findViewById(R.id.back_layout);
		pwd_setting_layout =  (RelativeLayout) findViewById(R.id.pwd_setting_layout);
		device_version_layout =  (RelativeLayout) findViewById(R.id.device_version_layout);
		compress_resolution_layout =  (RelativeLayout) findViewById(R.id.compress_resolution_layout);
		time_watermark_check = (ImageView)findViewById(R.id.time_watermark_check);
		compress_resolution_tv  = (TextView) findViewById(R.id.compress_resolution_tv);
		device_version_text = (TextView) findViewById(R.id.device_version_text);
		videosegment_tv = (TextView) findViewById(R.id.videosegment_tv);
		mains_frequency_tv = (TextView) findViewById(R.id.mains_frequency_tv);
		// The text view gets the same listener as its row, so a tap on either reaches the same
		// switch case; the same holds for videosegment_tv and gravity_sensor_tv below.
		mains_frequency_tv.setOnClickListener(listener);
		videosegment_layout = (RelativeLayout) findViewById(R.id.videosegment_layout);
		camera_name_layout = (RelativeLayout) findViewById(R.id.camera_name_layout);
		cvbs_check = (ImageView)findViewById(R.id.cvbs_check);
		gravity_sensor_layout = (RelativeLayout) findViewById(R.id.gravity_sensor_layout);

		formatting_tf_layout =  (RelativeLayout) findViewById(R.id.formatting_tf_layout);
		synchronization_time_layout =  (RelativeLayout) findViewById(R.id.synchronization_time_layout);
		restore_default_layout =  (RelativeLayout) findViewById(R.id.restore_default_layout);
		mains_frequency_layout =  (RelativeLayout) findViewById(R.id.mains_frequency_layout);
		gravity_sensor_tv =  (TextView) findViewById(R.id.gravity_sensor_tv);
		camera_name_tv = (TextView) findViewById(R.id.camera_name_tv);

		back_layout.setOnClickListener(listener);
		pwd_setting_layout.setOnClickListener(listener);
		device_version_layout.setOnClickListener(listener);
		compress_resolution_layout.setOnClickListener(listener);
		videosegment_layout.setOnClickListener(listener);
		mains_frequency_layout.setOnClickListener(listener);

		time_watermark_check.setOnClickListener(listener);
		cvbs_check.setOnClickListener(listener);
		gravity_sensor_layout.setOnClickListener(listener);
		formatting_tf_layout.setOnClickListener(listener);
		synchronization_time_layout.setOnClickListener(listener);
		videosegment_tv.setOnClickListener(listener);
		gravity_sensor_tv.setOnClickListener(listener);
		restore_default_layout.setOnClickListener(listener);
		camera_name_layout.setOnClickListener(listener);

		// Icons start from the cached static flags, not a device read; handler codes 800 and 832
		// redraw them when query replies arrive.
		time_watermark_check.setImageResource((DeviceUtils.istimeWatermarkOpen)?R.drawable.checked:R.drawable.unchecked);
		cvbs_check.setImageResource((DeviceUtils.isCVBS)?R.drawable.checked:R.drawable.unchecked);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// hSock and deviceName come from BaseActivity; the handle is looked up by the shared
		// device name and current remote mode, and is later passed to the format and download
		// calls.
		hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
		// A new callback replaces any previous one on each resume and is cleared in onPause, so
		// only this screen reacts while it is in the foreground; events for another device or
		// remote mode are ignored.
		DeviceManager.getInstance().deviceManagerCallback = new DeviceManager.DeviceManagerCallback() {
			@Override
			public void DeviceManagerStateCallback(String deviceName, boolean remote, int state) {
				if (deviceName.equals(BaseActivity.deviceName) &&
						remote == DeviceManager.getInstance().remote) {
					// State 0 repeats the handle lookup so hSock stays current; state 6 shows the
					// disconnect toast and closes the screen.
					if (state == 0) {
						hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
					} else if (state == 6) {
						// The screen stays open on state 6 while isWaitUpdate is set or while
						// SelectRecordActivity reports it is changing the record setting.
						if (!isWaitUpdate && !SelectRecordActivity.isSettingRecord) {
							Toast.makeText(ESR302SettingsActivity.this, getString(R.string.callback_disconnected), Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				}
			}

			@Override
			public void DeviceManagerListChangeCallback() {
			}
		};
		// "Setting" is cleared whenever a value is changed, so the device is queried again
		boolean isSetting = NetWorkUtils.getBoolean(ESR302SettingsActivity.this,"Setting");
		Log.e("DeviceUtils","onResume"+isSetting);
		// Both conditions must hold. For example, on the first visit the flag is false, so the
		// seven queries run and the flag becomes true; a later toggle clears it, so the next
		// onResume queries again.
		if(!m_WaitDialog.isShowing() && !isSetting) {
			m_WaitDialog.show();
			DeviceUtils.getInstance().getVideoSegment(handler);
			// 4099 equals 0x1003, the same code passed to setTimeWatermark when the watermark is
			// toggled.
			DeviceUtils.getInstance().getTimeWatermark(handler , 4099);
			DeviceUtils.getInstance().getCVBS(handler);
			DeviceUtils.getInstance().getSynchronizationTime(handler);
			DeviceUtils.getInstance().getMainsFrequency(handler);
			DeviceUtils.getInstance().getGravitySensor(handler);
			DeviceUtils.getInstance().getDeviceParams(handler);
			// The flag is set right after the queries are sent, before any reply, so a resume that
			// happens while replies are pending does not send the batch again.
			NetWorkUtils.setBoolean(ESR302SettingsActivity.this,"Setting",true);
			Log.e("DeviceUtils","获取数据:"+DeviceUtils.videosegment);
		}
		// These views are filled at once from the cached statics and may show old values until the
		// handler messages redraw them.
		compress_resolution_tv.setText(DeviceUtils.ESR302Record == 0?
				ESR302SettingsActivity.this.getString(R.string.dps_720):ESR302SettingsActivity.this.getString(R.string.dps_1080));
		mains_frequency_tv.setText(DeviceUtils.MainsFrequency == 0?R.string._50hz:R.string._60hz);

		// Only 0, 1 and 2 are mapped; any other value leaves the previous text in place. The same
		// mapping appears under handler code 912 and must be kept in step with this one.
		if(DeviceUtils.videosegment == 0) {
			videosegment_tv.setText(R.string.one_minute);
		} else if (DeviceUtils.videosegment == 1) {
			videosegment_tv.setText(R.string.three_minutes);
		} else if (DeviceUtils.videosegment == 2) {
			videosegment_tv.setText(R.string.five_minutes);
		}

		// Values 0 to 3 are mapped, and this mapping is repeated under handler code 1040; any
		// other value leaves the text unchanged.
		if(DeviceUtils.GravitySensor == 0) {
			gravity_sensor_tv.setText(R.string.close);
		} else if (DeviceUtils.GravitySensor == 1) {
			gravity_sensor_tv.setText(R.string.video_h);
		} else if (DeviceUtils.GravitySensor == 2) {
			gravity_sensor_tv.setText(R.string.video_l);
		} else if (DeviceUtils.GravitySensor == 3) {
			gravity_sensor_tv.setText(R.string.video_m);
		}
		name = NetworkUtils.getCurrentSSID();
		// The stored version is shown only when it is non-empty; onPause writes it from
		// DeviceUtils.deviceVersion.
		if(!NetWorkUtils.getdeviceVersion(ESR302SettingsActivity.this).equals("")) {
			device_version_text.setText(NetWorkUtils.getdeviceVersion(ESR302SettingsActivity.this));
		}
		camera_name_tv.setText(deviceName);
	}
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// One Intent is built per click, but only the cases that call setClass use it.
			Intent intent  = new Intent();
			switch (v.getId()){
				case R.id.back_layout:
					ESR302SettingsActivity.this.onBackPressed();
					break;
				case R.id.pwd_setting_layout:
					intent.setClass(ESR302SettingsActivity.this,DevicemodifyPwdActivity.class);
					intent.putExtra("deviceName",name);
					startActivity(intent);
					break;
				case R.id.compress_resolution_layout:
					intent.setClass(ESR302SettingsActivity.this,SelectRecordActivity.class);
					intent.putExtra("isesr302",true);
					startActivity(intent);
					break;
			  case R.id.videosegment_tv:
			  case R.id.videosegment_layout:
				   intent.setClass(ESR302SettingsActivity.this,SelectVideoSegmentActivity.class);
				   startActivity(intent);
			  	 break;
				case R.id.camera_name_layout:
					intent.setClass(ESR302SettingsActivity.this,DeviceRenameActivity.class);
					intent.putExtra("deviceName",camera_name_tv.getText().toString());
					startActivity(intent);
					break;
				case R.id.mains_frequency_tv:
				case R.id.mains_frequency_layout:
					intent.setClass(ESR302SettingsActivity.this , MainsFrequencyActivity.class);
					startActivity(intent);
					break;
				case R.id.time_watermark_check:
					// The icon is drawn from the inverted flag, the command is sent with the
					// inverted value, and only then is the static flag flipped. Flipping first
					// would send the old value. Example: with the flag true, the icon becomes
					// unchecked, setTimeWatermark receives false, and the flag ends false.
					time_watermark_check.setImageResource((!DeviceUtils.istimeWatermarkOpen)?R.drawable.checked:R.drawable.unchecked);
					DeviceUtils.getInstance().setTimeWatermark(handler,!DeviceUtils.istimeWatermarkOpen,0x1003);
					DeviceUtils.istimeWatermarkOpen = !DeviceUtils.istimeWatermarkOpen;
					NetWorkUtils.setBoolean(ESR302SettingsActivity.this,"Setting",false);
					break;
				case R.id.cvbs_check:
					// Same order as the watermark toggle: icon, then command with the inverted
					// value, then the flag flip.
					cvbs_check.setImageResource((!DeviceUtils.isCVBS)?R.drawable.checked:R.drawable.unchecked);
					DeviceUtils.getInstance().setCVBS(handler,!DeviceUtils.isCVBS);
					DeviceUtils.isCVBS = !DeviceUtils.isCVBS;
					NetWorkUtils.setBoolean(ESR302SettingsActivity.this,"Setting",false);
					break;
				case R.id.gravity_sensor_tv:
				case R.id.gravity_sensor_layout:
					intent.setClass(ESR302SettingsActivity.this, GravitySensorActivity.class);
					startActivity(intent);
					break;
				case R.id.formatting_tf_layout:
					dlg = new AlertDialog(ESR302SettingsActivity.this).builder();
					dlg.setMsg(getString(R.string.sure_to_format_sdcard));
					dlg.setPositiveButton(getString(R.string.ok), new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!m_WaitDialog.isShowing()){
							   m_WaitDialog.show();
							}
							// formattingsd is set true by the handler after a successful 64, 848
							// or 880 reply; when it is set, the download on hSock is stopped and
							// the flag cleared before the format command is sent.
							if(NetWorkUtils.formattingsd) {
								MediaDownLoadClass2.getInstance().stopDownLoad(hSock);
								NetWorkUtils.formattingsd = false;
							}
							DeviceUtils.getInstance().deviceFormat(handler,30000,hSock);
						}
					});
					dlg.setNegativeButton(getString(R.string.cancel),null);
					dlg.show();
					break;
				case R.id.synchronization_time_layout:
					dlg = new AlertDialog(ESR302SettingsActivity.this).builder();
					dlg.setMsg(getString(R.string.synchronization_time));
					dlg.setPositiveButton(getString(R.string.ok), new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!m_WaitDialog.isShowing()){
								m_WaitDialog.show();
							}
							DeviceUtils.getInstance().setSynchronizationTime(handler,0x1007);
						}
					});
					dlg.setNegativeButton(getString(R.string.cancel),null);
					dlg.show();
					break;
				case R.id.restore_default_layout:
					dlg = new AlertDialog(ESR302SettingsActivity.this).builder();
					dlg.setMsg(getString(R.string.restore_defaults));
					dlg.setPositiveButton(getString(R.string.ok), new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!m_WaitDialog.isShowing()){
								m_WaitDialog.show();
							}
							DeviceUtils.getInstance().setRestoreDefault(handler);
						}
					});
					dlg.setNegativeButton(getString(R.string.cancel),null);
					dlg.show();
					break;
			}
		}
	};
	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				// Of the onResume query replies, only this code dismisses the wait dialog; if it
				// never arrives, the dialog stays up until onDestroy.
				case 16:
					Log.e("DeviceUtils", "GET_DEVICE_PARAMS_ACTION："+"获取设备名称、镜像、版本号");
					if (m_WaitDialog != null && m_WaitDialog.isShowing()) {
						m_WaitDialog.dismiss();
					}
					device_version_text.setText(DeviceUtils.deviceVersion);
				   break;
				case 912:
					if(DeviceUtils.videosegment == 0) {
						videosegment_tv.setText(R.string.one_minute);
					} else if (DeviceUtils.videosegment == 1) {
						videosegment_tv.setText(R.string.three_minutes);
					} else if (DeviceUtils.videosegment == 2) {
						videosegment_tv.setText(R.string.five_minutes);
					}
					break;
				case 1040:
					if(DeviceUtils.GravitySensor == 0) {
						gravity_sensor_tv.setText(R.string.close);
					} else if (DeviceUtils.GravitySensor == 1) {
						gravity_sensor_tv.setText(R.string.video_h);
					} else if (DeviceUtils.GravitySensor == 2) {
						gravity_sensor_tv.setText(R.string.video_l);
					} else if (DeviceUtils.GravitySensor == 3) {
						gravity_sensor_tv.setText(R.string.video_m);
					}
					break;
				case 1056:
					mains_frequency_tv.setText(DeviceUtils.MainsFrequency == 0?R.string._50hz:R.string._60hz);
					break;
				// The second setText decides what is shown: an ESR302Record of 0 gives dps_720 and
				// any other value gives dps_1080, matching onResume.
				case 17185:
					compress_resolution_tv.setText(DeviceUtils.record == 0?
							ESR302SettingsActivity.this.getString(R.string.dps_720):ESR302SettingsActivity.this.getString(R.string.dps_1080));
					compress_resolution_tv.setText(DeviceUtils.ESR302Record == 0? getString(R.string.dps_720):getString(R.string.dps_1080));
					break;
				case 800:
					time_watermark_check.setImageResource((DeviceUtils.istimeWatermarkOpen)?R.drawable.checked:R.drawable.unchecked);
            		break;
				// arg1 of 0 reports success and any other value reports failure; codes 784 and 816
				// below follow the same rule.
				case 96:
					if(msg.arg1 == 0) {
						showText(R.string.setting_success);
					}else {
						showText(R.string.setting_faild);
					}
					break;
				case 784:
				case 816:
					showText(msg.arg1 == 0? R.string.setting_success:R.string.setting_faild);
				  break;
				// These replies end a confirmed command, so the wait dialog is closed before the
				// result toast. On success, formattingsd is marked so that the next format
				// confirmation stops the download first.
				case 64:
				case 848:
				case 880:
				 if(m_WaitDialog.isShowing()){
					 m_WaitDialog.dismiss();
				 }
				 ESLog.showToast(ESR302SettingsActivity.this,msg.arg1==0?getString(R.string.setting_success):getString(R.string.setting_faild),0);
					if(msg.arg1 == 0) {
						NetWorkUtils.formattingsd = true;
					}
				  break;
				case 832:
					cvbs_check.setImageResource((DeviceUtils.isCVBS)?R.drawable.checked:R.drawable.unchecked);
					break;
				// Any progress dialog is closed before the low-power alert so the two are not
				// stacked.
				case 18:
					if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
					{
						m_ProgressDialog.dismiss();
					}
					ShowDeviceLowPower();
					break;
			}
		}
	};
	/**
	 * The local dlg hides the field of the same name, so this alert does not replace the dialog
	 * held by the confirmation cases.
	 */
	private void ShowDeviceLowPower() {
		AlertDialog dlg = new AlertDialog(this).builder();
		dlg.setMsg(getString(R.string.tips_update_device_lowpower));
		dlg.setPositiveButton(getString(R.string.ok), null);
		dlg.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("DeviceUtils","onDestroy");
		// Dismissing here keeps a showing dialog from outliving its activity window.
		if (m_WaitDialog != null && m_WaitDialog.isShowing()) {
			m_WaitDialog.dismiss();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("DeviceUtils","onPause");
		// Clearing the callback stops DeviceManager from calling into a paused screen; onResume
		// installs a fresh one.
		DeviceManager.getInstance().deviceManagerCallback = null;
		// Only a non-empty version is saved, so an empty value never overwrites the stored one
		// that onResume displays.
		if (!DeviceUtils.deviceVersion.equals("")) {
			NetWorkUtils.setdeviceVersion(ESR302SettingsActivity.this, DeviceUtils.deviceVersion);
		}
	}
}
