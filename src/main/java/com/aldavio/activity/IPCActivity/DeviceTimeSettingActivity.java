/*
 * Lets the user view and change the camera's automatic time calibration and see its time-zone
 * offset. onResume first checks that the device is online, then registers a DeviceManager callback
 * that refreshes hSock or warns on disconnect, then requests the current time parameters. The
 * reply is parsed into isCalibration and timeZone and pushed into the views. Clicks send the
 * phone's current time to the device through DeviceUtils with the same handler, and the time-zone
 * row opens DeviceTimeZoneSelectActivity. The callback is cleared in onPause, so device state
 * changes are acted on only while the screen is in front.
 */
package com.aldavio.activity.IPCActivity;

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
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.WaitDialogBlack;

/**设备时间设置
*/
public class DeviceTimeSettingActivity extends BaseActivity {
	
	private RelativeLayout back_layout;
	private TextView title_text;
	private ImageView calibration_check;//校时勾选框
	private RelativeLayout sync_layout;//同时按钮
	private RelativeLayout select_timezone_layout;//选择时区
	private TextView Sync_text;
	private TextView calibration_text;
	private TextView timeZone_select_text;
	private TextView timeZone_value;//时区的值
	public final static int  SET_CALIBRATION_ACTION = 2;//设置校时
	public final static int  GET_CALIBRATION_ACTION = 3;//获取校时
	/**
	 * Mirrors the device's calibration switch: it is set from the fetched parameters and flipped
	 * locally on each checkbox tap. The sync row works only while it is false, and the time-zone
	 * row only while it is true.
	 */
	public boolean isCalibration = false;
	private WaitDialogBlack m_WaitDialog;
	/**
	 * Offset text in the form "HH:MM" or "-HH:MM", built by paseData.
	 */
	public String timeZone ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.timesetting_layout);
		m_WaitDialog = new WaitDialogBlack(DeviceTimeSettingActivity.this, getResources().getString(R.string.prompt_wait));// 创建等待框
		m_WaitDialog.setCanceledOnTouchOutside(false);
		initView();
		initClick();
	}

	private void initView(){
		title_text = (TextView) findViewById(R.id.title_text);
		calibration_text = (TextView) findViewById(R.id.calibration_text);
		Sync_text = (TextView) findViewById(R.id.Sync_text);
		timeZone_select_text = (TextView) findViewById(R.id.timeZone_select_text);
		timeZone_value = (TextView) findViewById(R.id.timeZone_value);
		title_text.getPaint().setFakeBoldText(true);
		calibration_check = (ImageView) findViewById(R.id.calibration_check);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		sync_layout = (RelativeLayout) findViewById(R.id.sync_layout);
		select_timezone_layout = (RelativeLayout) findViewById(R.id.select_timezone_layout);

	}
	
	private void initClick(){
		calibration_check.setOnClickListener(listener);
		back_layout.setOnClickListener(listener);
		sync_layout.setOnClickListener(listener);
		select_timezone_layout.setOnClickListener(listener);
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Built on every click, including back, so each request carries the phone time at the
			// moment of the tap.
			int[] sysTime = MinovexIpcUtil.getSysTime();
			byte[] sysTimedate = changeTimedata(sysTime);
			int id = v.getId();
			if (id == R.id.back_layout) {
				finish();
			} else if (id == R.id.calibration_check) {
				// Sends the opposite of the current flag, then flips the flag and icon straight
				// away without waiting for the SET reply. A failure only shows a toast, and the
				// checkbox keeps its new state.
				if (isCalibration) {
					DeviceUtils.getInstance().setTimeParams(handler, false, sysTimedate);
				} else {
					DeviceUtils.getInstance().setTimeParams(handler, true, sysTimedate);
				}
				isCalibration = !isCalibration;
				calibration_check.setImageResource(isCalibration ? R.drawable.checked
						: R.drawable.unchecked);
			} else if (id == R.id.sync_layout) {
				// Manual sync sends the current time with calibration off. It is ignored while
				// calibration is on.
				if (isCalibration) {
					return;
				}else{
					DeviceUtils.getInstance().setTimeParams(handler, false, sysTimedate);
				}
			} else if (id == R.id.select_timezone_layout) {
				if (!isCalibration) {
					return;
				}else{
					Intent intent = new Intent(DeviceTimeSettingActivity.this, DeviceTimeZoneSelectActivity.class);
					startActivity(intent);
				}
			}
		}
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_CALIBRATION_ACTION:
				// Shows only a toast; unlike the GET reply, this case neither cancels the wait
				// dialog nor reloads the parameters.
				if(msg.arg1 ==0)
				{
					Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();				
				}else
				{
					Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();				
				}						    	
				break;
			case GET_CALIBRATION_ACTION:
				// The wait dialog below is cancelled whether or not parsing happened. On a failed
				// read the views keep whatever they showed before.
				if(msg.arg1 ==0)
				{
							byte[] params = (byte[])msg.obj;
						 paseData(params);						 
					 initData();			    	
				}										 							
				m_WaitDialog.cancel();
				break;
			}
		}
	};
	
	
	@Override
	protected void onResume() {	
		super.onResume();
		DeviceManager.getInstance().getDeviceHandle(deviceName,
				DeviceManager.getInstance().remote);		
		int state = DeviceManager
				.getInstance()
				.getDeviceState(deviceName,
						DeviceManager.getInstance().remote);
		// When the device is offline, this shows the prompt and returns before installing the
		// callback or sending the time request, so the wait dialog is never shown.
		if (state != 0) // 0表示在线
		{
			showDisonnectPrompt();
			return;
		}

		DeviceManager.getInstance().deviceManagerCallback = new DeviceManager.DeviceManagerCallback() {
			@Override
			public void DeviceManagerListChangeCallback() {
			}
			@Override
			public void DeviceManagerStateCallback(String serialNo,
					boolean remote, final int state) {
				// Only events for this device in the same remote mode are handled; events for
				// other devices are ignored.
				if (serialNo.equals(deviceName)
						&& remote == DeviceManager.getInstance().remote) {
					if (state == 0) 
					{
						hSock = DeviceManager.getInstance()
								.getDeviceHandle(serialNo,
										DeviceManager.getInstance().remote);
					}else if(state==6){
						// Posted through handler so the dialog is built on the thread that created
						// the handler, the activity's main thread, since the callback's own thread
						// is not guaranteed.
						handler.post(new Runnable() {
							@Override
							public void run() {
								showDisonnectPrompt();
							}
						});
					}
				}

			}
		};
		m_WaitDialog.show();
		DeviceUtils.getInstance().getTimeParams(handler);
	}
	
	/**
	 * 设备断开连接提示框
	 */
	private void showDisonnectPrompt() {
		AlertDialog dlg = new AlertDialog(DeviceTimeSettingActivity.this)
				.builder();
		dlg.setMsg(getString(R.string.callback_disconnected));
		// The prompt cannot be cancelled, so the user must press OK, which starts MainActivity;
		// this activity is not finished here.
		dlg.setCancelable(false);
		dlg.setPositiveButton(getString(R.string.ok),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(
								DeviceTimeSettingActivity.this,
								MainActivity.class);
						startActivity(i);
					}
				}).show();
	}
	
	 @Override
	 protected void onPause() {
	  super.onPause();
	  // Clearing the callback stops disconnect prompts and handle updates while paused; onResume
	  // installs a new one.
	  DeviceManager.getInstance().deviceManagerCallback =null;
	 }

	 private void paseData(byte[] params)
	 {			
	 		// A zero params[0] means calibration is off and any other value means on. Bytes 12-15
	 		// hold the zone offset in seconds.
	 		if(params[0] ==0)
	 	 {
	 	 		isCalibration = false;
	 	 		
	 	 }else
	 	 {
	 		 	isCalibration = true;
	 	 }
	 		// Integer division truncates toward zero, and minutes use the absolute value, so only
	 		// the hour carries the sign. Example: 19800 s gives 330 min, hour 5 and min 30, so
	 		// "05:30". -12600 s gives -210 min, hour -3 and min 30, so "-03:30".
	 		int hour = (MinovexIpcUtil.bytesToInt(MinovexIpcUtil.subByte(params, 12, 4), 0)/60)/60;
	 		int min = Math.abs((MinovexIpcUtil.bytesToInt(MinovexIpcUtil.subByte(params, 12, 4), 0)/60)%60);
	 		// Hours below 10 in magnitude are zero-padded with the sign kept in front. Larger ones
	 		// use plain concatenation, so -10 gives "-10".
	 		timeZone = (Math.abs(hour)<10?hour<0?"-0"+Math.abs(hour):"0"+Math.abs(hour):""+hour)+":"+(Math.abs(min)<10?"0"+Math.abs(min):""+Math.abs(min));
	 		ESLog.e("isCalibration:"+isCalibration+" timeZone"+timeZone);
	 }
	 
	 private void initData(){
		 calibration_check.setImageResource(isCalibration ? R.drawable.checked
					: R.drawable.unchecked);
		 timeZone_value.setText("(UTC "+timeZone+")");
	 }
	 
	 public byte[] changeTimedata(int[] sysTime){
		 // Builds a 12-byte payload. Bytes 0-5 are the first six sysTime values cast to byte, so
		 // only their low 8 bits survive. Bytes 6-7 stay zero, and bytes 8-11 are sysTime[6]
		 // converted to 4 bytes.
		 byte[] sysTimedate = new byte[12];
		 sysTimedate[0] = (byte) sysTime[0];
		 sysTimedate[1] = (byte) sysTime[1];
		 sysTimedate[2] = (byte) sysTime[2];
		 sysTimedate[3] = (byte) sysTime[3];
		 sysTimedate[4] = (byte) sysTime[4];
		 sysTimedate[5] = (byte) sysTime[5];
	 	 byte[] bytes = MinovexIpcUtil.toByteArray(sysTime[6], 4);
	 	 sysTimedate[8] = bytes[0];
	 	 sysTimedate[9] = bytes[1];
	 	 sysTimedate[10] = bytes[2];
	 	 sysTimedate[11] = bytes[3];
		 ESLog.e("同步时间---》"+sysTime[0]+":"+sysTime[1]+":"+sysTime[2]+":"+sysTime[3]+":"+sysTime[4]+":"+sysTime[5]+":");
		 return sysTimedate;	
	 }
}
