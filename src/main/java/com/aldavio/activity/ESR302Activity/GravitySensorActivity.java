/*
 * Lets the user pick one of four gravity-sensor codes (0 to 3) and sends the choice to the device
 * through DeviceUtils. The tick images are first drawn from the shared static
 * DeviceUtils.GravitySensor. A tap stores the code in targetFPS, redraws the ticks and calls
 * setGravitySensor with this activity's handler. Messages on that handler either confirm with a
 * toast or redraw the ticks from DeviceUtils.GravitySensor. showTip never changes that static, so
 * a failed setting falls back to the code stored there.
 */
package com.aldavio.activity.ESR302Activity;

import android.content.Intent;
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

public class GravitySensorActivity extends BaseActivity{
	public static boolean isSettingRecord = false;
	private RelativeLayout select_1minute_layout,select_3minute_layout,select_5minute_layout,select_close_layout;
	private ImageView check_1minute,check_3minute,check_5minute,check_close;
	private boolean isesr302 = false;
	private WaitDialogBlack dialog;
	private int targetFPS;
	/**
	 * Sorts incoming messages by what and arg1. For what 1024, arg1 -1 shows a version error and
	 * ticks the code-0 image, 0 clears the stored "Setting" flag and confirms, 2 is ignored, and
	 * any other value counts as a failure.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1024) {
				if (msg.arg1 == -1) {
					if (dialog!=null&&dialog.isShowing()) {
						dialog.dismiss();
					}
					// Ticks the code-0 image directly and leaves DeviceUtils.GravitySensor as it
					// was.
					check_close.setImageResource(R.drawable.check_img);
					check_1minute.setImageResource(R.drawable.uncheck_img);
					check_3minute.setImageResource(R.drawable.uncheck_img);
					check_5minute.setImageResource(R.drawable.uncheck_img);
					Toast.makeText(GravitySensorActivity.this, getString(R.string.tip_version_error), Toast.LENGTH_SHORT).show();
				}else if (msg.arg1 == 0) {
					NetWorkUtils.setBoolean(GravitySensorActivity.this, "Setting", false);
					ESLog.showToast(GravitySensorActivity.this, getText(R.string.setting_success), Toast.LENGTH_SHORT);
				}else if (msg.arg1 == 2) {
				}else {
					if (dialog!=null&&dialog.isShowing()) {
						dialog.dismiss();
					}
					// Because showTip never writes DeviceUtils.GravitySensor, redrawing from it
					// undoes the tick placed by the tap. Example: stored 1, a tap sends 3, and a
					// failure reply ticks code 1 again.
					showTip(DeviceUtils.GravitySensor, false);
					Toast.makeText(getApplicationContext(), R.string.setting_faild,Toast.LENGTH_SHORT).show();
				}
			}else if (msg.what == 1040) {
				// targetFPS holds the last tapped code; if the stored code differs, the failure
				// toast is shown and the ticks follow the stored value.
				if (DeviceUtils.GravitySensor == targetFPS) {
					Toast.makeText(getApplicationContext(), R.string.setting_success,Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), R.string.setting_faild,Toast.LENGTH_SHORT).show();
					showTip(DeviceUtils.GravitySensor, false);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_gravitysensor_layout);
		MainActivity.setTranslucentStatus(this);
		isesr302 = getIntent().getBooleanExtra("isesr302", false);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands result code 2 with an empty intent back to the caller before finishing.
				Intent intent = new Intent();
				setResult(2, intent);
				finish();
			}
		});
		select_1minute_layout = (RelativeLayout)findViewById(R.id.select_1minute_layout);
		select_3minute_layout = (RelativeLayout)findViewById(R.id.select_3minute_layout);
		select_5minute_layout = (RelativeLayout)findViewById(R.id.select_5minute_layout);
		select_close_layout = (RelativeLayout)findViewById(R.id.select_close_layout);
		check_1minute = (ImageView)findViewById(R.id.check_1minute);
		check_3minute = (ImageView)findViewById(R.id.check_3minute);
		check_5minute = (ImageView)findViewById(R.id.check_5minute);
		check_close = (ImageView)findViewById(R.id.check_close);
		// Draws the stored code with iset false, so nothing is sent while the screen is being
		// built.
		showTip(DeviceUtils.GravitySensor,false);
		select_1minute_layout.setOnClickListener(listener);
		select_3minute_layout.setOnClickListener(listener);
		select_5minute_layout.setOnClickListener(listener);
		select_close_layout.setOnClickListener(listener);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared static flag whenever this screen is destroyed.
		isSettingRecord = false;
	}
	/**
	 * Maps a code to exactly one ticked image: 0 check_close, 1 check_1minute, 2 check_3minute, 3
	 * check_5minute. Any other value leaves every image untouched and sends nothing. The same code
	 * goes to the device only when iset is true.
	 */
	private void showTip(final int record,boolean iset) {
		if (record == 0) {
			check_close.setImageResource(R.drawable.check_img);
			check_1minute.setImageResource(R.drawable.uncheck_img);
			check_3minute.setImageResource(R.drawable.uncheck_img);
			check_5minute.setImageResource(R.drawable.uncheck_img);
			if (iset) {
				DeviceUtils.getInstance().setGravitySensor(handler,0);
			}
		}else if (record == 1) {
			check_close.setImageResource(R.drawable.uncheck_img);
			check_1minute.setImageResource(R.drawable.check_img);
			check_3minute.setImageResource(R.drawable.uncheck_img);
			check_5minute.setImageResource(R.drawable.uncheck_img);
			if (iset) {
				DeviceUtils.getInstance().setGravitySensor(handler,1);
			}
		}else if (record == 2) {
			check_close.setImageResource(R.drawable.uncheck_img);
			check_1minute.setImageResource(R.drawable.uncheck_img);
			check_3minute.setImageResource(R.drawable.check_img);
			check_5minute.setImageResource(R.drawable.uncheck_img);
			if (iset) {
				DeviceUtils.getInstance().setGravitySensor(handler,2);
			}
		}else if (record == 3) {
			check_close.setImageResource(R.drawable.uncheck_img);
			check_1minute.setImageResource(R.drawable.uncheck_img);
			check_3minute.setImageResource(R.drawable.uncheck_img);
			check_5minute.setImageResource(R.drawable.check_img);
			if (iset) {
				DeviceUtils.getInstance().setGravitySensor(handler,3);
			}
		}
	}
	/**
	 * Row-to-code mapping: select_1minute_layout sends 0, select_3minute_layout 1,
	 * select_5minute_layout 2 and select_close_layout 3. targetFPS keeps the code for the later
	 * what 1040 comparison.
	 */
	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.select_1minute_layout) {
				targetFPS = 0;
				showTip(targetFPS,true);
			} else if (id == R.id.select_3minute_layout) {
				targetFPS = 1;
				showTip(targetFPS,true);
			} else if (id == R.id.select_5minute_layout) {
				targetFPS = 2;
				showTip(targetFPS,true);
			} else if (id == R.id.select_close_layout) {
				targetFPS = 3;
				showTip(targetFPS,true);
			}
		}
	};
}
