/*
 * Lets the user choose the device recording resolution, index 0 (720 row) or 1 (1080 row), and
 * pushes it to the device through DeviceUtils. There are two paths. When the "isesr302" intent
 * extra is set, the choice goes into DeviceUtils.ESR302Record and is sent at once. Otherwise a
 * confirmation dialog comes first, and then the choice is stored in DeviceUtils.record, sent, a
 * wait dialog is shown and a 30-second timeout is armed. Replies arrive on handler, and cancelWait
 * handles a failure reply or a timeout by redrawing the marks from the stored static value.
 */
package com.aldavio.activity.c90activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.aldavio.utils.ESLog;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.WaitDialogBlack;

public class SelectRecordActivity extends BaseActivity {

	/**
	 * Message codes that handler below switches on.
	 */
	public static final int RECORD_RESULT = 0x111;
	public static final int RECORD_GET = 0x4321;
	/**
	 * 30 * 1000 ms = 30 s; cancelWait runs after this unless a RECORD_RESULT reply removes it
	 * first.
	 */
	private static final int SET_TIME_OUT = 30 * 1000;

	private ImageView check_720, check_1080;
	private RelativeLayout select_720_layout, select_1080_layout;
	/**
	 * Index of the last clicked row (0 for 720, 1 for 1080); RECORD_GET compares
	 * DeviceUtils.record against it.
	 */
	private int targetFPS;
	private WaitDialogBlack dialog;
	/**
	 * Static, so it outlives this instance; set true when a change is confirmed and cleared in
	 * onDestroy.
	 */
	public static boolean isSettingRecord = false;
	/**
	 * Read once in onCreate; it decides which static field and which setter every path in this
	 * class uses.
	 */
	private boolean isesr302 = false;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RECORD_RESULT:
				// The reply to a confirmed change ends the wait, so the timeout no longer fires.
				// Only that path shows the wait dialog.
				if (dialog != null && dialog.isShowing()) {
					removeCallbacks(cancelWait);
					// arg1 0 counts as success; any other value runs cancelWait directly, which is
					// the same failure path as a timeout.
					if (msg.arg1 == 0) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
					} else {
						cancelWait.run();
					}
				}
				break;
			case RECORD_GET:
				// Success when the stored index equals the last clicked target, e.g. target 1 with
				// DeviceUtils.record 1; otherwise the marks are redrawn from the stored state.
				if (DeviceUtils.record == targetFPS) {
					// A duration of 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(getApplicationContext(), R.string.setting_success,
							0).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT)
							.show();
					showui(isesr302);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_record_layout);
		MainActivity.setTranslucentStatus(this);
		// A missing extra defaults to false, which selects the confirmation path.
		isesr302 = getIntent().getBooleanExtra("isesr302", false);
		initView();
	}

	private void initView() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						setResult(2, intent);
						finish();
					}
				});
		select_720_layout = (RelativeLayout) findViewById(R.id.select_720_layout);
		select_1080_layout = (RelativeLayout) findViewById(R.id.select_1080_layout);
		check_720 = (ImageView) findViewById(R.id.check_720);
		check_1080 = (ImageView) findViewById(R.id.check_1080);
		select_720_layout.setOnClickListener(listener);
		select_1080_layout.setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, after initView has bound the ImageViews, so the marks always
		// reflect the current static state.
		showui(isesr302);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The only place in this class that resets the static flag, so leaving before any reply
		// still clears it.
		isSettingRecord = false;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_720_layout:
				// targetFPS is set before branching, so a later RECORD_GET reply is compared
				// against this click.
				targetFPS = 0;
				if (isesr302) {
					showESR302Tip(targetFPS);
				} else {
					showTipNoCheck(targetFPS);
				}
				break;
			case R.id.select_1080_layout:
				targetFPS = 1;
				if (isesr302) {
					showESR302Tip(targetFPS);
				} else {
					showTipNoCheck(targetFPS);
				}
				break;
			default:
				break;
			}
		}
	};

	private void showui(boolean isesr302) {
		Log.e("showesr302Tip", isesr302 + "showui");
		if (isesr302) {
			// Any ESR302Record other than 0 shows 1080 as checked; the same rule applies to
			// DeviceUtils.record below.
			if (DeviceUtils.ESR302Record == 0) {
				check_720.setImageResource(R.drawable.check_img);
				check_1080.setImageResource(R.drawable.uncheck_img);

			} else {
				check_720.setImageResource(R.drawable.uncheck_img);
				check_1080.setImageResource(R.drawable.check_img);
			}
		} else {
			if (DeviceUtils.record == 0) {
				check_720.setImageResource(R.drawable.check_img);
				check_1080.setImageResource(R.drawable.uncheck_img);
			} else {
				check_720.setImageResource(R.drawable.uncheck_img);
				check_1080.setImageResource(R.drawable.check_img);
			}
		}
	}

	/**
	 * This path has no confirmation, no wait dialog and no timeout. isesr302 is fixed per instance
	 * and only the other path shows the wait dialog, so a RECORD_RESULT reply fails the isShowing
	 * check and is ignored here.
	 */
	private void showESR302Tip(final int esr302record) {
		if (esr302record == 0) {
			check_720.setImageResource(R.drawable.check_img);
			check_1080.setImageResource(R.drawable.uncheck_img);
			DeviceUtils.ESR302Record = 0;
			// The value sent is the inverse of the stored index: index 0 sends 1 and index 1 sends
			// 0; the same holds for setRecordResolution below.
			DeviceUtils.getInstance().setESR302RecordResolution(handler, 1);

		} else if (esr302record == 1) {
			check_720.setImageResource(R.drawable.uncheck_img);
			check_1080.setImageResource(R.drawable.check_img);
			DeviceUtils.ESR302Record = 1;
			DeviceUtils.getInstance().setESR302RecordResolution(handler, 0);
		}
	}

	/**
	 * All the work happens in the yes handler; the negative button gets no listener. The marks and
	 * DeviceUtils.record are updated before any device reply arrives.
	 */
	private void showTipNoCheck(final int record) {
		AlertDialog dialog = new AlertDialog(SelectRecordActivity.this)
				.builder();
		dialog.setMsg(getString(R.string.tip_record_change));
		dialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isSettingRecord = true;
				if (record == 0) {
					check_720.setImageResource(R.drawable.check_img);
					check_1080.setImageResource(R.drawable.uncheck_img);
					DeviceUtils.record = record;
					DeviceUtils.getInstance().setRecordResolution(handler, 1);

				} else if (record == 1) {
					check_720.setImageResource(R.drawable.uncheck_img);
					check_1080.setImageResource(R.drawable.check_img);
					DeviceUtils.record = record;
					// Choosing 1080 also sets curC to 1, the value SelectLiveStreamActivity shows
					// as VGA, and that screen refuses changes while record is 1.
					DeviceVideoPlayActivity.curC = 1;
					DeviceUtils.getInstance().setRecordResolution(handler, 0);
				}
				// The wait dialog is created once, on first use, and reused for later
				// confirmations.
				if (SelectRecordActivity.this.dialog == null) {
					SelectRecordActivity.this.dialog = new WaitDialogBlack(SelectRecordActivity.this,
							getString(R.string.prompt_wait));
				}
				SelectRecordActivity.this.dialog.show();
				// Armed after the request is sent; a RECORD_RESULT reply that arrives while the
				// dialog is showing removes it, otherwise cancelWait fires after 30 s.
				handler.postDelayed(cancelWait, SET_TIME_OUT);
			}
		});
		dialog.setNegativeButton(getString(R.string.no), null);
		dialog.show();
	}

	/**
	 * 录像显示主码流提示
	 */
	private void showTip(final int record) {
		boolean checkNewFormDevice = DeviceUtils.getInstance()
				.checkNewFormDevice();
		ESLog.e("------- check = " + DeviceUtils.deviceVersion + "   chechV = "
				+ checkNewFormDevice);
		if (checkNewFormDevice) {
			if (record == 0) {
				check_720.setImageResource(R.drawable.check_img);
				check_1080.setImageResource(R.drawable.uncheck_img);
				DeviceUtils.record = record;
				DeviceUtils.getInstance().setRecordResolution(null, 1);
			} else if (record == 1) {
				check_720.setImageResource(R.drawable.uncheck_img);
				check_1080.setImageResource(R.drawable.check_img);
				DeviceUtils.record = record;
				DeviceVideoPlayActivity.curC = 1;
				DeviceUtils.getInstance().setRecordResolution(null, 0);
			}
		} else {
			AlertDialog dialog = new AlertDialog(SelectRecordActivity.this)
					.builder();
			dialog.setMsg(getString(R.string.tip_record_change));
			dialog.setPositiveButton(getString(R.string.yes),
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							isSettingRecord = true;
							if (record == 0) {
								check_720.setImageResource(R.drawable.check_img);
								check_1080
										.setImageResource(R.drawable.uncheck_img);
								DeviceUtils.record = record;
								DeviceUtils.getInstance().setRecordResolution(
										handler, 1);

							} else if (record == 1) {
								check_720
										.setImageResource(R.drawable.uncheck_img);
								check_1080.setImageResource(R.drawable.check_img);
								DeviceUtils.record = record;
								DeviceVideoPlayActivity.curC = 1;
								DeviceUtils.getInstance().setRecordResolution(
										handler, 0);
							}
							if (SelectRecordActivity.this.dialog == null) {
								SelectRecordActivity.this.dialog = new WaitDialogBlack(
										SelectRecordActivity.this,
										getString(R.string.prompt_wait));
							}
							SelectRecordActivity.this.dialog.show();
							handler.postDelayed(cancelWait, SET_TIME_OUT);
						}
					});
			dialog.setNegativeButton(getString(R.string.no), null);
			dialog.show();
		}
	}

	/**
	 * Shared failure path for the timeout and for non-zero replies: it dismisses the wait dialog
	 * if it is up, redraws the marks and shows the failure toast.
	 */
	private Runnable cancelWait = new Runnable() {

		@Override
		public void run() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// showui reads the static field, which the confirm handler has already set to the new
			// choice.
			showui(isesr302);
			Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT)
					.show();
		}

	};

}
