/*
 * Lets the user choose among three video segment codes (0, 1, 2 for the 1, 3 and 5 minute rows)
 * and sends the choice through DeviceUtils.setVideoSegment. The screen first draws the shared
 * static DeviceUtils.videosegment, then asks the device for its value with getVideoSegment. A what
 * 912 message redraws from that static again. setvideominute never writes the static, so a failed
 * setting is undone by redrawing from it.
 */
package com.aldavio.activity.ESR302Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.NetWorkUtils;
import com.aldavio.view.WaitDialogBlack;

public class SelectVideoSegmentActivity extends BaseActivity {
	private RelativeLayout select_1minute_layout,select_3minute_layout,select_5minute_layout;
	private ImageView check_1minute,check_3minute,check_5minute;
	public static boolean isSettingRecord=false;
	private WaitDialogBlack dialog;
	private IntentFilter filter;
	private boolean isesr302 = false;
	private int targetFPS;
	/**
	 * Message what for setting results; 0x111 is 273.
	 */
	public final static int VIDEOSEGMENT_RESULT=0x111;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_videosegment_layout);
		MainActivity.setTranslucentStatus(this);
		isesr302 = getIntent().getBooleanExtra("isesr302", false);
		initView();
		// Runs after initView, so the rows already show the stored segment and the check images
		// are bound before any message redraws them.
		DeviceUtils.getInstance().getVideoSegment(handler);
	}
	
	/**
	 * Ticks one of three images for code 0, 1 or 2; any other code changes nothing. With isset
	 * true it also sends the code, always with the same second argument 4098.
	 */
	private void setvideominute(int videosegment,boolean isset) {
		if (videosegment == 0) {
			check_1minute.setImageResource(R.drawable.check_img);
			check_3minute.setImageResource(R.drawable.uncheck_img);
			check_5minute.setImageResource(R.drawable.uncheck_img);
			if (isset) {
				DeviceUtils.getInstance().setVideoSegment(handler,0,4098);
			}
		}else if (videosegment == 1) {
			check_1minute.setImageResource(R.drawable.uncheck_img);
			check_3minute.setImageResource(R.drawable.check_img);
			check_5minute.setImageResource(R.drawable.uncheck_img);
			if (isset) {
				DeviceUtils.getInstance().setVideoSegment(handler,1,4098);
			}
		}else if (videosegment == 2) {
			check_1minute.setImageResource(R.drawable.uncheck_img);
			check_3minute.setImageResource(R.drawable.uncheck_img);
			check_5minute.setImageResource(R.drawable.check_img);
			if (isset) {
				DeviceUtils.getInstance().setVideoSegment(handler,2,4098);
			}
		}
	
		
	}
	
	private void initView() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(2, intent);
				finish();
			}
		});
		select_1minute_layout = (RelativeLayout)findViewById(R.id.select_1minute_layout);
		select_3minute_layout = (RelativeLayout)findViewById(R.id.select_3minute_layout);
		select_5minute_layout = (RelativeLayout)findViewById(R.id.select_5minute_layout);
		check_1minute = (ImageView)findViewById(R.id.check_1minute);
		check_3minute = (ImageView)findViewById(R.id.check_3minute);
		check_5minute = (ImageView)findViewById(R.id.check_5minute);
		select_1minute_layout.setOnClickListener(listener);
		select_3minute_layout.setOnClickListener(listener);
		select_5minute_layout.setOnClickListener(listener);
		// Draws the stored value without sending, after the listeners are attached.
		setvideominute(DeviceUtils.videosegment,false);
	}
	/**
	 * arg1 for a VIDEOSEGMENT_RESULT message: -1 ticks the 1-minute image and shows a version
	 * error without touching the static. 0 clears the "Setting" flag and confirms, 2 is ignored,
	 * and other values revert the ticks.
	 */
	private Handler handler=new Handler(){
	    public void handleMessage(Message msg) {
	    	if (msg.what==VIDEOSEGMENT_RESULT) {
				if (msg.arg1 == -1) {
					if (dialog!=null&&dialog.isShowing()) {
						dialog.dismiss();
					}
					check_1minute.setImageResource(R.drawable.check_img);
					check_3minute.setImageResource(R.drawable.uncheck_img);
					check_5minute.setImageResource(R.drawable.uncheck_img);
					Toast.makeText(SelectVideoSegmentActivity.this, getString(R.string.tip_version_error), Toast.LENGTH_SHORT).show();
				}else if (msg.arg1 == 0) {
					NetWorkUtils.setBoolean(SelectVideoSegmentActivity.this, "Setting", false);
					ESLog.showToast(SelectVideoSegmentActivity.this, getText(R.string.setting_success), Toast.LENGTH_SHORT);
				}else if (msg.arg1 == 2) {
				}else {
					if (dialog!=null&&dialog.isShowing()) {
						dialog.dismiss();
					}
					// Example: stored 2, a tap on the 1-minute row sends 0 and ticks it; a failure
					// reply redraws from the static, which still holds 2, so the 5-minute row is
					// ticked again.
					setvideominute(DeviceUtils.videosegment,false);
					Toast.makeText(getApplicationContext(), R.string.setting_faild,Toast.LENGTH_SHORT).show();
				}
				}else if (msg.what == 912) {
					// Redraws the rows from DeviceUtils.videosegment without sending anything to
					// the device.
					setvideominute(DeviceUtils.videosegment,false);
				}
			};
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isSettingRecord = false;
	}
	
	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row-to-code mapping: the 1-minute row sends 0, 3-minute 1 and 5-minute 2.
			int id = v.getId();
			if (id == R.id.select_1minute_layout) {
				targetFPS = 0;
				setvideominute(targetFPS,true);
			} else if (id == R.id.select_3minute_layout) {
				targetFPS = 1;
				setvideominute(targetFPS,true);
			} else if (id == R.id.select_5minute_layout) {
				targetFPS = 2;
				setvideominute(targetFPS,true);
			}
		}
	};
	

}
