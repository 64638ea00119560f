/*
 * Shows the camera's memory card state with total, used and free capacity, and lets the user
 * format the card. Each onResume shows a blocking wait dialog and asks an IpcBean for the storage
 * data, passing the shared handler. Replies come back as Messages to that handler, which fills the
 * views and cancels the dialog. Formatting is confirmed in a dialog and sent through DeviceUtils
 * with the same handler. A successful format result starts a fresh storage query so the figures
 * update.
 */
package com.aldavio.activity.IPCActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.bean.IpcBean;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.WaitDialogBlack;

/**
 * 设备存储空间
 */
public class DeviceStorageActivity extends BaseActivity {

	private RelativeLayout back_layout;
	private TextView title_text;
	private TextView sdcard_state, sdcard_state_value; // 存储卡状态
	private TextView total_size, total_size_value; // 总容量
	private TextView use_size, use_size_value; // 已用容量
	private TextView free_size, free_size_value; // 剩余容量
	private TextView sdcard_format; // 格式化
	private LinearLayout storage_layout;

	/**
	 * Shared by the query flow and the format flow. It is shown before each request and cancelled
	 * by the handler when the matching reply arrives. Touching outside it does not dismiss it.
	 */
	private WaitDialogBlack m_WaitDialog;
	private IpcBean device;
	public static final int FORMAT_SDCARD_ACTION = 1; // 格式化sdcard
	public static final int GET_STORAGE_INFO_ACTION = 2; // 获得设备存储信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.device_storage_layout);
		initView();
		initClick();
		m_WaitDialog = new WaitDialogBlack(DeviceStorageActivity.this, getResources().getString(R.string.prompt_wait));// 创建等待框
		m_WaitDialog.setCanceledOnTouchOutside(false);
		// Created here so getStorageInfo has a bean to call when onResume runs.
		device = new IpcBean();
	}

	private void initView() {
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.getPaint().setFakeBoldText(true);
		sdcard_state = (TextView) findViewById(R.id.sdcard_state);
		sdcard_state_value = (TextView) findViewById(R.id.sdcard_state_value);
		total_size = (TextView) findViewById(R.id.total_size);
		total_size_value = (TextView) findViewById(R.id.total_size_value);
		use_size = (TextView) findViewById(R.id.use_size);
		use_size_value = (TextView) findViewById(R.id.use_size_value);
		free_size = (TextView) findViewById(R.id.free_size);
		free_size_value = (TextView) findViewById(R.id.free_size_value);
		sdcard_format = (TextView) findViewById(R.id.sdcard_format);
		storage_layout= (LinearLayout) findViewById(R.id.storage_layout);
	}

	private void initClick() {
		back_layout.setOnClickListener(listener);
		sdcard_format.setOnClickListener(listener);
	}

	private OnClickListener listener = new OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.back_layout) {
				finish();
			} else if (id == R.id.sdcard_format) {
				// 显示格式化提示对话框
				ShowPromptDlg();
			}
		}
	};

	@Override
	protected void onResume() {
		// Runs on every resume, so the figures reload each time the screen comes back to the
		// front, not only when it first opens.
		getStorageInfo();
		super.onResume();
	}

	/**
	 * 获取存储信息
	 */
	public void getStorageInfo() {
		m_WaitDialog.show();
		device.getDeviceStorage(handler);
	}
	/*
	 * 更新UI界面
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_STORAGE_INFO_ACTION:
				// arg1 zero marks success. On any other value the views keep their previous
				// contents, but the wait dialog below is still cancelled.
				if (msg.arg1 == 0) {
					long storage = 0, free = 0;
					// In the reply payload, bytes 8-15 hold the total capacity and bytes 16-23 the
					// free capacity, each read as an 8-byte long. Used space is derived as total
					// minus free, and arg2 carries the card state.
					byte[] content = (byte[]) msg.obj;
					int sdstate = msg.arg2;
					storage = Long.valueOf(MinovexIpcUtil
							.toLong(MinovexIpcUtil.subByte(content, 8, 8)));
					free = Long.valueOf(MinovexIpcUtil
							.toLong(MinovexIpcUtil.subByte(content, 16, 8)));

					total_size_value.setText(getTrafficText(storage));
					use_size_value.setText(getTrafficText(storage - free));
					free_size_value.setText(getTrafficText(free));

					// Only states 0, 1 and 2 set the state text; any other value leaves the
					// previous text in place.
					switch (sdstate) {
					case 0: // 无卡
						sdcard_state_value.setText(getResources().getString(
								R.string.sdcard_state_no_card));
						sdcard_format.setVisibility(View.GONE);
						break;
					case 1: // 有卡 可录像
						sdcard_state_value.setText(getResources().getString(
								R.string.sdcard_state_recording));
						sdcard_format.setVisibility(View.VISIBLE); 
						break;
					case 2: // 有卡 不可录像
						sdcard_state_value.setText(getResources().getString(
								R.string.sdcard_state_free));
						sdcard_format.setVisibility(View.VISIBLE); 
						break;
					}
					// Applied after the state switch and overrides its format-button visibility.
					// State 0 hides both the capacity rows and the format button, and every other
					// arg2 value shows both.
					if(msg.arg2 == 0){
						storage_layout.setVisibility(View.GONE);
						sdcard_format.setVisibility(View.GONE);
					}else{
						storage_layout.setVisibility(View.VISIBLE);
						sdcard_format.setVisibility(View.VISIBLE);
					}
				}
				m_WaitDialog.cancel();
				break;
			// For the format reply, the wait dialog is closed first. On success, the new storage
			// query reopens it until fresh figures arrive.
			case 64: // 格式化结果
				m_WaitDialog.cancel();
				if (msg.arg1 == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.setting_success, Toast.LENGTH_SHORT).show();
					// 更新存储信息UI
					getStorageInfo();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * 获取带有单位信息的流量文本
	 * 
	 * @param size
	 *            流量大小
	 */
	private static String getTrafficText(long size) {
		String strtrafficUnit;
		double strtraffic;
		// Converts bytes to whole kilobytes first by integer division, then picks the unit by
		// strict greater-than tests. Example: 3,221,225,472 bytes gives s = 3,145,728, which is
		// above 1,048,576, so the result is 3145728 / 1024 / 1024 = "3.00GB". An s of exactly 1024
		// stays in the KB branch as "1024.00KB".
		long s = size / 1024;
		if (s > (1024 * 1024)) {
			strtraffic = (s / 1024.0) / 1024.0;
			strtrafficUnit = "GB";
		} else if (s > 1024) {
			strtraffic = s / 1024.0;
			strtrafficUnit = "MB";
		} else {
			strtraffic = s;
			strtrafficUnit = "KB";
		}
		// String.format uses the default locale, so the decimal separator can be a comma on some
		// devices.
		return String.format("%.02f%s", strtraffic, strtrafficUnit);
	}

	/**
	 * 显示SD卡格式化提示对话框
	 */
	private void ShowPromptDlg() {
		AlertDialog dlg = new AlertDialog(this).builder();
		dlg.setMsg(getResources().getString(R.string.sure_to_format_sdcard));
		dlg.setPositiveButton(getResources().getString(R.string.ok),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The wait dialog stays up until the format reply reaches the handler.
						m_WaitDialog.show();
						// 格式化SD卡
						DeviceUtils.getInstance()
								.deviceFormat(handler,
										30000, hSock);
					}
				}).setNegativeButton(getResources().getString(R.string.cancel),
				new OnClickListener() {
					// Cancel has an empty body, so no request is sent.
					@Override
					public void onClick(View v) {

					}
				}).show();
	}

}
