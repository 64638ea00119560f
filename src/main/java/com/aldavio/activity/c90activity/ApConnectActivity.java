/*
 * Restarts the device's network, then tries to join the device through a hotspot connection and
 * waits for the device manager to report it connected. The restart result comes back as a message
 * to handler; on success, openAp starts the connection and a 30-second timer that shows a failure
 * dialog. The device manager callback is only set between onResume and onPause; status 0 for the
 * matching device stores its handle, returns result code 1 and finishes. connectSuccess decides in
 * onStop whether the hotspot name is kept.
 */
package com.aldavio.activity.c90activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.devicemanager.DeviceManager.DeviceManagerCallback;
import com.aldavio.utils.ApConnectClass;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.NetWorkUtils;
import com.aldavio.utils.utils.NetworkUtils;
import com.aldavio.view.AlertDialog;

import java.util.Timer;
import java.util.TimerTask;

public class ApConnectActivity extends BaseActivity{
	private TextView connect_tip_text;
	private TextView ssid_text;
	private long timeout = 30*1000;
	private Timer timeoutTimer;
	private boolean connectSuccess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wait_c90_connect_layout);
		MainActivity.setTranslucentStatus(this);
		initView();
	}
	
	private void initView() {
		ssid_text = (TextView)findViewById(R.id.ssid_text);
		// The SSID label shows the network the phone is on when the screen opens and is not
		// refreshed later.
		ssid_text.setText(NetworkUtils.getCurrentSSID());
		connect_tip_text = (TextView)findViewById(R.id.connect_tip_text);
		connect_tip_text.setText(R.string.restart_network);
		ImageView pro_icon = (ImageView) findViewById(R.id.pro_icon);
		AnimationDrawable ad = (AnimationDrawable)pro_icon.getDrawable();
		ad.start();
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				NetWorkUtils.getInstance().closeWifiAp(ApConnectActivity.this);
				Intent intent = new Intent(ApConnectActivity.this,MainActivity.class);
				startActivity(intent);
			}
		});
		// The outcome arrives later as a message to handler, which already exists here because
		// field initializers run before onCreate.
		DeviceUtils.getInstance().restartDeviceNetwork(handler);
		BaseActivity.isConnected = false;
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 39015: device network restarted, 39016: hotspot connection failed
			if(msg.what == 39015){
				ESLog.e("   RESTART_NETWORK  success");
				connect_tip_text.setText(R.string.try_to_connect_c90);
				openAp();
			}else if(msg.what == 39016){
				ESLog.e("   CONNECT_FAILD_HOTSPOT  ");
				Toast.makeText(getApplicationContext(), R.string.connect_faild_hotspot, 1).show();
				Intent intent = new Intent(ApConnectActivity.this,MainActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * Only reached from the restart-success message. The timer fires once after 30*1000 = 30000 ms
	 * on its own thread, so it posts to handler to stop connecting and build the dialog on the
	 * handler's thread.
	 */
	protected void openAp() {
		ESLog.e("热点模式开启");
		ApConnectClass.getInstance(this).connect(this);
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ApConnectClass.getInstance(ApConnectActivity.this).stopConnect();
						ShowPromptDlg();
					}
				});
			}
		}, timeout);
	}
	
	private void ShowPromptDlg(){
		AlertDialog dialog =new AlertDialog(this).builder();
		dialog.setMsg(getString(R.string.connect_faild_hotspot));
		dialog.setPositiveButton(getString(R.string.ok),new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ApConnectActivity.this,MainActivity.class);
				startActivity(intent);
			}
			
		});
		// If showing throws, for example because the window is gone when the timeout fires, the
		// exception is only logged.
		try {
			dialog.show();
		} catch (Exception e) {
			ESLog.e("Activity not showing");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		DeviceManager.getInstance().deviceManagerCallback = new DeviceManagerCallback() {
			
			@Override
			public void DeviceManagerStateCallback(String deviceName, boolean remote,
					int status) {
				// Reports for other devices, or for a remote flag that differs from the manager's
				// current one, are ignored; only status 0 counts as connected.
				if(deviceName.equals(BaseActivity.deviceName)&&remote == DeviceManager.getInstance().remote)
				{
					if(status == 0){
						BaseActivity.hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
						connectSuccess = true;
						DeviceManager.getInstance().hotSpotName = deviceName;
						Intent intent = new Intent(getApplicationContext(),DeviceVideoPlayActivity.class);
						setResult(1, intent);
						finish();
					}
				}
			}
			
			@Override
			public void DeviceManagerListChangeCallback() {
				
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		DeviceManager.getInstance().deviceManagerCallback = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Without a successful connection the hotspot name is reset to an empty string, so an
		// abandoned attempt leaves no name behind.
		if(!connectSuccess){
			DeviceManager.getInstance().hotSpotName = "";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps a pending timeout from opening a dialog after destruction; the timer is
		// still null if the restart message never came.
		if(timeoutTimer != null){
			timeoutTimer.cancel();
		}
	}
}
