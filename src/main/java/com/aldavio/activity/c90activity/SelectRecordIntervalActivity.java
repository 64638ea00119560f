/*
 * Lets the user pick one of four record intervals, 5, 15, 30 or 60, and sends the pick to the
 * device. check_icons holds the check marks in that order, so a single index drives both the marks
 * and the value sent. initData shows the stored DeviceUtils.recordInteval without sending
 * anything. A row click redraws the marks and sends the value through selectCheck, and handler
 * turns the device reply into a toast.
 */
package com.aldavio.activity.c90activity;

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
import com.aldavio.utils.NetWorkUtils;

import java.util.ArrayList;

public class SelectRecordIntervalActivity extends BaseActivity {
	private RelativeLayout minute_5_layout, minute_15_layout, minute_30_layout,
			minute_60_layout;
	private ImageView check_5m, check_15m, check_30m, check_60m;
	/**
	 * Index order 0 to 3 must match the 5, 15, 30, 60 mapping used in initData and selectCheck.
	 */
	private ArrayList<ImageView> check_icons = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectrecord_interval_layout);
		MainActivity.setTranslucentStatus(this);
		initView();
		// initData must follow initView: it adds the check_ views to check_icons, and before
		// initView those fields are still null.
		initData();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Result of setting the record interval
			case 608:
				// arg1 0 means success and any other value failure; a duration of 0 equals
				// Toast.LENGTH_SHORT.
				if (msg.arg1 == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.setting_success, 0).show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, 0).show();
				}
				break;
			default:
				break;
			}
		};
	};

	private void initData() {
		check_icons.add(check_5m);
		check_icons.add(check_15m);
		check_icons.add(check_30m);
		check_icons.add(check_60m);

		switch (DeviceUtils.recordInteval) {
		case 5:
			selectCheck(0, 0);
			break;
		case 15:
			selectCheck(1, 0);
			break;
		case 30:
			selectCheck(2, 0);
			break;
		case 60:
			selectCheck(3, 0);
			break;

		default:
			// An interval outside the four choices shows 30 as checked; with isCommit 0 nothing is
			// sent, so the device value stays unchanged.
			selectCheck(2, 0);
			break;
		}
	}

	private void initView() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						// Back returns result code 2 with an empty intent; the chosen interval is
						// not carried in it.
						setResult(2, intent);
						finish();
					}
				});

		minute_5_layout = (RelativeLayout) findViewById(R.id.minute_5_layout);
		minute_15_layout = (RelativeLayout) findViewById(R.id.minute_15_layout);
		minute_30_layout = (RelativeLayout) findViewById(R.id.minute_30_layout);
		minute_60_layout = (RelativeLayout) findViewById(R.id.minute_60_layout);

		check_5m = (ImageView) findViewById(R.id.check_5m);
		check_15m = (ImageView) findViewById(R.id.check_15m);
		check_30m = (ImageView) findViewById(R.id.check_30m);
		check_60m = (ImageView) findViewById(R.id.check_60m);

		minute_5_layout.setOnClickListener(listener);
		minute_15_layout.setOnClickListener(listener);
		minute_30_layout.setOnClickListener(listener);
		minute_60_layout.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.minute_5_layout:
				selectCheck(0, 1);
				break;
			case R.id.minute_15_layout:
				selectCheck(1, 1);
				break;
			case R.id.minute_30_layout:
				selectCheck(2, 1);
				break;
			case R.id.minute_60_layout:
				selectCheck(3, 1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * With isCommit 1 the value is redrawn and sent; any other value only redraws. Example:
	 * clicking the 15 row calls selectCheck(1, 1), which checks check_15m, unchecks the other
	 * three and sends (byte) 15.
	 */
	private void selectCheck(int position, int isCommit) {
		for (int i = 0; i < check_icons.size(); i++) {
			if (i == position) {
				check_icons.get(i).setImageResource(R.drawable.check_img);
			} else {
				check_icons.get(i).setImageResource(R.drawable.uncheck_img);
			}
		}
		if (isCommit == 1) {
			// Stores false under the "Setting" key through NetWorkUtils before each send.
			NetWorkUtils.setBoolean(SelectRecordIntervalActivity.this,
					"Setting", false);
			switch (position) {
			case 0:
				// All four values fit in a byte, so the casts lose nothing; the reply comes back
				// to handler as message 608.
				DeviceUtils.getInstance().setDeviceRecordIntervalParam(handler,
						(byte) 5);
				break;
			case 1:
				DeviceUtils.getInstance().setDeviceRecordIntervalParam(handler,
						(byte) 15);
				break;
			case 2:
				DeviceUtils.getInstance().setDeviceRecordIntervalParam(handler,
						(byte) 30);
				break;
			case 3:
				DeviceUtils.getInstance().setDeviceRecordIntervalParam(handler,
						(byte) 60);
				break;

			default:
				break;
			}
		}
	}
}
