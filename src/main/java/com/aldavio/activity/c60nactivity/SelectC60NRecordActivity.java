/*
 * Lets the user pick one of five recording resolutions for the device and keeps a row of check
 * marks in step with the shared DeviceUtils.c60nRecord value. On creation it asks DeviceUtils for
 * the current resolution, passing handler so the reply comes back to this screen. Each row click
 * stores its index in targetFPS, redraws the marks and sends that index to the device. handler
 * reads the device's replies and either reports success or restores the marks from c60nRecord on
 * failure. The marks are redrawn from c60nRecord on every resume, so they follow whatever value
 * was last stored there.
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
import com.aldavio.view.WaitDialogBlack;

/**
 * 视频模式选择界面
 *
 */
public class SelectC60NRecordActivity extends BaseActivity {
	public static final int RECORD_RESULT = 0x111;
	private WaitDialogBlack dialog;
	/**
	 * Index 0 to 4 of the last row clicked, which handler compares with c60nRecord when message
	 * 1536 arrives; it is 0 before any click.
	 */
	private int targetFPS;
	/**
	 * 视频模式全部集合
	 */
	private RelativeLayout select_1920X1080_layout, select_1280X720_layout,
			select_WVGA_layout, select_640X480_layout, select_1440X1080_layout;
	/**
	 * 单个视频模式
	 */
	private ImageView check_1920X1080, check_1280X720, check_WVGA,
			check_640X480, check_1440X1080;

	public final static int RECORD_GET = 0x4321;
	/**
	 * 正在配置视频模式
	 */
	public static boolean isSettingRecord = false;
	
	//判断机型类型
	private boolean isesr302 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to come before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_c60nrecord_layout);
		// 设置透明导航栏
		MainActivity.setTranslucentStatus(this);
		
		//确定机型类型
		isesr302 = getIntent().getBooleanExtra("isesr302", false);
		
		// 初始化控件
		initView();
		// 获取值
		DeviceUtils.getInstance().getC60NRecordResolution(handler);
	}

	private void initView() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						// The caller receives result code 2 with an empty intent.
						setResult(2, intent);
						finish();
					}
				});

		select_1920X1080_layout = (RelativeLayout) findViewById(R.id.select_1920X1080_layout);
		select_1280X720_layout = (RelativeLayout) findViewById(R.id.select_1280X720_layout);
		select_WVGA_layout = (RelativeLayout) findViewById(R.id.select_WVGA_layout);
		select_640X480_layout = (RelativeLayout) findViewById(R.id.select_640X480_layout);
		select_1440X1080_layout = (RelativeLayout) findViewById(R.id.select_1440X1080_layout);

		check_1920X1080 = (ImageView) findViewById(R.id.check_1920X1080);
		check_1280X720 = (ImageView) findViewById(R.id.check_1280X720);
		check_WVGA = (ImageView) findViewById(R.id.check_WVGA);
		check_640X480 = (ImageView) findViewById(R.id.check_640X480);
		check_1440X1080 = (ImageView) findViewById(R.id.check_1440X1080);

		select_1920X1080_layout.setOnClickListener(listener);
		select_1280X720_layout.setOnClickListener(listener);
		select_WVGA_layout.setOnClickListener(listener);
		select_640X480_layout.setOnClickListener(listener);
		select_1440X1080_layout.setOnClickListener(listener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the marks from the shared value on every resume, including the first one right
		// after onCreate, before any device reply has arrived.
		setRecord(DeviceUtils.c60nRecord);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isSettingRecord = false;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each row maps to a fixed index: 1920X1080 is 0, 1280X720 is 1, WVGA is 2, 640X480 is
			// 3 and 1440X1080 is 4. The same numbers are passed to setC60NRecordResolution and
			// drawn by setRecord.
			switch (v.getId()) {
			case R.id.select_1920X1080_layout:
				targetFPS = 0;
				showTip(targetFPS, true);
				
				break;
			case R.id.select_1280X720_layout:
				targetFPS = 1;
				showTip(targetFPS, true);

				break;
			case R.id.select_WVGA_layout:
				targetFPS = 2;
				showTip(targetFPS, true);

				break;
			case R.id.select_640X480_layout:
				targetFPS = 3;
				showTip(targetFPS, true);
				break;
			case R.id.select_1440X1080_layout:
				targetFPS = 4;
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

		ESLog.e("------- check = " + DeviceUtils.deviceVersion + "   chechV = ");

		// Marks the row for record and sends record to the device only when isset is true. Unlike
		// setRecord, it leaves DeviceUtils.c60nRecord untouched, so c60nRecord keeps the earlier
		// value until a reply changes it. Values outside 0 to 4 change nothing.
		switch (record) {
		case 0:
			check_1920X1080.setImageResource(R.drawable.check_img);
			check_1280X720.setImageResource(R.drawable.uncheck_img);
			check_WVGA.setImageResource(R.drawable.uncheck_img);
			check_640X480.setImageResource(R.drawable.uncheck_img);
			check_1440X1080.setImageResource(R.drawable.uncheck_img);
			if (isset) {
				DeviceUtils.getInstance().setC60NRecordResolution(handler, 0);
			}
			
			break;
		case 1:
			check_1920X1080.setImageResource(R.drawable.uncheck_img);
			check_1280X720.setImageResource(R.drawable.check_img);
			check_WVGA.setImageResource(R.drawable.uncheck_img);
			check_640X480.setImageResource(R.drawable.uncheck_img);
			check_1440X1080.setImageResource(R.drawable.uncheck_img);
			if (isset) {
				DeviceUtils.getInstance().setC60NRecordResolution(handler, 1);
			}
			
			break;
		case 2:
			check_1920X1080.setImageResource(R.drawable.uncheck_img);
			check_1280X720.setImageResource(R.drawable.uncheck_img);
			check_WVGA.setImageResource(R.drawable.check_img);
			check_640X480.setImageResource(R.drawable.uncheck_img);
			check_1440X1080.setImageResource(R.drawable.uncheck_img);
			if (isset) {
				DeviceUtils.getInstance().setC60NRecordResolution(handler, 2);
			}
			
			break;
		 case 3:
			 check_1920X1080.setImageResource(R.drawable.uncheck_img);
			 check_1280X720.setImageResource(R.drawable.uncheck_img);
			 check_WVGA.setImageResource(R.drawable.uncheck_img);
			 check_640X480.setImageResource(R.drawable.check_img);
			 check_1440X1080.setImageResource(R.drawable.uncheck_img);
			 if (isset) {
				 DeviceUtils.getInstance().setC60NRecordResolution(handler, 3);
			 }
			 break;
		case 4:
			check_1920X1080.setImageResource(R.drawable.uncheck_img);
			check_1280X720.setImageResource(R.drawable.uncheck_img);
			check_WVGA.setImageResource(R.drawable.uncheck_img);
			check_640X480.setImageResource(R.drawable.uncheck_img);
			check_1440X1080.setImageResource(R.drawable.check_img);
			
			if(isset){
				DeviceUtils.getInstance().setC60NRecordResolution(handler, 4);
			}
			break;
		default:
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// 1424 is the reply to a resolution set: arg1 -1 forces index 0, 0 means success, 2 is
			// ignored, and any other value counts as failure.
			if (msg.what == 1424) {
				ESLog.e(" RecordResolution result设置成功 == " + msg.what);
				if (msg.arg1 == -1) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// -1 resets the shared value to 0 (1920X1080) and redraws that row before
					// showing the version error.
					DeviceUtils.c60nRecord = 0;
					setRecord(0);
					Toast.makeText(SelectC60NRecordActivity.this,
							getString(R.string.tip_version_error), Toast.LENGTH_SHORT)
							.show();
				} else if (msg.arg1 == 0) {// 设置成功，
					// Clears the saved "Setting" flag through NetWorkUtils; the marks already show
					// the clicked row from showTip, so nothing is redrawn.
					NetWorkUtils.setBoolean(SelectC60NRecordActivity.this,
							"Setting", false);
					ESLog.showToast(SelectC60NRecordActivity.this,
							getText(R.string.setting_success),
							Toast.LENGTH_SHORT);
				} else if (msg.arg1 != 0x02) {
					ESLog.e(" RecordResolution result 失败错误== 2");
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// Because showTip never wrote c60nRecord, this brings back the row held before
					// the click. For example, clicking 640X480 (3) while c60nRecord was 1 puts the
					// mark back on 1280X720.
					setRecord(DeviceUtils.c60nRecord);
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT)
							.show();
				}
			} else if(msg.what == 1536) {// 配置成功返回
				// 1536 counts as success only if the shared value now equals the last clicked
				// index; with no click yet targetFPS is 0, so a stored 0 reads as success.
				if (DeviceUtils.c60nRecord == targetFPS) {
					Toast.makeText(getApplicationContext(),
							R.string.setting_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT)
							.show();
					// Moves the marks back to whatever c60nRecord holds.
					setRecord(DeviceUtils.c60nRecord);
				}
			}

		}

	};

	/**
	 * 根据选择的返回值设定选择项
	 * 
	 * @param record
	 */
	private void setRecord(int record) {
		// Draws the mark for record and also stores it in DeviceUtils.c60nRecord, without sending
		// anything to the device. Values outside 0 to 4 leave both the marks and c60nRecord as
		// they were.
		switch (record) {
		case 0:
			check_1920X1080.setImageResource(R.drawable.check_img);
			check_1280X720.setImageResource(R.drawable.uncheck_img);
			check_WVGA.setImageResource(R.drawable.uncheck_img);
			check_640X480.setImageResource(R.drawable.uncheck_img);
			check_1440X1080.setImageResource(R.drawable.uncheck_img);
			DeviceUtils.c60nRecord = 0;
			break;
		case 1:
			check_1920X1080.setImageResource(R.drawable.uncheck_img);
			check_1280X720.setImageResource(R.drawable.check_img);
			check_WVGA.setImageResource(R.drawable.uncheck_img);
			check_640X480.setImageResource(R.drawable.uncheck_img);
			check_1440X1080.setImageResource(R.drawable.uncheck_img);
			DeviceUtils.c60nRecord = 1;
			break;
		case 2:
			check_1920X1080.setImageResource(R.drawable.uncheck_img);
			check_1280X720.setImageResource(R.drawable.uncheck_img);
			check_WVGA.setImageResource(R.drawable.check_img);
			check_640X480.setImageResource(R.drawable.uncheck_img);
			check_1440X1080.setImageResource(R.drawable.uncheck_img);
			DeviceUtils.c60nRecord = 2;
			break;
		 case 3:
			 check_1920X1080.setImageResource(R.drawable.uncheck_img);
			 check_1280X720.setImageResource(R.drawable.uncheck_img);
			 check_WVGA.setImageResource(R.drawable.uncheck_img);
			 check_640X480.setImageResource(R.drawable.check_img);
			 check_1440X1080.setImageResource(R.drawable.uncheck_img);
			 DeviceUtils.c60nRecord = 3;
			 break;
		case 4:
			check_1920X1080.setImageResource(R.drawable.uncheck_img);
			check_1280X720.setImageResource(R.drawable.uncheck_img);
			check_WVGA.setImageResource(R.drawable.uncheck_img);
			check_640X480.setImageResource(R.drawable.uncheck_img);
			check_1440X1080.setImageResource(R.drawable.check_img);
			DeviceUtils.c60nRecord = 4;
			break;
		default:
			break;
		}
	}

}
