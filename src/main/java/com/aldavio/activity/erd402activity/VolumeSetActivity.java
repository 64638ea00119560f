/*
 * Lets the user pick a volume on a seek bar, starting from the "volume" intent extra, and sends it
 * to the device when commit is tapped. onResume checks the connection and installs a DeviceManager
 * callback. That callback refreshes hSock on state 0 and posts a disconnect prompt on state 6, and
 * onPause removes it. The chosen value goes from the seek bar into currntVol and then into
 * setERD402Param.
 */
package com.aldavio.activity.erd402activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.view.AlertDialog;

public class VolumeSetActivity extends BaseActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
	private SeekBar seekBar;
	private ImageView commit;
	private TextView text_volume_value;
	/**
	 * Changed only by user drags, so the value sent is the extra or the last dragged position.
	 */
	private int currntVol;
	public static final int  GET_RESULT = 0;
	/**
	 * Created with the activity and used to post the prompt from the callback onto the UI thread.
	 */
	private Handler handler = new Handler();
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_volume_set);
        MainActivity.setTranslucentStatus(this);     
        initView();
        initData();
    }

	@Override
    protected void onResume() {
        super.onResume();
        // The handle returned here is discarded; only the state-0 branch of the callback stores it
        // in hSock.
        DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
        int status = DeviceManager.getInstance().getDeviceState(deviceName, DeviceManager.getInstance().remote);
        if (status != 0) {
            showDisonnectPrompt();
            return;
        }
        
        DeviceManager.getInstance().deviceManagerCallback = new DeviceManager.DeviceManagerCallback() {
            @Override
            public void DeviceManagerStateCallback(String deviceID, boolean bRemote, int state) {
                if (deviceID.equals(deviceName) && bRemote == DeviceManager.getInstance().remote) {
                    if (state == 0) {
                        // 更换Sock
                        hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
                    } else if (state == 6) {
                    	handler.post(new Runnable() {
							
							@Override
							public void run() {
								showDisonnectPrompt();								
							}
						});
                    }
                }
            }

            @Override
            public void DeviceManagerListChangeCallback() {

            }
        };
        
    }
	private void showDisonnectPrompt(){
		 AlertDialog dialog = new AlertDialog(this).builder();
         dialog.setMsg(getString(R.string.callback_disconnected));
         dialog.setCancelable(false);
         dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
             @Override
             public void onClick(View arg0) {
                 Intent intent = new Intent(VolumeSetActivity.this, MainActivity.class);
		         startActivity(intent);
             }
         });
         dialog.show();
	}

	@Override
    protected void onPause() {
        super.onPause();
        DeviceManager.getInstance().deviceManagerCallback = null;
    }
	
	private void initData() {
		// Defaults to 0 when the extra is missing.
		currntVol = getIntent().getIntExtra("volume", 0);
		ESLog.i("currntVol "+currntVol);
		text_volume_value.setText(""+currntVol);
		// This call is not from the user, so onProgressChanged ignores it; the label is set
		// directly above instead.
		seekBar.setProgress(currntVol);
	}

	private void initView() {
		commit = (ImageView) findViewById(R.id.commit);
		text_volume_value = (TextView) findViewById(R.id.text_volume_value);
		commit.setOnClickListener(this);
		seekBar = (SeekBar) findViewById(R.id.seekbar_volume);
		seekBar.setOnSeekBarChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			// Sends currntVol, then finish() runs at once without waiting for any device reply.
			DeviceUtils.getInstance().setERD402Param(null, currntVol, 0x3009, 0);
			finish();
			break;	
		default:
			break;
		}	
	}
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Ignores programmatic changes, such as the one in initData.
		if(fromUser){
			text_volume_value.setText(""+progress);
			currntVol = progress;
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	
	
}
