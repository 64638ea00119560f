/*
 * Lets the user choose between the NTSC and PAL TV output modes, index 0 and 1, held in the shared
 * DeviceUtils.TvMode value. The stored value is drawn without sending when the views are bound,
 * and then the device is asked for its mode with handler as the reply target. A click saves the
 * old mode in previousMode; showTip then marks the row, writes TvMode at once and sends the new
 * index. handler reports success, or redraws a fallback mode through showTip with sending turned
 * off.
 */
package com.aldavio.activity.c60nactivity;

import android.annotation.SuppressLint;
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

/**
 * 视频模式选择界面
 *
 */
public class TvModeActivity extends BaseActivity {
	public static final int RECORD_RESULT = 0x111;
	/**
	 * Last clicked index, 0 for NTSC and 1 for PAL, which message 1376 compares with TvMode.
	 */
	private int targetFPS;
	/**
	 * Mode held before the last click, restored when the device reports a failure.
	 */
	private int previousMode;
	/**
	 * 视频模式全部集合
	 */
	private RelativeLayout select_NTSC_layout,select_PAL_layout;
	/**
	 * 单个视频模式
	 */
	private ImageView check_NTSC,check_PAL;

	public final static int RECORD_GET = 0x4321;
	/**
	 * 正在配置视频模式
	 */
	public static boolean isSettingRecord = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_tvmode_layout);
		// 设置透明导航栏
		MainActivity.setTranslucentStatus(this);
		// 初始化控件
		initView();
		// 获取值
		DeviceUtils.getInstance().getTvMode(handler);
	}

	private void initView() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						setResult(2, intent);
						finish();
					}
				});

		select_NTSC_layout = (RelativeLayout) findViewById(R.id.select_NTSC_layout);
		select_PAL_layout = (RelativeLayout) findViewById(R.id.select_PAL_layout);

		check_NTSC = (ImageView) findViewById(R.id.check_NTSC);
		check_PAL = (ImageView) findViewById(R.id.check_PAL);

		// Draws the stored mode with isset false so that binding the views sends nothing; this
		// happens before the listeners are attached.
		showTip(DeviceUtils.TvMode,false);
		select_NTSC_layout.setOnClickListener(listener);
		select_PAL_layout.setOnClickListener(listener);

	}

	@Override
	protected void onResume() {
		// Nothing is redrawn on resume; the marks change only in initView, on clicks and in
		// handler.
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static flag when the screen is destroyed.
		isSettingRecord = false;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Saved before showTip runs, because showTip overwrites TvMode; the failure branch of
			// handler depends on this order.
			previousMode = DeviceUtils.TvMode;
			switch (v.getId()) {
			case R.id.select_NTSC_layout:
				targetFPS = 0;
				showTip(targetFPS, true);
				
				break;
			case R.id.select_PAL_layout:
				targetFPS = 1;
				showTip(targetFPS, true);
				break;
			
			default:
				break;
			}
		}
	};

	/**
	 * 根据选择的返回值设定选择项
	 * 
	 * @param record
	 */
	private void showTip(final int record, boolean isset) {
		
		// Writes TvMode right away, before any reply arrives; a record other than 0 or 1 changes
		// neither the marks nor TvMode.
		if(record == 0){
			check_NTSC.setImageResource(R.drawable.check_img);
			check_PAL.setImageResource(R.drawable.uncheck_img);
			DeviceUtils.TvMode = 0;
			if(isset){
				DeviceUtils.getInstance().setTvMode(handler, 0);
			}
		}else if(record == 1){
			check_NTSC.setImageResource(R.drawable.uncheck_img);
			check_PAL.setImageResource(R.drawable.check_img);
			DeviceUtils.TvMode = 1;
			if(isset){
				DeviceUtils.getInstance().setTvMode(handler, 1);
			}
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// 1360 is the reply to a mode set: -1 forces NTSC, 0 is success, 2 is ignored, and
			// other codes restore previousMode.
			if (msg.what == 1360) {

				if (msg.arg1 == -1) {

					// Draws NTSC directly instead of through showTip, so nothing is sent to the
					// device.
					DeviceUtils.TvMode = 0;
					check_NTSC.setImageResource(R.drawable.check_img);
					check_PAL.setImageResource(R.drawable.uncheck_img);
					Toast.makeText(TvModeActivity.this,
							getString(R.string.tip_version_error), Toast.LENGTH_SHORT)
							.show();
				}else if (msg.arg1 == 0) {// 设置成功，
					NetWorkUtils.setBoolean(TvModeActivity.this,
							"Setting", false);
					ESLog.showToast(TvModeActivity.this,
							getText(R.string.setting_success),
							Toast.LENGTH_SHORT);
					
				} else if (msg.arg1 != 0x02) {
					// Restores the mode held before the last click without resending it. A code
					// of 2 does nothing.
					showTip(previousMode, false);
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT)
							.show();
				}
			} else if(msg.what == 1376) {// 配置成功返回
				// A click has already set TvMode to targetFPS, so a mismatch means TvMode changed
				// after the click. For example, clicking PAL from NTSC and then receiving a 1360
				// failure restores 0 while targetFPS stays 1, so 1376 reports failure.
				if (DeviceUtils.TvMode == targetFPS) {
					Toast.makeText(getApplicationContext(),
							R.string.setting_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT)
							.show();
					// Redraws the stored mode without sending it again.
					showTip(DeviceUtils.TvMode, false);
				}
			}

		}

	};

}
