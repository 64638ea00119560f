/*
 * Lets the user pick mains frequency code 0 (50 Hz row) or 1 (60 Hz row) and sends it to the
 * device through DeviceUtils. Unlike the other setting screens, showTip writes the code into the
 * shared static DeviceUtils.MainsFrequency while it redraws. So the tap saves previousFrequency
 * first, which lets a failure reply put the old code back. onResume redraws from that static every
 * time the screen comes forward. Messages on the handler then confirm, revert or redraw.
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

public class MainsFrequencyActivity extends BaseActivity {
	private RelativeLayout select_50hz_layout,select_60hz_layout;
	private ImageView check_50hz,check_60hz;
	public static boolean isSettingRecord=false;
	private WaitDialogBlack dialog;
	private IntentFilter filter;
	private boolean isesr302 = false;
	/**
	 * Last tapped code, compared with DeviceUtils.MainsFrequency when a what 1056 message arrives.
	 */
	private int targetFPS;
	/**
	 * Code held in DeviceUtils.MainsFrequency just before the latest tap.
	 */
	private int previousFrequency;
	/**
	 * Message what for setting results; 0x111 is 273.
	 */
	public final static int RECORD_RESULT=0x111;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mains_frequency_layout);
		MainActivity.setTranslucentStatus(this);
		isesr302 = getIntent().getBooleanExtra("isesr302", false);
		initView();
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
		select_50hz_layout = (RelativeLayout)findViewById(R.id.select_50hz_layout);
		select_60hz_layout = (RelativeLayout)findViewById(R.id.select_60hz_layout);
		check_50hz = (ImageView)findViewById(R.id.check_50hz);
		check_60hz = (ImageView)findViewById(R.id.check_60hz);
		select_50hz_layout.setOnClickListener(listener);
		select_60hz_layout.setOnClickListener(listener);
	}
	/**
	 * For a RECORD_RESULT message, arg1 decides the outcome. -1 forces code 0 both in the static
	 * and on screen and shows a version error. 0 clears the "Setting" flag and confirms, 2 is
	 * ignored, and anything else restores previousFrequency.
	 */
	private Handler handler=new Handler(){
	    public void handleMessage(Message msg) {
	    	if (msg.what==RECORD_RESULT) {
				ESLog.e(" RecordResolution msg.arg1 == " +msg.arg1);
				if (msg.arg1 == -1) {
					if (dialog!=null&&dialog.isShowing()) {
						dialog.dismiss();
					}
					DeviceUtils.MainsFrequency = 0;
					check_50hz.setImageResource(R.drawable.check_img);
					check_60hz.setImageResource(R.drawable.uncheck_img);
					Toast.makeText(MainsFrequencyActivity.this, getString(R.string.tip_version_error), Toast.LENGTH_SHORT).show();
				}else if (msg.arg1 == 0) {
					NetWorkUtils.setBoolean(MainsFrequencyActivity.this, "Setting", false);
					ESLog.showToast(MainsFrequencyActivity.this, getText(R.string.setting_success), Toast.LENGTH_SHORT);
				}else if (msg.arg1 == 2) {
				}else {
					// showTip has already written the tapped code into DeviceUtils.MainsFrequency,
					// so the code held before the tap is restored here.
					if (dialog!=null&&dialog.isShowing()) {
						dialog.dismiss();
					}
					// Setting failed: revert the selection that showTip applied
					showTip(previousFrequency,false);
					// Example: stored 0, a tap on the 60 Hz row sets previousFrequency to 0 and
					// the static to 1; a failure reply redraws 50 Hz and writes 0 back.
					Toast.makeText(getApplicationContext(), R.string.setting_faild,Toast.LENGTH_SHORT).show();
				}
				}else if (msg.what == 1056) {
					ESLog.e(" RecordResolution targetFPS == " +DeviceUtils.MainsFrequency);
					// showTip already stored targetFPS, so these match unless the static changed
					// after the tap; on a mismatch the screen is redrawn to follow the static.
					if (DeviceUtils.MainsFrequency == targetFPS) {
						Toast.makeText(getApplicationContext(), R.string.setting_success,Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(getApplicationContext(), R.string.setting_faild,Toast.LENGTH_SHORT).show();
						showTip(DeviceUtils.MainsFrequency,false);
					}
				}
			};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws without sending, so a value changed elsewhere shows whenever the screen comes
		// back into view.
		showTip(DeviceUtils.MainsFrequency,false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isSettingRecord = false;
	}
	
	/**
	 * Codes other than 0 and 1 change nothing. The static is written before the send, so it
	 * already holds the new code while the device result is still pending.
	 */
	private void showTip(final int record,boolean isset) {
		if (record == 0) {
			check_50hz.setImageResource(R.drawable.check_img);
			check_60hz.setImageResource(R.drawable.uncheck_img);
			DeviceUtils.MainsFrequency = 0;
			if (isset) {
				DeviceUtils.getInstance().setMainsFrequency(handler, 0);
				ESLog.e(" RecordResolution result == " +isset);
			}
		}else if (record == 1) {
			check_50hz.setImageResource(R.drawable.uncheck_img);
			check_60hz.setImageResource(R.drawable.check_img);
			DeviceUtils.MainsFrequency = 1;
			if (isset) {
				DeviceUtils.getInstance().setMainsFrequency(handler, 1);
				ESLog.e(" RecordResolution result == " +isset);
			}
		}
	}
	
	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Captured before showTip overwrites the static, so the failure branch can return to
			// it.
			previousFrequency = DeviceUtils.MainsFrequency;
			if (id == R.id.select_50hz_layout) {
				targetFPS = 0;
				showTip(targetFPS,true);
			} else if (id == R.id.select_60hz_layout) {
				targetFPS = 1;
				showTip(targetFPS,true);
			}
		}
	};
	
}
