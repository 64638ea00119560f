/*
 * Lets the user pick the automatic photo interval, marks the current one and sends a change to the
 * device. initView finds six rows and their check icons, then initData fills check_icons in row
 * order and preselects from DeviceUtils.isAutoPhotograph and DeviceUtils.photograph. Taps go
 * through the shared listener to selectCheck, which redraws the icons, copies the row's value from
 * DeviceStartupSettignActicity.photograph_intervals into DeviceUtils.photograph and, when
 * committing, calls setStartupParams. The reply arrives at handler as message 320 and becomes a
 * toast.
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
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;

import java.util.ArrayList;

public class SelectgraphIntervalActivity extends BaseActivity {
	
	private RelativeLayout seconds_3_layout,seconds_10_layout,
						   seconds_15_layout,seconds_20_layout,
						   seconds_30_layout,seconds_close_layout;
	private ImageView check_3s,check_10s,check_15s,check_20s,check_30s,check_close;
	private ArrayList<ImageView> check_icons = new ArrayList<ImageView>();
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 0 shows the success toast and any other value the failure one; the duration 0
			// is Toast.LENGTH_SHORT.
			case 320:
				if(msg.arg1 == 0){
					Toast.makeText(getApplicationContext(), R.string.setting_success, 0).show();
					//设置成功!!!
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
		setContentView(R.layout.selectgraph_interval_layout);
		MainActivity.setTranslucentStatus(this);
		initView();
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initData(){
		check_icons.add(check_3s);
		check_icons.add(check_10s);
		check_icons.add(check_15s);
		check_icons.add(check_20s);
		check_icons.add(check_30s);
		check_icons.add(check_close);
		// Maps stored seconds to rows: 3, 10, 15, 20 and 30 go to rows 0 to 4 and 0 to row 5; any
		// other value selects nothing and leaves photograph as it was.
		if(DeviceUtils.isAutoPhotograph){
			switch (DeviceUtils.photograph) {
			case 3:
				selectCheck(0,0);
				break;
			case 10:
				selectCheck(1,0);
				break;
			case 15:
				selectCheck(2,0);
				break;
			case 20:
				selectCheck(3,0);
				break;
			case 30:
				selectCheck(4,0);
				break;
			case 0:
				selectCheck(5,0);
				break;
			default:
				break;
			}
		}else{
			// With auto photo off the close row is marked whatever photograph holds, and
			// selectCheck then overwrites photograph with that row's table entry.
			selectCheck(5,0);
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
		seconds_3_layout = (RelativeLayout) findViewById(R.id.seconds_3_layout);
		seconds_10_layout = (RelativeLayout) findViewById(R.id.seconds_10_layout);
		seconds_15_layout = (RelativeLayout) findViewById(R.id.seconds_15_layout);
		seconds_20_layout = (RelativeLayout) findViewById(R.id.seconds_20_layout);
		seconds_30_layout = (RelativeLayout) findViewById(R.id.seconds_30_layout);
		seconds_close_layout = (RelativeLayout) findViewById(R.id.seconds_close_layout);
		
		check_3s = (ImageView) findViewById(R.id.check_3s);
		check_10s = (ImageView) findViewById(R.id.check_10s);
		check_15s = (ImageView) findViewById(R.id.check_15s);
		check_20s = (ImageView) findViewById(R.id.check_20s);
		check_30s = (ImageView) findViewById(R.id.check_30s);
		check_close = (ImageView) findViewById(R.id.check_close);
		
		seconds_3_layout.setOnClickListener(listener);
		seconds_10_layout.setOnClickListener(listener);
		seconds_15_layout.setOnClickListener(listener);
		seconds_20_layout.setOnClickListener(listener);
		seconds_30_layout.setOnClickListener(listener);
		seconds_close_layout.setOnClickListener(listener);
	}
	
	/**
	 * Each row id maps to its index in check_icons; this order must match the insertion order in
	 * initData.
	 */
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.seconds_3_layout:
				selectCheck(0,1);
				break;
			case R.id.seconds_10_layout:
				selectCheck(1,1);
				break;
			case R.id.seconds_15_layout:
				selectCheck(2,1);
				break;
			case R.id.seconds_20_layout:
				selectCheck(3,1);
				break;
			case R.id.seconds_30_layout:
				selectCheck(4,1);
				break;
			case R.id.seconds_close_layout:
				selectCheck(5,1);
				break;

			default:
				break;
			}
		}
	};
	
	private void selectCheck(int id,int isCommit){
		for (int i = 0; i < check_icons.size(); i++) {
			if(i == id){
				check_icons.get(i).setImageResource(R.drawable.check_img);
			}else{
				check_icons.get(i).setImageResource(R.drawable.uncheck_img);
			}
		}
		// Runs even when isCommit is 0, so preselecting a row also rewrites the shared value; id
		// must be a valid index into photograph_intervals.
		DeviceUtils.photograph = DeviceStartupSettignActicity.photograph_intervals[id];
		if(isCommit == 1){
			ESLog.e("photograph_intervals == "+DeviceUtils.photograph);
			// A table value of 0 turns auto photo off with flags 1, 0; any other value turns it on
			// with flags 0, 1 and sends the interval.
			if(DeviceUtils.photograph == 0){
				DeviceUtils.getInstance().setStartupParams(handler, 1, 0,DeviceUtils.photograph);
				DeviceUtils.isAutoPhotograph = false;
			}else{
				DeviceUtils.isAutoPhotograph = true;
				DeviceUtils.getInstance().setStartupParams(handler, 0, 1,DeviceUtils.photograph);
			}
		}
	}
}
