/*
 * Lets the user pick one of two live-stream choices, VGA or 720, and stores the pick in the static
 * DeviceVideoPlayActivity.curC (1 for VGA, 0 for 720) instead of returning it. initView draws the
 * check marks from curC's current value and wires both rows to one shared listener. While
 * DeviceUtils.record is 1, every change is refused with a tip.
 */
package com.aldavio.activity.c90activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.MinovexIpcUtil;

public class SelectLiveStreamActivity extends BaseActivity {
	private RelativeLayout select_vga_layout, select_720_layout;
	private ImageView check_vga, check_720;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before content is added, so it comes ahead of
		// setContentView; here it also precedes super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_livestream_layout);
		MainActivity.setTranslucentStatus(this);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						// Back returns result code 2 with an empty intent; the selection is not
						// carried in it but lives in curC.
						setResult(2, intent);
						finish();
					}
		});
		
		select_vga_layout = (RelativeLayout) findViewById(R.id.select_vga_layout);
		select_720_layout = (RelativeLayout) findViewById(R.id.select_720_layout);
		check_vga = (ImageView) findViewById(R.id.check_vga);
		check_720 = (ImageView) findViewById(R.id.check_720);
		
		select_vga_layout.setOnClickListener(listener);
		select_720_layout.setOnClickListener(listener);
		// Any curC other than 1 shows 720 as checked, so 0 and unexpected values look the same.
		if (DeviceVideoPlayActivity.curC == 1) {
			check_vga.setImageResource(R.drawable.check_img);
			check_720.setImageResource(R.drawable.uncheck_img);
		} else {
			check_vga.setImageResource(R.drawable.uncheck_img);
			check_720.setImageResource(R.drawable.check_img);
		}
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			// The live stream cannot be changed while this recording resolution is active
			if (DeviceUtils.record == 1) {
				showTextTip(getString(R.string.tip_record_limmit));
				return;
			}
			switch (v.getId()) {
			case R.id.select_vga_layout:
				check_vga.setImageResource(R.drawable.check_img);
				check_720.setImageResource(R.drawable.uncheck_img);
				DeviceVideoPlayActivity.curC = 1;
				break;
			case R.id.select_720_layout:
				check_vga.setImageResource(R.drawable.uncheck_img);
				check_720.setImageResource(R.drawable.check_img);
				DeviceVideoPlayActivity.curC = 0;
				break;
			default:
				break;
			}
			// Reached on every click that passes the record check, including an id that matches
			// neither case and changes nothing.
			showTextTip(getString(R.string.setting_success));
		}
	};
	
	private void showTextTip(String tips) {
		// The toast is skipped once the activity is destroyed or when MinovexIpcUtil.isTop is false.
		if (!isDestroyed() && MinovexIpcUtil.isTop(this)) {
			Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
		}
	}
}
