/*
 * Shows the state and sizes of the device's SD card and lets the user format it. Every resume asks
 * the device for the card info, and message 80 redraws from the DeviceUtils statics. While the
 * screen is in front, a DeviceManager callback keeps hSock current and shows a disconnect prompt
 * if the link drops. Formatting shows a wait dialog, sends the request with hSock, and on message
 * 64 reports the result, re-reads the card info and, after success, asks the playback screen to
 * reload.
 */
package com.aldavio.activity.c90activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.devicemanager.DeviceManager.DeviceManagerCallback;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.WaitDialogBlack;

@SuppressLint("NewApi")
public class DeviceStorageSettingActivity extends BaseActivity {
	private RelativeLayout back_layout;
	private RelativeLayout used_layout;
	private RelativeLayout free_layout;
	private RelativeLayout total_layout;
	private TextView sd_card_state_text;
	private TextView used_size_text;
	private TextView free_size_text;
	private TextView total_size_text;
	private TextView format;
	
	/**
	 * Shown while a format is pending. Both the 80 and 64 handlers dismiss it, so whichever reply
	 * arrives first closes it.
	 */
	private WaitDialogBlack m_WaitDialog = null;
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on while the screen is open, including during a format.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_storageset_layout);
		MainActivity.setTranslucentStatus(this);
		m_WaitDialog = new WaitDialogBlack(this,getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
		initView();
		// Draws from the cached statics so something is visible before the first message 80
		// arrives.
		initSDCardState();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This request is sent before the connection check, so it goes out even when the
		// disconnect prompt is about to be shown.
		DeviceUtils.getInstance().getDeviceSDcardInfo(handler);
		
		// 0: device connected
		if (DeviceManager.getInstance().getDeviceState(deviceName, DeviceManager.getInstance().remote) != 0) {
			showDisonnectPrompt();
			return;
		}
		
		DeviceManager.getInstance().deviceManagerCallback = new DeviceManagerCallback() {
			
			@Override
			public void DeviceManagerStateCallback(String dev_id,
					boolean isRemote, int state) {
				
				if (dev_id.equals(deviceName) 
						&&  isRemote == DeviceManager.getInstance().remote) {
					// State 0 means the device is connected again, and its new handle replaces
					// hSock, which the format request later uses. State 6 shows the prompt through
					// handler.post. That builds the dialog on the thread that owns handler, the
					// main thread that created this activity.
					if (state == 0) {
						hSock = DeviceManager.getInstance().getDeviceHandle(dev_id, DeviceManager.getInstance().remote);
					} else if(state == 6){
						handler.post(new Runnable() {
							
							public void run() {
								showDisonnectPrompt();
							}
						});
						
					}
				}
			}
			
			public void DeviceManagerListChangeCallback() {
				
			}
		};
	}
	
	private void showDisonnectPrompt() {
		AlertDialog builder = new AlertDialog(this).builder();
		builder.setMsg(getString(R.string.callback_disconnected));
		builder.setCancelable(false);
		// The dialog cannot be cancelled, so OK, which opens MainActivity, is the only way out of
		// it.
		builder.setPositiveButton(getString(R.string.ok), new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(DeviceStorageSettingActivity.this, MainActivity.class);
				startActivity(intent);
				
			}
		});
		
		builder.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Clearing the callback stops state updates while paused. onResume installs a new one.
		DeviceManager.getInstance().deviceManagerCallback = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		used_layout = (RelativeLayout) findViewById(R.id.used_layout);
		free_layout = (RelativeLayout) findViewById(R.id.free_layout);
		total_layout = (RelativeLayout) findViewById(R.id.total_layout);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		sd_card_state_text = (TextView) findViewById(R.id.sd_card_state_text);
		used_size_text = (TextView) findViewById(R.id.used_size_text);
		free_size_text = (TextView) findViewById(R.id.free_size_text);
		total_size_text = (TextView) findViewById(R.id.total_size_text);
		format = (TextView) findViewById(R.id.format_btn);
		
		back_layout.setOnClickListener(listener);
		format.setOnClickListener(listener);
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.back_layout) {
				finish();
			} else if (id == R.id.format_btn) {
				// With no card, a toast is shown and no confirmation appears.
				if (DeviceUtils.hasSDcard == 0) {
					makeText(R.string.sdcard_state_no_card);
				} else {
					ShowPromptDlg();
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private void ShowPromptDlg() {
		AlertDialog alertdialog = new AlertDialog(this).builder();
		alertdialog.setMsg(getString(R.string.sure_to_format_sdcard));
		alertdialog.setPositiveButton(getString(R.string.ok),
				v-> {
							// The wait dialog stays up until message 64 dismisses it.
							m_WaitDialog.show();
							DeviceUtils.getInstance().deviceFormat(handler,
									30000, hSock);
				});
		alertdialog.setNegativeButton(getString(R.string.cancel),null);
		alertdialog.show();
	}

	/**
	 * hasSDcard 0 hides the size rows. For 1, SDcardState 2 or 1 picks the status text and the
	 * rows show the cached size strings. Any other hasSDcard value leaves the views as they were.
	 */
	protected void initSDCardState() {
		if (DeviceUtils.hasSDcard == 0) {
			sd_card_state_text.setText(getString(R.string.sdcard_state_no_card));
			used_layout.setVisibility(View.GONE);
			free_layout.setVisibility(View.GONE);
			total_layout.setVisibility(View.GONE);
		} else if (DeviceUtils.hasSDcard == 1) {
			if (DeviceUtils.SDcardState == 2) {
				sd_card_state_text.setText(getString(R.string.has_sdcard));
			} else if (DeviceUtils.SDcardState == 1) {
				sd_card_state_text.setText(getString(R.string.sdcard_state_recording));
			}
			used_layout.setVisibility(View.VISIBLE);
			free_layout.setVisibility(View.VISIBLE);
			total_layout.setVisibility(View.VISIBLE);
			used_size_text.setText(DeviceUtils.usedSize);
			free_size_text.setText(DeviceUtils.freeSize);
			total_size_text.setText(DeviceUtils.totalSize);
			// SDcardState 0 overrides the branch above, so the card reads as absent even when
			// hasSDcard is 1.
			if (DeviceUtils.SDcardState == 0) {
				sd_card_state_text.setText(getString(R.string.sdcard_state_no_card));
				used_layout.setVisibility(View.GONE);
				free_layout.setVisibility(View.GONE);
				total_layout.setVisibility(View.GONE);
			}
		}
		
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 80: // SD card info ack
				if (m_WaitDialog != null)
				{
					if (m_WaitDialog.isShowing())
					{
						m_WaitDialog.dismiss();
					}
				}
				initSDCardState();
				break;
			case 64: // format ack
				if (m_WaitDialog != null)
				{
					if (m_WaitDialog.isShowing())
					{
						m_WaitDialog.dismiss();
					}
				}
				// arg1 0 is a successful format. The screen then re-reads the card info and sends
				// message 25 to the playback screen so it reloads its record list.
				if (msg.arg1 == 0) {
					String strMsg = getString(R.string.sdcard_format) + " " + getString(R.string.setting_success);
					ShowResultDlg(strMsg,true);
					DeviceUtils.getInstance().getDeviceSDcardInfo(handler);
					if (DeviceVideoPlayActivity.instance.handler != null) {
						// ask the playback screen to reload its record list
						DeviceVideoPlayActivity.instance.handler.sendEmptyMessage(25);
					}

				} else {
					String strMsg = getString(R.string.sdcard_format) + " " + getString(R.string.setting_faild);
					ShowResultDlg(strMsg,false);
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * When bIsChange is true, OK asks for the card info again. This is a second refresh after the
	 * one already sent by the format handler.
	 */
	private void ShowResultDlg(String msg, final boolean bIsChange)
	{
		AlertDialog mdlg = new AlertDialog(this).builder();
		mdlg.setMsg(msg);
		mdlg.setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
			
			public void onClick(View arg0) 
			{
				if ( bIsChange)
				{
					DeviceUtils.getInstance().getDeviceSDcardInfo(handler);
				}
			}
		});
		// If show throws, the exception is logged and no result dialog appears.
		try{
		mdlg.show();
		}catch (Exception e) {
			ESLog.e("Exception  ---> " + e.getMessage());
		}
	}


	protected void makeText(int resId) {
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}

}
