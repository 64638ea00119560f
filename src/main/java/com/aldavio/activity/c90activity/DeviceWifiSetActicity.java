/*
 * Edits the device's Wi-Fi password and its automatic Wi-Fi close time. The SSID is shown but
 * cannot be edited. Fields are filled from the cached DeviceUtils statics, then again when the
 * getWifiParams reply arrives as message 128. Commit checks the input and sends the SSID, the
 * trimmed password and DeviceUtils.auto_close_wifi. Only a successful 112 reply updates the
 * statics and stores the password in SharedPreferences under its SSID. The close time is picked in
 * SelelctWifiCloseTimeActivity and read back from DeviceUtils.auto_close_wifi.
 */
package com.aldavio.activity.c90activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.NetWorkUtils;

public class DeviceWifiSetActicity extends BaseActivity
{
	/**
	 * Name of the SharedPreferences file. Each entry in it maps an SSID to the password last set
	 * for it.
	 */
	public static final String DEVICE_WIFI_PWD = "DEVICE_WIFI_PWD";
	private RelativeLayout back_layout;
	private RelativeLayout select_time_close;
	private EditText ed_ssid;
	private EditText ed_wifi_pwd;
	private TextView time_value;
	/**
	 * Labels in the order setWifiText uses them: 0, 60, 180 and 300 seconds.
	 */
	private int[] timeValueIds = {R.string.not_close,R.string.after_60s,R.string.after_180s,R.string.after_300s};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_wifiset_layout);
		MainActivity.setTranslucentStatus(this);
		initView();
	}

	private void initView()
	{
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		select_time_close = (RelativeLayout) findViewById(R.id.select_time_close);
		ed_ssid = (EditText) findViewById(R.id.ed_ssid);
		// The SSID field is filled only by code, from DeviceUtils.deviceSSID.
		ed_ssid.setEnabled(false);
		ed_wifi_pwd = (EditText)findViewById(R.id.ed_wifi_pwd);
		ed_ssid.setText(DeviceUtils.deviceSSID);
		ed_wifi_pwd.setText(DeviceUtils.devicePWD);
		time_value = (TextView)findViewById(R.id.time_value);
		setWifiText();
		back_layout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		select_time_close.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(DeviceWifiSetActicity.this,SelelctWifiCloseTimeActivity.class);
				startActivityForResult(intent,0);
			}
		});

		findViewById(R.id.commit_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless every check passes. The password is trimmed the same way
				// it was validated.
				if (checkWifiContent()) {
					DeviceUtils.getInstance().setWifiParams(handler,
							ed_ssid.getText().toString(), ed_wifi_pwd
									.getText().toString().trim(),
							DeviceUtils.auto_close_wifi);
						NetWorkUtils.setBoolean(DeviceWifiSetActicity.this, "Setting", false);
				}
			}
		});
		
		// Sent after the fields are filled from the cache, so message 128 redraws them with
		// whatever the reply left in DeviceUtils.
		DeviceUtils.getInstance().getWifiParams(handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes on any result, including a cancelled picker, because the label is read from
		// DeviceUtils.auto_close_wifi.
		setWifiText();
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 112 : // set wifi params ack
				if (msg.arg1 == 0){
					showText(R.string.setting_success);
					// The cache and the stored password change only after the device accepts the
					// settings, so a failure keeps the old values.
					DeviceUtils.deviceSSID = ed_ssid.getText().toString();
					DeviceUtils.devicePWD = ed_wifi_pwd.getText().toString().trim();
					SharedPreferences sharedPreferences = getSharedPreferences(DEVICE_WIFI_PWD, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(ed_ssid.getText().toString(), ed_wifi_pwd.getText().toString().trim());//保存wifi密码，以SSID为键
					editor.commit();
				} else{
					showText(R.string.setting_faild);
				}
				break;
			case 128: // get wifi params ack
				// Reads the statics rather than the message, so the fields show whatever the reply
				// left in DeviceUtils.
				ed_ssid.setText(DeviceUtils.deviceSSID);
				ed_wifi_pwd.getText().clearSpans();
				ed_wifi_pwd.setText(DeviceUtils.devicePWD);
				setWifiText();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * The SSID must not be empty after trimming. The trimmed password must be 8 to 31 characters,
	 * contain only letters, digits or underscores, and must not be "12345678". For example, "abc"
	 * fails the length check and "my pass01" fails the character check. Each failure shows its own
	 * toast and returns false.
	 */
	public boolean checkWifiContent()
	{
		String wifi_name = ed_ssid.getText().toString().trim();
		if (TextUtils.isEmpty(wifi_name))
		{
			showText(R.string.ssid_can_not_empty);
			return false;
		}
		
		String wifi_pwd = ed_wifi_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(wifi_pwd))
		{
			showText(R.string.WiFi_pwd_cannot_empty);
		}
		else if(wifi_pwd.length() > 31)
		{
			showText(R.string.wifi_pwd_cannot_more_than_32);
		}
		else if (wifi_pwd.length() < 8)
		{
			showText(R.string.WiFi_pwd_cannot_less_than_8);
		}
		else if (!wifi_pwd.matches("\\w+"))
		{
			showText(R.string.string_format_eror);
		}
		else if (wifi_pwd.equals("12345678"))
		{
			showText(R.string.pwd_too_simple);
		}
		else 
			return true;
		
		return false;
	}

	protected void setWifiText() {
		// Maps the close time in seconds to its label. Any other value leaves the label unchanged.
		switch (DeviceUtils.auto_close_wifi) {
			case 0:
				time_value.setText(getString(timeValueIds[0]));

				break;
			case 60:
				time_value.setText(getString(timeValueIds[1]));
				break;
			case 180:
				time_value.setText(getString(timeValueIds[2]));
				break;
			case 300:
				time_value.setText(getString(timeValueIds[3]));
				break;
			default:
				break;
		}
	}

}
