/*
 * Shows and edits the settings of the current camera device. onResume fetches the device handle,
 * registers a DeviceManager state callback, shows the wait dialog and asks IpcBean for the device
 * parameters. The reply arrives at handler as message 17476, which fills in the nickname, firmware
 * version and the alarm, timing-record and mirror checkboxes, then dismisses the dialog. Toggle
 * clicks send the opposite of the current value and wait for their own reply codes, while the
 * other rows open sub-screens. onPause removes the callback and the dialog, so state events are
 * handled only while this screen is in front.
 */
package com.aldavio.activity.IPCActivity;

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
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.bean.IpcBean;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.WaitDialogBlack;

import java.io.File;

public class DeviceSettingActivity extends BaseActivity {
	private RelativeLayout back_layout;
	private RelativeLayout device_name_setting_layout;
	private RelativeLayout device_pwd_setting_layout;
	private RelativeLayout device_storage_setting_layout;
	private RelativeLayout device_restart_layout;
	private RelativeLayout device_time_setting_layout;
	private RelativeLayout device_net_setting_layout;
	private TextView title_text;
	private TextView device_name_text;
	private TextView device_name_value;
	private TextView device_pwd_text;
	private TextView device_storage_text;
	private TextView device_version_text;
	private TextView device_version_value;
	private TextView device_alarm_text;
	private TextView device_timing_record_text;
	private TextView device_mirror_text;
	private TextView device_restart_text;
	private TextView device_time_setting_text;
	private TextView device_net_setting_text;
	private ImageView alarm_check;
	private ImageView timing_record_check;
	private ImageView mirror_check;
	private ImageView refresh_img;
	/**
	 * Holds the parameters read back from the device; isAlarm, isTimingRecording, isMirror and
	 * device_version are read when replies arrive.
	 */
	private IpcBean device;
	private WaitDialogBlack m_WaitDialog;
	/**
	 * Prompt type passed to ShowPromptDlg; only this type makes the OK button do anything.
	 */
	private static final int RESTART_DEVICE = 1;// 重启设备

	/** SetAlarmRecord操作的动作码 */
	public static final int SET_ALARM_SETTING_ACTION = 4113;
	/**
	 * Message what codes the handler switches on: 4130 is handled as the reply to a timing-record
	 * change, 4181 as a device state change.
	 */
	public static final int SET_TIMERECORDING_SETTING_ACTION = 4130;
	public static final int DEVICE_STATE_CHANGE_ACTION = 4181;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.device_setting_layout);
		initView();
		initClick();
		m_WaitDialog = new WaitDialogBlack(DeviceSettingActivity.this,
				getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
		// Created in onCreate so that it already exists when onResume requests the parameters.
		device = new IpcBean();
		// Logs the path of the first file in the IPC update directory, only if the directory
		// exists and lists at least one file.
		File parta = new File(MinovexIpcUtil.getIPCDeviceUpdataPath());
		if (parta.exists()) {
			File files[] = parta.listFiles();
			if (files != null && files.length > 0) {
				ESLog.e("PPPPPPPATH=====>" + files[0].getAbsolutePath());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handle is refreshed on every resume and again whenever the callback reports state 0
		// for this device.
		hSock = DeviceManager.getInstance().getDeviceHandle(deviceName,
				DeviceManager.getInstance().remote);
		DeviceManager.getInstance().deviceManagerCallback = new DeviceManager.DeviceManagerCallback() {

			@Override
			public void DeviceManagerStateCallback(String devID,
					boolean isRemote, final int state) {
				// Ignores events for other devices or for the other remote/local mode.
				if (devID.equals(deviceName)
						&& isRemote == DeviceManager.getInstance().remote) {
					// State 0 refreshes the handle. States 3 and 6 both show the offline toast,
					// posted through handler, which is created on the main thread, so the toast is
					// shown there whatever thread delivers the callback.
					if (state == 0) {
						hSock = DeviceManager.getInstance().getDeviceHandle(
								devID, DeviceManager.getInstance().remote);
					} else if (state == 6) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										R.string.device_is_offLine,
										Toast.LENGTH_SHORT).show();
							}
						});
					} else if (state == 3) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										R.string.device_is_offLine,
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				}

			}

			@Override
			public void DeviceManagerListChangeCallback() {

			}
		};

		// Every resume rereads all parameters, including on return from the rename screen, which
		// is how a new nickname appears here.
		m_WaitDialog.show();
		device.getDeviceParams(handler);

	}

	/**
	 * init the views
	 */
	private void initView() {
		title_text = (TextView) this.findViewById(R.id.title_text);
		device_name_text = (TextView) this
				.findViewById(R.id.device_name_setting_text);
		device_name_value = (TextView) this.findViewById(R.id.device_name_value);
		device_pwd_text = (TextView) this
				.findViewById(R.id.device_pwd_setting_text);
		device_storage_text = (TextView) this
				.findViewById(R.id.device_storage_text);
		device_version_text = (TextView) this
				.findViewById(R.id.device_version_text);
		device_version_value = (TextView) this
				.findViewById(R.id.device_version_value);
		device_restart_text = (TextView) this
				.findViewById(R.id.device_restart_text);
		device_time_setting_text = (TextView) this
				.findViewById(R.id.device_time_setting_text);
		device_net_setting_text = (TextView) this
				.findViewById(R.id.device_net_setting_text);
		device_alarm_text = (TextView) this.findViewById(R.id.device_alarm_text);
		device_timing_record_text = (TextView) this
				.findViewById(R.id.device_timing_record_text);
		device_mirror_text = (TextView) this
				.findViewById(R.id.device_mirror_text);
		title_text.getPaint().setFakeBoldText(true);
		back_layout = (RelativeLayout) this.findViewById(R.id.back_layout);
		device_name_setting_layout = (RelativeLayout) this
				.findViewById(R.id.device_name_setting_layout);
		device_pwd_setting_layout = (RelativeLayout) this
				.findViewById(R.id.device_pwd_setting_layout);
		device_storage_setting_layout = (RelativeLayout) this
				.findViewById(R.id.device_storange_setting_layout);
		device_restart_layout = (RelativeLayout) this
				.findViewById(R.id.device_restart_layout);
		device_time_setting_layout = (RelativeLayout) this
				.findViewById(R.id.device_time_setting_layout);
		device_net_setting_layout = (RelativeLayout) this
				.findViewById(R.id.device_net_setting_layout);
		alarm_check = (ImageView) this.findViewById(R.id.alarm_check);
		timing_record_check = (ImageView) this
				.findViewById(R.id.timing_record_check);
		mirror_check = (ImageView) this.findViewById(R.id.mirror_check);
		refresh_img = (ImageView) this.findViewById(R.id.refresh_img);
	}

	/**
	 * init view`s click event
	 */
	private void initClick() {
		back_layout.setOnClickListener(listener);
		device_name_setting_layout.setOnClickListener(listener);
		device_pwd_setting_layout.setOnClickListener(listener);
		device_storage_setting_layout.setOnClickListener(listener);
		device_restart_layout.setOnClickListener(listener);
		refresh_img.setOnClickListener(listener);
		device_time_setting_layout.setOnClickListener(listener);
		device_net_setting_layout.setOnClickListener(listener);
		alarm_check.setOnClickListener(listener);
		timing_record_check.setOnClickListener(listener);
		mirror_check.setOnClickListener(listener);
	}

	/**
	 * 点击事件处理
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			int id = v.getId();
			if (id == R.id.back_layout) {
				finish();
			} else if (id == R.id.refresh_img) {
				m_WaitDialog.show();
				device.getDeviceParams(handler);
			} else if (id == R.id.device_name_setting_layout) {
				intent.setClass(DeviceSettingActivity.this,
						DeviceRenameActivity.class);
				// Passes the displayed nickname as the rename screen's prefill; a blank display
				// sends an empty string.
				intent.putExtra("deviceName", device_name_value
						.getText().toString());
				startActivity(intent);
			} else if (id == R.id.device_pwd_setting_layout) {
				intent.setClass(DeviceSettingActivity.this,
						DevicemodifyPwdActivity.class);
				startActivity(intent);
			} else if (id == R.id.device_storange_setting_layout) {
				intent.setClass(DeviceSettingActivity.this,
						DeviceStorageActivity.class);
				startActivity(intent);
			} else if (id == R.id.device_restart_layout) {
				ShowPromptDlg(RESTART_DEVICE,
						getResources().getString(R.string.sure_restart_device));
			} else if (id == R.id.device_time_setting_layout) {
				intent.setClass(DeviceSettingActivity.this,
						DeviceTimeSettingActivity.class);
				startActivity(intent);
			} else if (id == R.id.device_net_setting_layout) {
				intent.setClass(DeviceSettingActivity.this,
						DeviceWifiSettingActivity.class);
				startActivity(intent);
			} else if (id == R.id.alarm_check) {
				// Each toggle sends the inverse of the last value read from the device and keeps
				// the wait dialog up until the reply arrives. The checkbox image is redrawn only
				// in that reply's handler case.
				m_WaitDialog.show();
				if (device.isAlarm) {
					device.setAlarmRecording(handler, false);
				} else {
					device.setAlarmRecording(handler, true);
				}
				// Stores 0 under MOTION_SWITCH in the SETTINGS preferences on every alarm toggle,
				// whether alarm recording is being turned on or off.
				getSharedPreferences("SETTINGS", MODE_PRIVATE).edit()
						.putInt("MOTION_SWITCH", 0).commit();
			} else if (id == R.id.timing_record_check) {
				m_WaitDialog.show();
				if (device.isTimingRecording) {
					device.setTimingRecord(handler, false);
				} else {
					device.setTimingRecord(handler, true);
				}
			} else if (id == R.id.mirror_check) {
				m_WaitDialog.show();
				// Mirror state is kept in the static DeviceUtils.isRotate rather than in device;
				// it is copied from device.isMirror on each parameter reply.
				if (DeviceUtils.isRotate) {
					DeviceUtils.getInstance().setMirrorParams(handler, false);
				} else {
					DeviceUtils.getInstance().setMirrorParams(handler, true);
				}
			}
		}
	};

	/**
	 * 接受回调信息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Parameter reply: a null or empty nickname is shown as blank text.
			case 17476:
				String deviceNick = DeviceManager.getInstance().getDeviceNick(
						deviceName, deviceType,
						DeviceManager.getInstance().remote);
				if (deviceNick != null && deviceNick.length() > 0) {
					device_name_value.setText(deviceNick);
				} else {
					device_name_value.setText("");
				}
				device_version_value.setText(device.device_version);
				// Publishes the mirror flag to the static DeviceUtils.isRotate, which both the
				// mirror click and case 32 read.
				DeviceUtils.isRotate = device.isMirror;
				if (device.isAlarm) {
					alarm_check.setImageResource(R.drawable.checked);
				} else {
					alarm_check.setImageResource(R.drawable.unchecked);
				}
				if (DeviceUtils.isRotate) {
					mirror_check.setImageResource(R.drawable.checked);
				} else {
					mirror_check.setImageResource(R.drawable.unchecked);
				}
				if (device.isTimingRecording) {
					timing_record_check.setImageResource(R.drawable.checked);
				} else {
					timing_record_check.setImageResource(R.drawable.unchecked);
				}

				m_WaitDialog.cancel();
				break;

			// Reply to a mirror change: arg1 0 means success. Either way, the checkbox is redrawn
			// from DeviceUtils.isRotate.
			case 32:
				if (msg.arg1 == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.setting_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT).show();
				}
				if (DeviceUtils.isRotate) {
					mirror_check.setImageResource(R.drawable.checked);
				} else {
					mirror_check.setImageResource(R.drawable.unchecked);
				}
				m_WaitDialog.cancel();
				break;
			// A timing-record reply with arg1 0 counts as success. The checkbox is redrawn from
			// device.isTimingRecording whatever the outcome.
			case SET_TIMERECORDING_SETTING_ACTION:
				m_WaitDialog.cancel();
				if (msg.arg1 == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.setting_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT).show();
				}
				if (device.isTimingRecording) {
					timing_record_check.setImageResource(R.drawable.checked);
				} else {
					timing_record_check.setImageResource(R.drawable.unchecked);
				}
				m_WaitDialog.cancel();

				break;
			// An alarm reply counts as success only when both arg1 and arg2 are 0; for example,
			// arg1 0 with arg2 1 shows the failure toast. The checkbox is then redrawn from
			// device.isAlarm.
			case SET_ALARM_SETTING_ACTION: {
				m_WaitDialog.cancel();
				if (msg.arg1 == 0 && msg.arg2 == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.setting_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT).show();
				}
				if (device.isAlarm) {
					alarm_check.setImageResource(R.drawable.checked);
				} else {
					alarm_check.setImageResource(R.drawable.unchecked);
				}
				m_WaitDialog.cancel();
				break;
			}
			// Any nonzero arg1 is treated as the device going offline and closes the screen; 0 is
			// ignored.
			case DEVICE_STATE_CHANGE_ACTION:
				if (msg.arg1 != 0) {
					Toast.makeText(getApplicationContext(),
							R.string.device_is_offLine, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				break;
			}
		}
	};

	/**
	 * Builds a confirmation dialog with tip as its message; Cancel only closes it.
	 */
	private void ShowPromptDlg(final int type, String tip) {
		AlertDialog alertDlg = new AlertDialog(this).builder();
		alertDlg.setMsg(tip);
		alertDlg.setPositiveButton(getResources().getString(R.string.ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (type == RESTART_DEVICE) {
							m_WaitDialog.show();
							// No reply is awaited for the restart: the wait dialog stays up for a
							// fixed 60 * 1000 ms = 60 s, then the screen closes.
							DeviceUtils.getInstance().restart();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									m_WaitDialog.cancel();
									finish();
								}
							}, 60 * 1000);
						}
					}
				});
		alertDlg.setNegativeButton(getResources().getString(R.string.cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});
		alertDlg.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the state callback so it cannot act on this screen while another is in front;
		// onResume installs a fresh one. An open wait dialog is dismissed so it does not outlive
		// the screen.
		DeviceManager.getInstance().deviceManagerCallback = null;
		if (m_WaitDialog.isShowing()) {
			m_WaitDialog.dismiss();
		}
	}

}
