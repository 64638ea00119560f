/*
 * Android screen for a device's advanced settings. It shows collision sensitivity, recorded file
 * length and TV mode from static DeviceUtils fields, opens a sub-screen for each, and runs
 * restore-defaults after a confirmation dialog. One Handler takes device replies by message code:
 * it redraws the labels, schedules a re-read after restore, or shows a result toast. onResume
 * redraws the labels from the static fields each time the user comes back from a sub-screen.
 */
package com.aldavio.activity.c60nactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.NetWorkUtils;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.WaitDialogBlack;

@SuppressLint("HandlerLeak")
public class AdvancedSetupActivity extends BaseActivity {
    /**
     * Static flag that onDestroy sets back to false; nothing in this class sets it to true.
     */
    public static boolean isSettingRecord = false;
    /**
     * Message code for a setting result; handleMessage reads the outcome from arg1.
     */
    public static final int  RECORD_RESULT=0x111;
    private RelativeLayout select_Collision_induction_layout,select_file_length_layout,select_restore_default_layout,select_TV_Mode_layout;
    private TextView Collision_induction_tv,file_length_tv,TV_Mode_tv;
    private AlertDialog dlg;
    private WaitDialogBlack m_WaitDialog;
    private IntentFilter filter;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==RECORD_RESULT){
				if(msg.arg1==-1){
					// A result of -1 also resets the shared mains-frequency value to 0 before the
					// version-error toast.
					DeviceUtils.MainsFrequency=0;
					Toast.makeText(AdvancedSetupActivity.this, AdvancedSetupActivity.this.getString(R.string.tip_version_error), Toast.LENGTH_SHORT).show();
				}else if(msg.arg1==0){ // 00 成功
                    // On success the stored "Setting" flag is cleared, the same flag the restore
                    // confirmation clears.
                    NetWorkUtils.setBoolean(AdvancedSetupActivity.this,"Setting",false);
                    ESLog.showToast(AdvancedSetupActivity.this,AdvancedSetupActivity.this.getText(R.string.setting_success),Toast.LENGTH_SHORT);
                }else if(msg.arg1==2){
					// no toast for this result
				}else{
                    Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
                }
			}else if(msg.what==1152){
				// Redraws from the static DeviceUtils field, not from the message contents.
				CollisionInductionshow(DeviceUtils.CollisionInduction);
			}else if(msg.what==1280){
				recordingdurationshow(DeviceUtils.Recordingduration);
			}else if(msg.what==848){
				// Reply to restore-defaults; arg1 is the result code, and reSetDevice treats 0 as
				// success.
				reSetDevice(msg.arg1);
			}
		}
	};

	/**
	 * Waits 1000 ms, then asks the device for both values with this handler, so their 1152 and
	 * 1280 replies redraw the labels. It closes the wait dialog opened by the restore confirmation
	 * and shows success only when arg1 is 0, otherwise failure.
	 */
	private void reSetDevice(final int arg1){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DeviceUtils.getInstance().getCollisionInduction(handler);
				DeviceUtils.getInstance().getRecorFiledingduration(handler);
				if(m_WaitDialog.isShowing()){
					m_WaitDialog.dismiss();
				}
				ESLog.showToast(AdvancedSetupActivity.this,AdvancedSetupActivity.this.getString(arg1 == 0 ? R.string.setting_success : R.string.setting_faild),Toast.LENGTH_SHORT);
			}
		},1000);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// the content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_setup_layout);
		MainActivity.setTranslucentStatus(this);
		initView();
	}

	private void initView() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent localIntent = new Intent();
				// Returns result code 2 with an empty Intent to the screen that started this one.
				AdvancedSetupActivity.this.setResult(2, localIntent);
				finish();
			}
		});
		m_WaitDialog=new WaitDialogBlack(this, getResources().getString(R.string.prompt_wait));
		// The user cannot dismiss the wait dialog by touching outside it; it closes in
		// reSetDevice.
		m_WaitDialog.setCanceledOnTouchOutside(false);
		select_Collision_induction_layout=findViewById(R.id.select_Collision_induction_layout);
		select_file_length_layout=findViewById(R.id.select_file_length_layout);
		select_restore_default_layout=findViewById(R.id.select_restore_default_layout);
		select_TV_Mode_layout=findViewById(R.id.select_TV_Mode_layout);
		Collision_induction_tv=findViewById(R.id.Collision_induction_tv);
		file_length_tv=findViewById(R.id.file_length_tv);
		TV_Mode_tv=findViewById(R.id.TV_Mode_tv);
		select_Collision_induction_layout.setOnClickListener(listener);
		select_file_length_layout.setOnClickListener(listener);
		select_restore_default_layout.setOnClickListener(listener);
		select_TV_Mode_layout.setOnClickListener(listener);
		// While the device is recording, the collision and file-length rows are hidden. Their
		// listeners stay attached, but the rows cannot be tapped.
		if(DeviceUtils.isRecord){
			findViewById(R.id.select_Collision_induction_layout).setVisibility(View.GONE);
			findViewById(R.id.select_file_length_layout).setVisibility(View.GONE);
		}
	}
	private View.OnClickListener listener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			switch (v.getId()){
				case R.id.select_Collision_induction_layout:
					intent.setClass(AdvancedSetupActivity.this,CollisionInductionActivity.class);
					startActivity(intent);
					break;
				case R.id.select_file_length_layout:
					intent.setClass(AdvancedSetupActivity.this,RecordingdurationActivity.class);
					startActivity(intent);
					break;
				case R.id.select_TV_Mode_layout:
					intent.setClass(AdvancedSetupActivity.this,TvModeActivity.class);
					startActivity(intent);
					break;
				case R.id.select_restore_default_layout:
					dlg = new AlertDialog(AdvancedSetupActivity.this).builder();
					dlg.setMsg(getString(R.string.restore_defaults));
					// Shows the wait dialog only if it is not already open, then sends the restore
					// request. The reply comes back to handler as code 848.
					dlg.setPositiveButton(getString(R.string.ok),lis->{
							if(!m_WaitDialog.isShowing()){
								m_WaitDialog.show();
							}
							DeviceUtils.getInstance().setRestoreDefault(handler);
							NetWorkUtils.setBoolean(AdvancedSetupActivity.this,"Setting",false);
					});
					dlg.setNegativeButton(getString(R.string.cancel), null);
					dlg.show();
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return from a sub-screen, so values changed there appear here.
		CollisionInductionshow(DeviceUtils.CollisionInduction);
		recordingdurationshow(DeviceUtils.Recordingduration);
		// A TvMode of 0 shows NTSC; any other value shows PAL.
		TV_Mode_tv.setText(DeviceUtils.TvMode==0? R.string.NTSC:R.string.PAL);
	}

	/**
	 * Maps 0 to 3 onto labels (off, 3, 5 and 10 minutes). Any other value leaves the current text
	 * unchanged.
	 */
	private void recordingdurationshow(int Recordingduration) {
		switch (Recordingduration) {
			case 0:
				file_length_tv.setText(R.string.close);
				break;
			case 1:
				file_length_tv.setText(R.string.three_minutes);
				break;
			case 2:
				file_length_tv.setText(R.string.five_minutes);
				break;
			case 3:
				file_length_tv.setText(R.string.minutes_10);
				break;
			default:
				break;
		}
	}

	/**
	 * Maps 0 to 3 onto off, low, medium and high, and logs the raw value first. Values outside 0
	 * to 3 keep the previous text.
	 */
	private void CollisionInductionshow(int CollisionInduction) {
		ESLog.e("CollisionInduction:"+CollisionInduction);
		switch (CollisionInduction) {
			case 0:
				Collision_induction_tv.setText(R.string.close);
				break;
			case 1:
				Collision_induction_tv.setText(R.string.video_l);
				break;
			case 2:
				Collision_induction_tv.setText(R.string.video_m);
				break;
			case 3:
				Collision_induction_tv.setText(R.string.video_h);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isSettingRecord=false;
	}
}
