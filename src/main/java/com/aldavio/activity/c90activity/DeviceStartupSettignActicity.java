/*
 * Shows and changes which mode the device starts in, automatic recording or automatic
 * photographing, plus the photo interval. On create it draws from the shared static flags in
 * DeviceUtils and asks the device for its current values, then redraws when the reply arrives as
 * message 304. Each tap on a check box turns on one mode and turns off the other, updates the
 * statics and sends both flags with the current interval. Replies come back as message 320 and end
 * in a toast. The interval itself is chosen in SelectgraphIntervalActivity, which leaves its
 * result in DeviceUtils.photograph for this screen to read.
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
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.MinovexApUtil;

public class DeviceStartupSettignActicity extends BaseActivity {
	
	private ImageView auto_record_check;
	private ImageView auto_photo_check;
	private RelativeLayout back_layout;
	private RelativeLayout auto_photo_interval_layout;
	private TextView interval_value;

	public static final int ES_AP_AUTO_PHOTO_INTERVAL_3		= 3;	/* 前端拍照间隔： 3秒*/
	public static final int ES_AP_AUTO_PHOTO_INTERVAL_10	= 10;	/* 前端拍照间隔：10秒*/
	public static final int ES_AP_AUTO_PHOTO_INTERVAL_15	= 15;	/* 前端拍照间隔：15秒 */
	public static final int ES_AP_AUTO_PHOTO_INTERVAL_20	= 20;	/* 前端拍照间隔：20秒 */
	public static final int ES_AP_AUTO_PHOTO_INTERVAL_30	= 30;	/* 前端拍照间隔：30秒*/

	public static int[] photograph_intervals = {3,10,15,20,30,0};

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_startupset_layout);
		MainActivity.setTranslucentStatus(this);
		initView();
		// The reply comes back on handler as message 304 and overwrites whatever initView drew
		// from the cached flags.
		DeviceUtils.getInstance().getStartupParams(handler);
	}
	
	private void initView() {
		auto_record_check = (ImageView) findViewById(R.id.auto_record_check);
		auto_photo_check = (ImageView) findViewById(R.id.auto_photo_check);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		auto_photo_interval_layout = (RelativeLayout)findViewById(R.id.auto_photo_interval_layout);

		interval_value = (TextView) findViewById(R.id.interval_value);
		
		// Drawing from the cached statics first gives the screen a state before the device
		// answers.
		if (DeviceUtils.isAutoRecord) {
			auto_record_check.setImageResource(R.drawable.checked);
		} else {
			auto_record_check.setImageResource(R.drawable.unchecked);
		}
		
		if (DeviceUtils.isAutoPhotograph) {
			auto_photo_check.setImageResource(R.drawable.checked);
			auto_photo_interval_layout.setVisibility(View.VISIBLE);
		} else {
			auto_photo_check.setImageResource(R.drawable.unchecked);
			auto_photo_interval_layout.setVisibility(View.GONE);
		}
		
		auto_record_check.setOnClickListener(listener);
		auto_photo_check.setOnClickListener(listener);
		back_layout.setOnClickListener(listener);
		auto_photo_interval_layout.setOnClickListener(listener);
	}
	
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.back_layout) {
				finish();
			} else if (id == R.id.auto_record_check) {
				// The two modes are exclusive. Tapping record when it is off turns record on, and
				// tapping it when it is on switches to photo. The photo box works the other way
				// round, so after any tap exactly one box is checked.
				if (!DeviceUtils.isAutoRecord) {
					setAutoRecord();
				} else {
					setAutoPhotograph();
				}
			} else if (id == R.id.auto_photo_check) {
				if (!DeviceUtils.isAutoPhotograph) {
					setAutoPhotograph();
				} else {
					setAutoRecord();
				}
			} else if (id == R.id.auto_photo_interval_layout) {
				Intent intent = new Intent(DeviceStartupSettignActicity.this,SelectgraphIntervalActivity.class);
				// Request code 1 is the only code onActivityResult acts on.
				startActivityForResult(intent,1);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// DeviceUtils.photograph may have been changed by the interval picker while this screen
		// was covered, so the label is read again on every resume.
		setInText();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with result code 2 refreshes here. onResume runs after this and calls
		// setInText again anyway.
		if (requestCode == 1 && resultCode == 2) {
			setInText();
		}
	}

	private void setInText(){
		// Maps the interval in seconds to its label. Any other value, such as 0, leaves the label
		// showing its previous text.
		switch (DeviceUtils.photograph) {
			case 3:
				interval_value.setText(getString(R.string.seconds_3));
				break;
			case 10:
				interval_value.setText(getString(R.string.seconds_10));
				break;
			case 15:
				interval_value.setText(getString(R.string.seconds_15));
				break;
			case 20:
				interval_value.setText(getString(R.string.seconds_20));
				break;
			case 30:
				interval_value.setText(getString(R.string.seconds_30));
				break;
			default:
				break;
		}
	}

	
	/**
	 * The flags, the check icons and the interval row's visibility change before the device
	 * answers. A failed 320 reply only shows a toast and does not restore them.
	 */
	protected void setAutoPhotograph() {
		auto_record_check.setImageResource(R.drawable.unchecked);
		DeviceUtils.isAutoRecord = false;
		auto_photo_check.setImageResource(R.drawable.checked);
		DeviceUtils.isAutoPhotograph = true;
		auto_photo_interval_layout.setVisibility(View.VISIBLE);
		// The record and photo flags go as 0 then 1 here, and setAutoRecord sends 1 then 0. The
		// third argument is the interval already stored in DeviceUtils.photograph.
		DeviceUtils.getInstance().setStartupParams(handler, 0 , 1,
				DeviceUtils.photograph);
	}

	protected void setAutoRecord() {
		auto_record_check.setImageResource(R.drawable.checked);
		DeviceUtils.isAutoRecord = true;
		auto_photo_check.setImageResource(R.drawable.unchecked);
		DeviceUtils.isAutoPhotograph = false;
		auto_photo_interval_layout.setVisibility(View.GONE);
		DeviceUtils.getInstance().setStartupParams(handler, 1 , 0,
				DeviceUtils.photograph);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 320: // set startup params ack
				// arg1 0 means the device accepted the settings, and any other value is shown as a
				// failure.
				if (msg.arg1 == 0) {
					Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
				}
				break;
			case 304: // get startup params ack
				// In the reply, byte 0 is the record flag and byte 1 the photo flag, with any
				// nonzero byte counting as on. The interval is an int read by
				// MinovexApUtil.bytesToInt starting at offset 4. For example, a reply that starts
				// 0,1 checks the photo box and shows the interval row.
				byte[] data = (byte[]) msg.obj;
				if (data[0] == 0) {
					DeviceUtils.isAutoRecord = false;
				} else {
					DeviceUtils.isAutoRecord = true;
				}
				if (data[1] == 0) {
					DeviceUtils.isAutoPhotograph = false;
				} else {
					DeviceUtils.isAutoPhotograph = true;
				}
				if (DeviceUtils.isAutoRecord) {
					auto_record_check.setImageResource(R.drawable.checked);
				} else {
					auto_record_check.setImageResource(R.drawable.unchecked);
				}
				
				if (DeviceUtils.isAutoPhotograph) {
					auto_photo_check.setImageResource(R.drawable.checked);
					auto_photo_interval_layout.setVisibility(View.VISIBLE);
				} else {
					auto_photo_check.setImageResource(R.drawable.unchecked);
					auto_photo_interval_layout.setVisibility(View.GONE);
				}
				// The device's interval replaces the cached one, so later setStartupParams calls
				// send it back unchanged.
				DeviceUtils.photograph = MinovexApUtil.bytesToInt(data, 4);
				switch (DeviceUtils.photograph) {
					case 3:
						interval_value.setText(getString(R.string.seconds_3));
						break;
					case 10:
						interval_value.setText(getString(R.string.seconds_10));
						break;
					case 15:
						interval_value.setText(getString(R.string.seconds_15));
						break;
					case 20:
						interval_value.setText(getString(R.string.seconds_20));
						break;
					case 30:
						interval_value.setText(getString(R.string.seconds_30));
						break;
				}

				break;

			default:
				break;
			}
		};
	};

}
