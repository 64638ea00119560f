/*
 * Lets the user choose when the device's Wi-Fi shuts itself off and pushes the choice together
 * with the current SSID and password. initView finds the four rows and check icons, marks the row
 * matching DeviceUtils.auto_close_wifi, and attaches one listener to every row. setChecked is the
 * single place that maps a row index to a value, redraws the check marks, stores the value in
 * DeviceUtils.auto_close_wifi and, when committing, calls setWifiParams. The device's answer comes
 * back to handler as message 112 and is shown as a toast.
 */
package com.aldavio.activity.c90activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;

public class SelelctWifiCloseTimeActivity extends BaseActivity {
	
	/**
	 * Values stored in DeviceUtils.auto_close_wifi and sent to the device; rows 0 to 3 map to them
	 * in this order.
	 */
	public static final int ES_AP_AUTO_CLOSE_WIFI_TYPE_CLOSE		= 0;
	public static final int ES_AP_AUTO_CLOSE_WIFI_TYPE_60			= 60;
	public static final int ES_AP_AUTO_CLOSE_WIFI_TYPE_180			= 180;
	public static final int ES_AP_AUTO_CLOSE_WIFI_TYPE_300			= 300;
	private RelativeLayout not_close_layout,delay_1min_layout,
						   delay_2min_layout,delay_5min_layout;
	private ImageView check_not_close,check_1min,check_3min,check_5min;
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 0 shows the success toast and anything else the failure one; duration 0 is
			// Toast.LENGTH_SHORT.
			case 112:
				if(msg.arg1 == 0){
					Toast.makeText(getApplicationContext(), R.string.setting_success, 0).show();
				}else{
					Toast.makeText(getApplicationContext(), R.string.setting_faild, 0).show();
				}
				break;

			default:
				break;
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_wifi_time_layout);
		MainActivity.setTranslucentStatus(this);
		initView();
	}
	
	private void initView(){
		check_not_close = (ImageView) findViewById(R.id.check_not_close);
		check_1min = (ImageView) findViewById(R.id.check_1min);
		check_3min = (ImageView) findViewById(R.id.check_3min);
		check_5min = (ImageView) findViewById(R.id.check_5min);
		
		not_close_layout = (RelativeLayout) findViewById(R.id.not_close_layout);
		delay_1min_layout = (RelativeLayout) findViewById(R.id.delay_1min_layout);
		delay_2min_layout = (RelativeLayout) findViewById(R.id.delay_2min_layout);
		delay_5min_layout = (RelativeLayout) findViewById(R.id.delay_5min_layout);
		
		// Must follow the findViewById calls because setChecked draws on those icons; a stored
		// value other than the four constants leaves the icons as laid out.
		switch (DeviceUtils.auto_close_wifi) {
		case ES_AP_AUTO_CLOSE_WIFI_TYPE_CLOSE:
			// With isCommit false this only redraws and rewrites the same value; nothing is sent.
			setChecked(0, false);
			break;
		case ES_AP_AUTO_CLOSE_WIFI_TYPE_60:
			setChecked(1, false);
			break;
		case ES_AP_AUTO_CLOSE_WIFI_TYPE_180:
			setChecked(2, false);
			break;
		case ES_AP_AUTO_CLOSE_WIFI_TYPE_300:
			setChecked(3, false);
			break;
		default:
			break;
		}
		
		// Closes without setting a result.
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		not_close_layout.setOnClickListener(listener);
		delay_1min_layout.setOnClickListener(listener);
		delay_2min_layout.setOnClickListener(listener);
		delay_5min_layout.setOnClickListener(listener);
	}
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.not_close_layout:
				setChecked(0, true);
				break;
			case R.id.delay_1min_layout:
				setChecked(1, true);
				break;
			// This row stores 180, the value whose check icon is check_3min.
			case R.id.delay_2min_layout:
				setChecked(2, true);
				break;
			case R.id.delay_5min_layout:
				setChecked(3, true);
				break;

			default:
				break;
			}
		}
	};
	
	private void setChecked(int type,boolean isCommit){
		ESLog.e("  type == "+type);
		// Negative indexes are clamped to row 0; an index above 3 matches no branch, so icons and
		// the stored value stay unchanged.
		if(type<0){
			type = 0;
		}
		if(type == 0){
			check_not_close.setImageResource(R.drawable.check_img);
			check_1min.setImageResource(R.drawable.uncheck_img);
			check_3min.setImageResource(R.drawable.uncheck_img);
			check_5min.setImageResource(R.drawable.uncheck_img);
			DeviceUtils.auto_close_wifi = ES_AP_AUTO_CLOSE_WIFI_TYPE_CLOSE;
		}else if(type == 1){
			check_not_close.setImageResource(R.drawable.uncheck_img);
			check_1min.setImageResource(R.drawable.check_img);
			check_3min.setImageResource(R.drawable.uncheck_img);
			check_5min.setImageResource(R.drawable.uncheck_img);
			DeviceUtils.auto_close_wifi = ES_AP_AUTO_CLOSE_WIFI_TYPE_60;
		}else if(type == 2){
			check_not_close.setImageResource(R.drawable.uncheck_img);
			check_1min.setImageResource(R.drawable.uncheck_img);
			check_3min.setImageResource(R.drawable.check_img);
			check_5min.setImageResource(R.drawable.uncheck_img);
			DeviceUtils.auto_close_wifi = ES_AP_AUTO_CLOSE_WIFI_TYPE_180;
		}else if(type == 3){
			check_not_close.setImageResource(R.drawable.uncheck_img);
			check_1min.setImageResource(R.drawable.uncheck_img);
			check_3min.setImageResource(R.drawable.uncheck_img);
			check_5min.setImageResource(R.drawable.check_img);
			DeviceUtils.auto_close_wifi = ES_AP_AUTO_CLOSE_WIFI_TYPE_300;
		}
		// The value sent is whatever auto_close_wifi now holds, so an index above 3 resends the
		// previous value, together with DeviceUtils.deviceSSID and DeviceUtils.devicePWD.
		if(isCommit){
			DeviceUtils.getInstance().setWifiParams(handler, DeviceUtils.deviceSSID, DeviceUtils.devicePWD, DeviceUtils.auto_close_wifi);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
}
