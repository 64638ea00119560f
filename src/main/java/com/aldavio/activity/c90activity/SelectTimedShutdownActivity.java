/*
 * Shows a list of auto-shutdown choices for the connected device, marks the one stored in
 * DeviceUtils.timedShutdown, and sends a new choice to the device when a row is tapped. onCreate
 * builds the views and then preselects the stored row. Every tap goes through the shared listener
 * into selectCheck, which redraws all eight check icons and, only when told to commit, calls
 * setDeviceTimedShutdown. Types 100 and 101 show just four rows with minute labels and send the
 * timeout in seconds, while other types send the row index itself. While resumed, the activity
 * registers a DeviceManager callback that watches this device's state and shows a non-cancelable
 * disconnect dialog; onPause removes it.
 */
package com.aldavio.activity.c90activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.view.AlertDialog;

import java.util.ArrayList;

public class SelectTimedShutdownActivity extends BaseActivity {
	
	/**
	 * Row containers the user taps; the last four are hidden for device types 100 and 101.
	 */
	private RelativeLayout always_on_layout,minute_5_layout,
						   minute_10_layout,minute_30_layout,
						   seconds_5_layout,seconds_10_layout,
						   seconds_15_layout,seconds_30_layout;
	/**
	 * One check mark per row; their order in check_icons defines the row index that selectCheck
	 * uses.
	 */
	private ImageView check_always_on,check_5m,check_10m,
					  check_30m,check_seconds_5,check_seconds_10,
					  check_seconds_15,check_seconds_30;
	/**
	 * Only item1 to item3 are changed here, to minute labels for types 100 and 101.
	 */
	private TextView item1,item2,item3,item4,item5,item6,item7;
	private ArrayList<ImageView> check_icons = new ArrayList<ImageView>();
	/**
	 * Passed to setDeviceTimedShutdown and used to post the disconnect dialog; handleMessage
	 * ignores every message, so a shutdown change gives no on-screen feedback. It is created with
	 * the activity on the UI thread, so posted runnables run there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_timed_shutdown_layout);
		MainActivity.setTranslucentStatus(this);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The returned handle is discarded here; only the state check below decides whether to
		// continue.
		DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
		int deviceState = DeviceManager.getInstance().getDeviceState(deviceName, DeviceManager.getInstance().remote);
		// Any state other than 0 counts as disconnected, and the early return leaves no callback
		// registered for this visit.
		if(deviceState != 0){
			//设备未连接~~~
			showDisonnectPrompt();
			return;
		}
		// Replaces whatever callback DeviceManager held; it reacts only to events whose name and
		// remote flag match this activity's device.
		DeviceManager.getInstance().deviceManagerCallback = new DeviceManager.DeviceManagerCallback() {

			@Override
			public void DeviceManagerStateCallback(String deviceName, boolean remote, int state) {
				if (deviceName.equals(BaseActivity.deviceName) && remote == DeviceManager.getInstance().remote) {
					if (state == 0) {
						// State 0 refreshes the hSock handle from DeviceManager.
						hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
					} else if (state == 6) {
						// State 6 shows the dialog through handler so the dialog is built on the
						// UI thread.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								showDisonnectPrompt();
							}
						});
					}
				}
			}

			@Override
			public void DeviceManagerListChangeCallback() {
				
			}
		};
	}
	
	private void showDisonnectPrompt(){
		AlertDialog builder = new AlertDialog(SelectTimedShutdownActivity.this).builder();
		builder.setMsg(getString(R.string.callback_disconnected));
		// Back cannot dismiss it; the only way out is OK, which starts MainActivity without
		// finishing this activity.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SelectTimedShutdownActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
		builder.show();
		return;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so state events stop reaching this activity while it is not in the foreground;
		// onResume installs a fresh one.
		DeviceManager.getInstance().deviceManagerCallback = null;
	}
	
	private void initData(){
		// Insertion order fixes row indexes 0 to 7; this must run after initView has found the
		// views, or nulls would be stored.
		check_icons.add(check_always_on);
		check_icons.add(check_5m);
		check_icons.add(check_10m);
		check_icons.add(check_30m);
		check_icons.add(check_seconds_5);
		check_icons.add(check_seconds_10);
		check_icons.add(check_seconds_15);
		check_icons.add(check_seconds_30);
		// For types 100 and 101, timedShutdown holds seconds. 0, 5, 10 and 30 minutes map to rows 0
		// to 3, and any other value falls back to the always-on row.
		if(deviceType == 100 || deviceType == 101){
			// Integer division: 330 seconds gives 5 and selects row 1, while 90 gives 1 and falls
			// to the default.
			switch (DeviceUtils.timedShutdown / 60) {
			case 0:
				selectCheck(0,0);
				break;
			case 5:
				selectCheck(1,0);
				break;
			case 10:
				selectCheck(2,0);
				break;
			case 30:
				selectCheck(3,0);
				break;
			default:
				selectCheck(0,0);
				break;
			}
		}else{
			// Other types store the row index itself, so 5 checks row 5; a value outside 0 to 7
			// leaves every icon unchecked.
			selectCheck(DeviceUtils.timedShutdown,0);
		}
	}
	
	private void initView(){
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns result code 2 with an empty Intent before closing.
				setResult(2, intent);
				finish();
			}
		});
		always_on_layout = (RelativeLayout) findViewById(R.id.always_on_layout);
		minute_5_layout = (RelativeLayout) findViewById(R.id.minute_5_layout);
		minute_10_layout = (RelativeLayout) findViewById(R.id.minute_10_layout);
		minute_30_layout = (RelativeLayout) findViewById(R.id.minute_30_layout);
		seconds_5_layout = (RelativeLayout) findViewById(R.id.seconds_5_layout);
		seconds_10_layout = (RelativeLayout) findViewById(R.id.seconds_10_layout);
		seconds_15_layout = (RelativeLayout) findViewById(R.id.seconds_15_layout);
		seconds_30_layout = (RelativeLayout) findViewById(R.id.seconds_30_layout);
		
		check_always_on = (ImageView) findViewById(R.id.check_always_on);
		check_5m = (ImageView) findViewById(R.id.check_5m);
		check_10m = (ImageView) findViewById(R.id.check_10m);
		check_30m = (ImageView) findViewById(R.id.check_30m);
		check_seconds_5 = (ImageView) findViewById(R.id.check_seconds_5);
		check_seconds_10 = (ImageView) findViewById(R.id.check_seconds_10);
		check_seconds_15 = (ImageView) findViewById(R.id.check_seconds_15);
		check_seconds_30 = (ImageView) findViewById(R.id.check_seconds_30);
		
		item7=(TextView) findViewById(R.id.item7);
		item6=(TextView) findViewById(R.id.item6);
		item5=(TextView) findViewById(R.id.item5);
		item4=(TextView) findViewById(R.id.item4);
		item3=(TextView) findViewById(R.id.item3);
		item2=(TextView) findViewById(R.id.item2);
		item1=(TextView) findViewById(R.id.item1);
		
		// The same 100/101 test is repeated in initData and selectCheck; all three must agree or
		// the shown rows, preselection and sent values drift apart.
		if(deviceType == 100 || deviceType == 101){
			item1.setText(R.string.five_minutes);
			item2.setText(R.string.minutes_10);
			item3.setText(R.string.minutes_30);
			seconds_5_layout.setVisibility(View.GONE);
			seconds_10_layout.setVisibility(View.GONE);
			seconds_15_layout.setVisibility(View.GONE);
			seconds_30_layout.setVisibility(View.GONE);
		}
			
		
		always_on_layout.setOnClickListener(listener);
		minute_5_layout.setOnClickListener(listener);
		minute_10_layout.setOnClickListener(listener);
		minute_30_layout.setOnClickListener(listener);
		seconds_5_layout.setOnClickListener(listener);
		seconds_10_layout.setOnClickListener(listener);
		seconds_15_layout.setOnClickListener(listener);
		seconds_30_layout.setOnClickListener(listener);
	}
	
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.always_on_layout:
				selectCheck(0,1);
				break;
			case R.id.minute_5_layout:
				selectCheck(1,1);
				break;
			case R.id.minute_10_layout:
				selectCheck(2,1);
				break;
			case R.id.minute_30_layout:
				selectCheck(3,1);
				break;
			case R.id.seconds_5_layout:
				selectCheck(4,1);
				break;
			case R.id.seconds_10_layout:
				selectCheck(5,1);
				break;
			case R.id.seconds_15_layout:
				selectCheck(6,1);
				break;
			case R.id.seconds_30_layout:
				selectCheck(7,1);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * id is a row index into check_icons; isCommit 1 also sends the choice to the device, any
	 * other value only redraws.
	 */
	private void selectCheck(int id,int isCommit){
		for (int i = 0; i < check_icons.size(); i++) {
			if(i == id){
				check_icons.get(i).setImageResource(R.drawable.check_img);
			}else{
				check_icons.get(i).setImageResource(R.drawable.uncheck_img);
			}
		}
		if(isCommit == 1){
			if(deviceType == 100 || deviceType == 101){
				// timeout in seconds
				switch (id) {
				case 0:
					DeviceUtils.getInstance().setDeviceTimedShutdown(handler,0,40);
					break;
				case 1:
					DeviceUtils.getInstance().setDeviceTimedShutdown(handler,5*60,40);
					break;
				case 2:
					DeviceUtils.getInstance().setDeviceTimedShutdown(handler,10*60,40);
					break;
				case 3:
					DeviceUtils.getInstance().setDeviceTimedShutdown(handler,30*60,40);
					break;
				// Rows 4 to 7 send nothing for these types; initView hides those rows.
				default:
					break;
				}
			}else{
				// Other types receive the row index cast to a byte, e.g. tapping the 15-seconds
				// row sends 6.
				DeviceUtils.getInstance().setDeviceTimedShutdown(handler,(byte)id,12304);
			}
		}
	}
}
