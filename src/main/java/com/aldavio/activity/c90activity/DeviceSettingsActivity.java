/*
 * Shows a connected camera's settings from static fields on DeviceUtils and lets the user change
 * them. Rows open other settings screens, while the OSD, mirror and mute icons send changes to the
 * device directly. DeviceUtils replies through the handler, keyed by message code, and each case
 * redraws its label from the static values. On each resume the activity refreshes the device
 * handle and registers a DeviceManager callback, which onPause clears again. When the stored
 * "Setting" flag is false, onResume also shows a wait dialog, sends a batch of read requests and
 * sets the flag to true. The toggles reset the flag, so the next resume reads everything again.
 */
package com.aldavio.activity.c90activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.activity.IPCActivity.DeviceRenameActivity;
import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.NetWorkUtils;
import com.aldavio.view.WaitDialogBlack;

public class DeviceSettingsActivity extends BaseActivity {
	private RelativeLayout wifi_setting_layout;	//wifi设置布局
	private RelativeLayout device_name_setting_layout;	//设备名称设置布局
	private RelativeLayout pwd_setting_layout;	//修改密码
	private RelativeLayout device_storage_layout;	//存储空间布局
	private RelativeLayout device_on_layout;	//间隔自拍布局
	private RelativeLayout back_layout;		//退出
	private RelativeLayout device_rotate_layout;    //图像镜像布局
	/**
	 * Row that opens resolution selection; its label record_dps_value shows 720 when
	 * DeviceUtils.record is 0 and 1080 for any other value.
	 */
	private RelativeLayout record_dps;
    private RelativeLayout live_stream;
    private RelativeLayout record_timed_shutdown_layout;  //定时关机
    private ImageView mirror_check;     //图像镜像选中
    /**
     * Tapping this icon toggles the device OSD in place instead of opening a screen.
     */
    private ImageView osd_check;
    private ImageView mute_check;
    /**
     * Shows VGA when DeviceVideoPlayActivity.curC is 1, otherwise 720.
     */
    private TextView live_stream_value;
	private TextView device_name_setting_text;	//设备名称
	private TextView device_version_text;   //设备版本号
	private TextView record_dps_value;
	/**
	 * Timed-photo label filled by setPhotoText.
	 */
	private TextView interval_value;
	/**
	 * Auto-record interval label filled by setRecordIntervalText.
	 */
	private TextView record_interval_value;
	private TextView record_timed_shutdown_value;

	/**
	 * Shown while the onResume read batch is pending; dismissed when message 656 arrives or in
	 * onPause.
	 */
	private WaitDialogBlack m_WaitDialog;
	private AlertDialog m_ProgressDialog = null;
	/**
	 * One listener serves every row: most cases start a sub-activity, and the three check icons
	 * change the device setting without leaving this screen.
	 */
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_layout:		//退出
			onBackPressed();
			break;
		case R.id.wifi_setting_layout:		//wifi设置
			intent.setClass(DeviceSettingsActivity.this, DeviceWifiSetActicity.class);
			startActivity(intent);
			break;
		case R.id.device_name_setting_layout:		//设备名称设置
			intent.setClass(DeviceSettingsActivity.this, DeviceRenameActivity.class);
			// Passes the name currently displayed to the rename screen under the extra key
			// deviceName.
			intent.putExtra("deviceName", device_name_setting_text.getText().toString());			
			startActivity(intent);
			break;
		case R.id.device_storage_layout:		//存储空间
			intent.setClass(DeviceSettingsActivity.this, DeviceStorageSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.live_stream:
			intent.setClass(DeviceSettingsActivity.this, SelectLiveStreamActivity.class);
			startActivity(intent);
			break;
		case R.id.device_on_layout:		//自拍间隔
			intent.setClass(DeviceSettingsActivity.this, SelectgraphIntervalActivity.class);
			startActivity(intent);
			break;
		case R.id.device_wifi_setting_layout:	//无线首选项配置
			Intent intent2 = new Intent(DeviceSettingsActivity.this, DeviceConnectWifiSetActivity.class);
			startActivity(intent2);
			break;
		case R.id.record_dps:
			intent.setClass(DeviceSettingsActivity.this, SelectRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.osd_check:
			// Clearing the flag makes the next onResume show the wait dialog and read every
			// parameter again, so the screen reflects what the device reports.
			NetWorkUtils.setBoolean(DeviceSettingsActivity.this, "Setting", false);
			if (DeviceUtils.isOSDOpen) {
				osd_check.setImageResource(R.drawable.unchecked);
				DeviceUtils.isOSDOpen = false;
				// isOSDOpen is flipped before the request, so the icon changes at once; message
				// 656 later redraws from the same flag.
				DeviceUtils.getInstance().setDeviceOSDParam(handler, false);
			} else {
				osd_check.setImageResource(R.drawable.checked);
				DeviceUtils.isOSDOpen = true;
				DeviceUtils.getInstance().setDeviceOSDParam(handler, true);
			}
			break;
		case R.id.pwd_setting_layout:    //密码设置
		    intent.setClass(DeviceSettingsActivity.this, DevicemodifyPwdActivity.class);         
            startActivity(intent);
			break;
		case R.id.mirror_check:			//图像镜像
			NetWorkUtils.setBoolean(DeviceSettingsActivity.this, "Setting", false);
			if (DeviceUtils.isRotate) {
			    mirror_check.setImageResource(R.drawable.checked);
			    // Unlike OSD and mute, this branch leaves DeviceUtils.isRotate unchanged; the icon
			    // is redrawn from isRotate when message 32 arrives with arg1 0.
			    DeviceUtils.getInstance().setMirrorParams(handler, false);
			} else {
			    mirror_check.setImageResource(R.drawable.unchecked);
			    DeviceUtils.getInstance().setMirrorParams(handler, true);
			}
			break;
		case R.id.mute_check:
			NetWorkUtils.setBoolean(DeviceSettingsActivity.this, "Setting", false);
			if (DeviceUtils.isDeviceMute) {
				mute_check.setImageResource(R.drawable.unchecked);
				DeviceUtils.isDeviceMute = false;
				// The flag is flipped before the request; 35 is the same extra argument that
				// getDeviceSilent receives in onResume.
				DeviceUtils.getInstance().setDeviceSilent(handler, true, 35);
			} else {
				mute_check.setImageResource(R.drawable.checked);
				DeviceUtils.isDeviceMute = true;
			   DeviceUtils.getInstance().setDeviceSilent(handler, false, 35);
			}
			break;
		case R.id.record_interval_layout:
			intent.setClass(DeviceSettingsActivity.this, SelectRecordIntervalActivity.class);
			startActivity(intent);
			break;
		case R.id.record_timed_shutdown_layout:    //定时关机
		    intent.setClass(DeviceSettingsActivity.this, SelectTimedShutdownActivity.class);
            startActivity(intent);
            break;
		default:
			break;
		}
		
		}		
	};
	/**
	 * Created during activity construction on the main thread, so it handles messages on the main
	 * looper and may touch views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Most cases redraw from static fields that DeviceUtils has already set; 96 and 32
			// also read msg.arg1, and 0 takes the success branch.
			switch (msg.what) {
			case 304://定时拍照返回
				setPhotoText();
				Log.e("DeviceUtils", "GET_DEVICE_PARAMS_ACTION：获取开关机参数");
				break;
			case 16://获取设备名称、镜像、版本号
				Log.e("DeviceUtils", "GET_DEVICE_PARAMS_ACTION：获取设备名称、镜像、版本号");
				device_version_text.setText(DeviceUtils.deviceVersion);
				if (DeviceUtils.isRotate) {
					mirror_check.setImageResource(R.drawable.checked);
				} else {
					mirror_check.setImageResource(R.drawable.unchecked);
				}
				break;
			case 17185://设置拍摄分辨率返回
				if (DeviceUtils.record == 0) {
					record_dps_value.setText(getString(R.string.dps_720));
				} else {
					record_dps_value.setText(getString(R.string.dps_1080));
				}
				break;
			case 544:   //设置静音参数
				if (DeviceUtils.isDeviceMute) {
					mute_check.setImageResource(R.drawable.checked);
				}else {
					mute_check.setImageResource(R.drawable.unchecked);
				}
				break;
			case 640:
			    setTimedShutdownText();    //定时关机
			    break;
			case 96:
				// Any non-zero arg1 shows the failure text.
				if (msg.arg1==0) {
					showText(R.string.setting_success);
				} else {
					showText(R.string.setting_faild);
				}
				break;
			case 32: //设置图像镜像返回
				// On failure the icon is not redrawn and keeps whatever the click set.
				if (msg.arg1==0) {
					if (DeviceUtils.isRotate) {
						mirror_check.setImageResource(R.drawable.checked);
					} else {
						mirror_check.setImageResource(R.drawable.unchecked);
					}
				} else {
					showText(R.string.setting_faild);
				}
				break;
			// Closes the progress dialog if one is showing, then shows the low-power notice.
			case 18:
				if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
	            }
				ShowDeviceLowPower();
				break;
	        // getDeviceOSDParam is the last request in onResume's batch, and this is the case that
	        // dismisses the wait dialog.
	        case 656://获取OSD返回
	        	if(DeviceUtils.isOSDOpen==true){
	        		osd_check.setImageResource(R.drawable.checked);
	        	}else{
	        		osd_check.setImageResource(R.drawable.unchecked);
	        	}
	        	// Any exception from checking or dismissing the wait dialog is caught and ignored,
	        	// so this case never throws out of handleMessage.
	        	try {
	        		if (m_WaitDialog.isShowing()) {
	        			m_WaitDialog.dismiss();
					}
					Log.e("DeviceUtils", "GET_DEVICE_PARAMS_ACTION：获取osd最后一个");
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, or
		// it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.device_settings_layout);
		MainActivity.setTranslucentStatus(DeviceSettingsActivity.this);
		initView();
		// Built after initView but before onResume runs, which relies on it being non-null.
		m_WaitDialog = new WaitDialogBlack(this, getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
	}

	
	private void initView() {	
	    live_stream = (RelativeLayout) findViewById(R.id.live_stream);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		wifi_setting_layout = (RelativeLayout) findViewById(R.id.wifi_setting_layout);
		device_name_setting_layout = (RelativeLayout) findViewById(R.id.device_name_setting_layout);
		device_storage_layout = (RelativeLayout) findViewById(R.id.device_storage_layout);
		device_on_layout = (RelativeLayout) findViewById(R.id.device_on_layout);
		device_rotate_layout = (RelativeLayout) findViewById(R.id.device_rotate_layout);
		pwd_setting_layout=(RelativeLayout)findViewById(R.id.pwd_setting_layout);
		mirror_check = (ImageView) findViewById(R.id.mirror_check);
		osd_check = (ImageView) findViewById(R.id.osd_check);
		mute_check = (ImageView) findViewById(R.id.mute_check);
		// The password row is shown only in remote mode.
		if(DeviceManager.getInstance().remote){  //true 才支持 修改密码
		    pwd_setting_layout.setVisibility(View.VISIBLE);
        }else{
            pwd_setting_layout.setVisibility(View.GONE);
        }
			if (DeviceUtils.isRotate) {
				mirror_check.setImageResource(R.drawable.checked);
			} else {
				mirror_check.setImageResource(R.drawable.unchecked);
			}
			
					
			record_dps_value = (TextView) findViewById(R.id.record_dps_value);
			if (DeviceUtils.record == 0) {
				record_dps_value.setText(getString(R.string.dps_720));
			} else {
				record_dps_value.setText(getString(R.string.dps_1080));
			}
		
		if (DeviceUtils.isOSDOpen) {
			osd_check.setImageResource(R.drawable.checked);				
		} else {
			osd_check.setImageResource(R.drawable.unchecked);
		}
		record_dps = (RelativeLayout) findViewById(R.id.record_dps);
		
		if (DeviceUtils.isDeviceMute) {
			mute_check.setImageResource(R.drawable.checked);	
		} else {
			mute_check.setImageResource(R.drawable.unchecked);
		}		
		    	
		live_stream_value = (TextView) findViewById(R.id.live_stream_value);		
		if (DeviceVideoPlayActivity.curC == 1) {
			live_stream_value.setText(R.string.VGA);
		} else {
			live_stream_value.setText(R.string.dps_720);
		}			
		interval_value = (TextView) findViewById(R.id.interval_value);				
		record_interval_value = (TextView) findViewById(R.id.record_interval_value);
		
		//定时关机
		record_timed_shutdown_value = (TextView) findViewById(R.id.record_timed_shutdown_value);
		
		device_name_setting_text = (TextView) findViewById(R.id.device_name_setting_text);
		device_version_text = (TextView) findViewById(R.id.device_version_text);
		
		record_timed_shutdown_layout = (RelativeLayout)findViewById(R.id.record_timed_shutdown_layout); //定时关机
		// Left at the layout default when the version is empty, until message 16 fills it in.
		if(!TextUtils.isEmpty(DeviceUtils.deviceVersion)){
			device_version_text.setText(DeviceUtils.deviceVersion);
		}
		back_layout.setOnClickListener(listener);
		wifi_setting_layout.setOnClickListener(listener);
		device_name_setting_layout.setOnClickListener(listener);
		device_storage_layout.setOnClickListener(listener);
		device_on_layout.setOnClickListener(listener);
		device_rotate_layout.setOnClickListener(listener);
		record_dps.setOnClickListener(listener);
		mirror_check.setOnClickListener(listener);
		osd_check.setOnClickListener(listener);
		mute_check.setOnClickListener(listener);
		live_stream.setOnClickListener(listener);
		
		record_timed_shutdown_layout.setOnClickListener(listener);
		
		// These two rows are not kept as fields, so the listener is attached by id.
		findViewById(R.id.device_wifi_setting_layout).setOnClickListener(listener);
		findViewById(R.id.record_interval_layout).setOnClickListener(listener);
		
		
        mirror_check.setOnClickListener(listener);	     
        pwd_setting_layout.setOnClickListener(listener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		   Log.e("DeviceUtils", "onResume");
        // Handle for deviceName in the current remote mode; the callback below refreshes it when
        // the connection state changes.
        hSock = DeviceManager.getInstance().getDeviceHandle(deviceName,
                DeviceManager.getInstance().remote);
        DeviceManager.getInstance().deviceManagerCallback = new DeviceManager.DeviceManagerCallback() {  //登录句柄 回调

            @Override
            public void DeviceManagerStateCallback(String iid, boolean remote,
                    int type) {

                // Only reports for this device, in the same remote mode and with type 0, refresh
                // hSock; all others are ignored.
                if ((iid.equals(deviceName))
                        && (remote == DeviceManager.getInstance().remote)
                        && (type == 0)) {
                    hSock = DeviceManager.getInstance().getDeviceHandle(
                            iid, DeviceManager.getInstance().remote);

                }
            }

            @Override
            public void DeviceManagerListChangeCallback() {

            }
        };
		// Labels are redrawn from the static values on every resume, so values changed on
		// sub-screens show up before any device reply arrives.
		setPhotoText();
    	setRecordIntervalText();//设置自动录像间隔
    	setTimedShutdownText();    //定时关机
		if (DeviceVideoPlayActivity.curC == 1) {
			live_stream_value.setText(R.string.VGA);
		} else {
			live_stream_value.setText(R.string.dps_720);
		}
		if (DeviceUtils.record == 0) {
			record_dps_value.setText(getString(R.string.dps_720));
		} else {
			record_dps_value.setText(getString(R.string.dps_1080));
		}
		boolean settingFlag = NetWorkUtils.getBoolean(DeviceSettingsActivity.this, "Setting");
		// The batch runs only when the wait dialog is not already up and the flag is false.
		if(!(m_WaitDialog .isShowing())){
			if (!settingFlag) {
				m_WaitDialog.show();
				DeviceUtils.getInstance().getDeviceParams(handler);
				DeviceUtils.getInstance().getDeviceSDcardInfo(handler);
				
				DeviceUtils.getInstance().getStartupParams(handler);
				
				DeviceUtils.getInstance().getWifiParams(handler);
				
				DeviceUtils.getInstance().getRecordResolution(handler);
	   
	       		DeviceUtils.getInstance().getDeviceSilent(handler, 35);
				DeviceUtils.getInstance().getDeviceTimedShutdown(handler, 40);
				
				DeviceUtils.getInstance().getDeviceRecordIntervalParam(handler);//获取设备自动录像间隔
	       		
	       		//获取OSD
				DeviceUtils.getInstance().getDeviceOSDParam(handler);	
				
	   			// Set after the requests are queued; later resumes, such as returning from a
	   			// sub-screen, skip the batch until a toggle clears the flag.
	   			NetWorkUtils.setBoolean(DeviceSettingsActivity.this, "Setting", true);
	   			
				Log.e("DeviceUtils", "获取数据");
			}
		}
			// A null or empty nickname leaves the name label blank.
			String str=DeviceManager.getInstance().getDeviceNick(deviceName, deviceType,
	                DeviceManager.getInstance().remote);
			if(str!=null&&str.length()>0){
				device_name_setting_text.setText(str);
			}else{
				device_name_setting_text.setText("");
			}
	}
	private void setRecordIntervalText() {
	    // Only 5, 15 and 60 have their own labels; any other value, such as 45, falls to the final
	    // branch and shows 30 minutes.
	    if (DeviceUtils.recordInteval == 5) {
	        record_interval_value.setText(getString(R.string.five_minutes));
        } else if (DeviceUtils.recordInteval == 60) {
            record_interval_value.setText(getString(R.string.minutes_60));
        } else if (DeviceUtils.recordInteval == 15) {
            record_interval_value.setText(getString(R.string.minutes_15));
        } else {
            record_interval_value.setText(getString(R.string.minutes_30));
        }
    }
    private void setPhotoText() {
    	ESLog.e("DeviceUtils.photograph == "+DeviceUtils.photograph);
    	ESLog.e("DeviceUtils.isAutoPhotograph == "+DeviceUtils.isAutoPhotograph);
    	 //定时拍照
        if (DeviceUtils.isAutoPhotograph) {
        	// When auto photo is on, a value outside 0, 3, 10, 15, 20 and 30 hits default and
        	// leaves the label's previous text, so 5 changes nothing.
        	switch (DeviceUtils.photograph) {
            case 0:
                interval_value.setText(getString(R.string.close));
                break;
            case 3:
                interval_value.setText(getString(R.string.seconds_3));
                break;
            case 10:
                interval_value.setText(getString(R.string.seconds_10));
                break;
            case 15:
                interval_value.setText(getString(R.string.seconds_15));
                break;
            case 20:
                interval_value.setText(getString(R.string.seconds_20));
                break;
            case 30:
                interval_value.setText(getString(R.string.seconds_30));
                break;
            default:
                break;
            }
        }else {
           interval_value.setText(getString(R.string.close));
        }
    }
    
    private void setTimedShutdownText() {
    	// The quotient is kept in a local, so the shared DeviceUtils.timedShutdown keeps its
    	// seconds value. For example, 300 becomes 5 and shows
    	// five_minutes, and 1800 becomes 30. Any result other than 5, 10 or 30 shows the off text.
    	int shutdownMinutes = DeviceUtils.timedShutdown / 60;
        // Integer division truncates, so 359 seconds still gives 5, and any value from 0 to 299
        // gives less than 5 and shows the off text.
        if (shutdownMinutes == 5) {
            record_timed_shutdown_value.setText(getString(R.string.five_minutes));
        } else if (shutdownMinutes == 30) {
        	record_timed_shutdown_value.setText(getString(R.string.minutes_30));
        } else if (shutdownMinutes == 10) {
        	record_timed_shutdown_value.setText(getString(R.string.minutes_10));
        } else {
        	record_timed_shutdown_value.setText(getString(R.string.timed_shutdown_off));
        }
    }

	private void ShowDeviceLowPower() {
		// One-button notice; the positive button is given a null listener.
		com.aldavio.view.AlertDialog be = new com.aldavio.view.AlertDialog(DeviceSettingsActivity.this).builder();
		be.setMsg(getString(R.string.tips_update_device_lowpower));
		be.setPositiveButton(getString(R.string.ok), null);
		be.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 Log.e("DeviceUtils", "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		
        Log.e("DeviceUtils", "onPause");
        // Clearing the callback stops DeviceManager from updating hSock while this screen is
        // paused; onResume installs a new one.
        DeviceManager.getInstance().deviceManagerCallback = null;
		// The flag was already set to true when the batch was sent, so dismissing here means a
		// later resume will not show the dialog or read again unless a toggle cleared the flag.
		if (m_WaitDialog.isShowing()) {
			m_WaitDialog.dismiss();						
		}
	}		
}
