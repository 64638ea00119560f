/*
 * Lets the user edit a device nickname: the current name arrives in the "deviceName" intent extra
 * and prefills the text field. Pressing commit validates the text against a pattern. If it
 * matches, the name is stored through DeviceManager.setDeviceNick for the device's name and type
 * and the manager's current remote flag, a success toast is shown and the screen closes. Otherwise
 * an invalid-name toast is shown and the screen stays open. The back area closes without saving
 * anything.
 */
package com.aldavio.activity.IPCActivity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.view.WaitDialogBlack;

import java.util.regex.Pattern;

public class DeviceRenameActivity extends BaseActivity {

	private RelativeLayout back_layout;
	private TextView title_text;
	private TextView tip;
	private EditText edit_name;
	private ImageView commit;
	/**
	 * Nickname passed in by the caller; if the extra is absent this is null and the field starts
	 * empty.
	 */
	private String name;
	private WaitDialogBlack m_WaitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.device_rename_layout);
		m_WaitDialog = new WaitDialogBlack(DeviceRenameActivity.this,
				getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
		name = this.getIntent().getStringExtra("deviceName");

		initView();
		initClick();
	}

	/**
	 * init the views
	 */
	private void initView() {
		title_text = (TextView) this.findViewById(R.id.title_text);
		tip = (TextView) this.findViewById(R.id.tip);
		edit_name = (EditText) this.findViewById(R.id.edit_name);
		commit = (ImageView) this.findViewById(R.id.commit);
		back_layout = (RelativeLayout) this.findViewById(R.id.back_layout);
		edit_name.setText(name);
		title_text.getPaint().setFakeBoldText(true);

	}

	/**
	 * init view`s click event
	 */
	private void initClick() {
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation runs before any write, so an invalid name is never stored and the
				// screen stays open for another try.
				if (checkPWD()) {
					// The name is written locally and the screen closes at once, without waiting
					// for any reply message.
					DeviceManager.getInstance().setDeviceNick(deviceName,
							deviceType,
							DeviceManager.getInstance().remote,
							edit_name.getText().toString());
					Toast.makeText(getApplicationContext(),
							R.string.setting_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.device_name_invalid, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		back_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * check the device name is valid
	 */
	private boolean checkPWD() {
		// Accepts 1 to 32 ASCII letters, digits or underscores and nothing else: "Cam_01" passes,
		// "my cam" fails on the space, an empty field fails the minimum of 1, and a 33-character
		// name fails the maximum.
		String pwdStr = "^[a-zA-Z0-9_]{1,32}$";
		Pattern pa = Pattern.compile(pwdStr);
		return pa.matcher(edit_name.getText().toString()).matches();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes every Enter event, both press and release, so the single-line name field never
		// gets a newline; instead the key hides the soft keyboard if the input method is active.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 接受回调
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 48:
				m_WaitDialog.dismiss();
				if (msg.arg1 == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.setting_success, Toast.LENGTH_SHORT)
							.show();
					// 更新本地设备名
					DeviceManager.getInstance().setDeviceNick(deviceName,
							deviceType,
							DeviceManager.getInstance().remote,
							edit_name.getText().toString());
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

}
