/*
 * Lets the user choose one of four recording-duration options and sends the choice to the device
 * through the DeviceUtils singleton. initView draws the check marks from the cached static
 * DeviceUtils.Recordingduration without contacting the device. A click stores the option index in
 * targetFPS and calls setvideominute with isset true, which moves the mark and sends the index.
 * Replies arrive on handler: a 1168 message reports success or failure, and both a failure and a
 * 1280 message redraw the marks from DeviceUtils.Recordingduration.
 */
package com.aldavio.activity.c60nactivity;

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

public class RecordingdurationActivity extends BaseActivity {

	private ImageView check_close;
	private ImageView check_3minute;
	private ImageView check_5minute;
	private ImageView check_10minute;

	private RelativeLayout select_close_layout;
	private RelativeLayout select_3minute_layout;
	private RelativeLayout select_5minute_layout;
	private RelativeLayout select_10minute_layout;
	/**
	 * Holds the index (0 to 3) of the option last clicked, but here it is only passed straight to
	 * setvideominute.
	 */
	private int targetFPS;
	/**
	 * Static, so it is shared across instances; onDestroy resets it to false.
	 */
	public static boolean isSettingRecord = false;
	private IntentFilter filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, since Android rejects window features once content has been
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_recordingduration_layout);
		MainActivity.setTranslucentStatus(this);
		initView();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1168) {
				// On arg1 0, the "Setting" boolean is stored as false and a success toast is
				// shown.
				if (msg.arg1 == 0) {
					NetWorkUtils.setBoolean(RecordingdurationActivity.this,"Setting", false);
					ESLog.showToast(RecordingdurationActivity.this,
							getText(R.string.setting_success),
							Toast.LENGTH_SHORT);
				} else {
					// For any nonzero arg1, the marks are redrawn from the cached
					// DeviceUtils.Recordingduration with isset false, so nothing is sent again,
					// and then the failure toast is shown.
					setvideominute(
							DeviceUtils.Recordingduration, false);
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 1280) {
				// Message 1280 only refreshes the marks from the cached value; it shows no toast
				// and sends nothing.
				setvideominute(
						DeviceUtils.Recordingduration, false);
			}
		}
	};

	/**
	 * 设置时间片段
	 */
	private void setvideominute(int videosegment, boolean isset) {
		// Sets exactly one check image by index and, when isset is true, sends the same index
		// through setRecorFiledingduration; for example, 1 with isset true checks only
		// check_3minute and sends 1. Values outside 0 to 3 change nothing.
		if (videosegment == 0) {
			check_close.setImageResource(R.drawable.check_img);
			check_3minute.setImageResource(R.drawable.uncheck_img);
			check_5minute.setImageResource(R.drawable.uncheck_img);
			check_10minute.setImageResource(R.drawable.uncheck_img);
			if (isset) {
				DeviceUtils.getInstance().setRecorFiledingduration(handler,
						0);
			}
		} else if (videosegment == 1) {
			check_close.setImageResource(R.drawable.uncheck_img);
			check_3minute.setImageResource(R.drawable.check_img);
			check_5minute.setImageResource(R.drawable.uncheck_img);
			check_10minute.setImageResource(R.drawable.uncheck_img);
			if (isset) {
				DeviceUtils.getInstance().setRecorFiledingduration(handler,
						1);
			}
		} else if (videosegment == 2) {
			check_close.setImageResource(R.drawable.uncheck_img);
			check_3minute.setImageResource(R.drawable.uncheck_img);
			check_5minute.setImageResource(R.drawable.check_img);
			check_10minute.setImageResource(R.drawable.uncheck_img);
			if (isset) {
				DeviceUtils.getInstance().setRecorFiledingduration(handler,
						2);
			}

		} else if (videosegment == 3) {
			check_close.setImageResource(R.drawable.uncheck_img);
			check_3minute.setImageResource(R.drawable.uncheck_img);
			check_5minute.setImageResource(R.drawable.uncheck_img);
			check_10minute.setImageResource(R.drawable.check_img);
			if (isset) {
				DeviceUtils.getInstance().setRecorFiledingduration(handler,
						3);
			}

		}
	}

	private void initView() {
		this.findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Returns result code 2 with an empty Intent to the activity that started
						// this one for a result.
						RecordingdurationActivity.this.setResult(2,
								intent);
						RecordingdurationActivity.this.finish();
					}
				});
		select_close_layout = (RelativeLayout) this
				.findViewById(R.id.select_close_layout);
		select_3minute_layout = (RelativeLayout) this
				.findViewById(R.id.select_3minute_layout);
		select_5minute_layout = (RelativeLayout) this
				.findViewById(R.id.select_5minute_layout);
		select_10minute_layout = (RelativeLayout) this
				.findViewById(R.id.select_10minute_layout);
		// 当前界面选中的顶
		check_close = (ImageView) this.findViewById(R.id.check_close);
		check_3minute = (ImageView) this.findViewById(R.id.check_3minute);
		check_5minute = (ImageView) this.findViewById(R.id.check_5minute);
		check_10minute = (ImageView) this.findViewById(R.id.check_10minute);

		select_close_layout.setOnClickListener(listener);
		select_3minute_layout.setOnClickListener(listener);
		select_5minute_layout.setOnClickListener(listener);
		select_10minute_layout.setOnClickListener(listener);
		// Runs last, after every check view has been looked up, because setvideominute writes to
		// all four of them.
		setvideominute(
				DeviceUtils.Recordingduration, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isSettingRecord = false;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Each layout maps to a fixed index (close 0, 3minute 1, 5minute 2, 10minute 3), which
			// is both the mark shown and the value sent to the device.
			if (id == R.id.select_close_layout) {

				targetFPS = 0;
				setvideominute(targetFPS,
						true);

			} else if (id == R.id.select_3minute_layout) {
				targetFPS = 1;

				setvideominute(targetFPS,
						true);
			} else if (id == R.id.select_5minute_layout) {
				targetFPS = 2;
				setvideominute(targetFPS,
						true);
			} else if (id == R.id.select_10minute_layout) {
				targetFPS = 3;
				setvideominute(targetFPS,
						true);
			}
		}
	};

}
