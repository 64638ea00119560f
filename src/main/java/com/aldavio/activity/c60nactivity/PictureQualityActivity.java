/*
 * Lets the user choose one of four picture-quality options, marks the current one with check
 * images and sends a new choice to the device through the DeviceUtils singleton. onCreate builds
 * the views from the cached static DeviceUtils.PictureQuality and then asks the device for its
 * current value, with handler as the reply target. A click stores the option index in targetFPS
 * and calls showTip with iset true, which moves the check mark at once and sends the set request.
 * Replies come back on handler, which shows a toast and, on failure, redraws the marks from
 * DeviceUtils.PictureQuality.
 */
package com.aldavio.activity.c60nactivity;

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

public class PictureQualityActivity extends BaseActivity {

	 private RelativeLayout select_1080p_layout;
	 private RelativeLayout select_wvga_layout;
	 private RelativeLayout select_vga_layout;
	 private WaitDialogBlack dialog;
	 /**
	  * Index (0 to 3) of the option last clicked; a 1120 message compares it with
	  * DeviceUtils.PictureQuality to decide between the success and failure toasts.
	  */
	 private int targetFPS;
	 /**
	  * Static, so it is shared by every instance of this activity; onDestroy resets it to false.
	  */
	 public static boolean isSettingRecord = false;
	 private RelativeLayout select_720p_layout;
	 private boolean isesr302= false;

	 private ImageView check_1080p;
	 private ImageView check_720p;
	 private ImageView check_wvga;
	 private ImageView check_vga;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since Android rejects window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_picturequality_layout);
		MainActivity.setTranslucentStatus(this);
		isesr302 = getIntent().getBooleanExtra("isesr302", false);
		initView();
		// Runs after initView because the reply is handled on handler, whose branches write to the
		// check image views that initView looks up.
		DeviceUtils.getInstance().getPictureQuality(handler);
	}

	private void initView() {
		this.findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Returns result code 2 with an empty Intent to the activity that started
						// this one for a result.
						PictureQualityActivity.this.setResult(2, intent);
						PictureQualityActivity.this.finish();
					}
				});
		select_1080p_layout = (RelativeLayout) this
				.findViewById(R.id.select_1080p_layout);
		select_720p_layout= (RelativeLayout) this
				.findViewById(R.id.select_720p_layout);
		select_wvga_layout = (RelativeLayout) this
				.findViewById(R.id.select_wvga_layout);
		select_vga_layout = (RelativeLayout) this
				.findViewById(R.id.select_vga_layout);
		check_1080p = (ImageView) this.findViewById(R.id.check_1080p);
		check_720p = (ImageView) this.findViewById(R.id.check_720p);
		check_wvga = (ImageView) this.findViewById(R.id.check_wvga);
		check_vga = (ImageView) this.findViewById(R.id.check_vga);

		// Passes iset false, so opening the screen only draws the cached value and sends nothing
		// to the device.
		showTip(DeviceUtils.PictureQuality, false);
		select_1080p_layout.setOnClickListener(listener);
		select_720p_layout.setOnClickListener(listener);
		select_wvga_layout.setOnClickListener(listener);
		select_vga_layout.setOnClickListener(listener);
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

	/**
	 * Sets exactly one of the four check images by index and, when iset is true, sends the same
	 * index to the device; for example, record 2 with iset true checks only check_wvga and calls
	 * setPictureQuality(handler, 2). Any value outside 0 to 3 changes no image and sends nothing.
	 */
	private void showTip(final int record, boolean iset) {
		if (record == 0) {
			check_1080p.setImageResource(R.drawable.check_img);
			check_720p.setImageResource(R.drawable.uncheck_img);
			check_wvga.setImageResource(R.drawable.uncheck_img);
			check_vga.setImageResource(R.drawable.uncheck_img);
			if (iset) {

				DeviceUtils.getInstance().setPictureQuality(handler, 0);

			}
		} else if (record == 1) {
			check_1080p.setImageResource(R.drawable.uncheck_img);
			check_720p.setImageResource(R.drawable.check_img);
			check_wvga.setImageResource(R.drawable.uncheck_img);
			check_vga.setImageResource(R.drawable.uncheck_img);
			if (iset) {

				DeviceUtils.getInstance().setPictureQuality(handler, 1);

			}
		} else if (record == 2) {
			check_1080p.setImageResource(R.drawable.uncheck_img);
			check_720p.setImageResource(R.drawable.uncheck_img);
			check_wvga.setImageResource(R.drawable.check_img);
			check_vga.setImageResource(R.drawable.uncheck_img);
			if (iset) {

				DeviceUtils.getInstance().setPictureQuality(handler, 2);
			}
		} else if (record == 3) {
			check_1080p.setImageResource(R.drawable.uncheck_img);
			check_720p.setImageResource(R.drawable.uncheck_img);
			check_wvga.setImageResource(R.drawable.uncheck_img);
			check_vga.setImageResource(R.drawable.check_img);
			if (iset) {

				DeviceUtils.getInstance().setPictureQuality(handler, 3);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1104) {
				// On arg1 -1, the marks fall back to the first option (check_1080p) and a
				// version-error toast is shown, whatever the user picked.
				if (msg.arg1 == -1) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					check_1080p.setImageResource(R.drawable.check_img);
					check_720p.setImageResource(R.drawable.uncheck_img);
					check_wvga.setImageResource(R.drawable.uncheck_img);
					check_vga.setImageResource(R.drawable.uncheck_img);
					Toast.makeText(PictureQualityActivity.this,
							getString(R.string.tip_version_error),
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 0) {
					// On arg1 0, the "Setting" boolean is stored as false before the success toast
					// is shown.
					NetWorkUtils.setBoolean(PictureQualityActivity.this,"Setting", false);
					ESLog.showToast(PictureQualityActivity.this, getText(R.string.setting_success),
							Toast.LENGTH_SHORT);
				} else if (msg.arg1 == 2) {
					// nothing to do for this state
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// For any arg1 other than -1, 0 or 2, the marks are redrawn from the cached
					// DeviceUtils.PictureQuality so the screen matches what that field holds.
					showTip(DeviceUtils.PictureQuality, false);
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 1120) {
				// Judges success by whether the cached device value now equals the index the user
				// clicked, and redraws the marks from the cached value only on a mismatch.
				if (DeviceUtils.PictureQuality == (targetFPS)) {
					Toast.makeText(getApplicationContext(),
							R.string.setting_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT).show();
					showTip(DeviceUtils.PictureQuality, false);
				}
			}
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Each layout maps to a fixed index (1080p 0, 720p 1, wvga 2, vga 3), which showTip
			// uses both for the check marks and for the value sent.
			if (id == R.id.select_1080p_layout) {

				targetFPS = 0;
				showTip(targetFPS, true);

			} else if (id == R.id.select_720p_layout) {
				targetFPS = 1;

				showTip(targetFPS, true);
			} else if (id == R.id.select_wvga_layout) {
				targetFPS = 2;
				showTip(targetFPS, true);
			} else if (id == R.id.select_vga_layout) {
				targetFPS = 3;
				showTip(targetFPS, true);
			}
		}
	};
}
