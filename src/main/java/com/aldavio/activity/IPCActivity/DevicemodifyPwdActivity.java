/*
 * Lets the user set a new device password: the text is checked against a pattern, compared with
 * its repeat, then sent MD5-hashed through IpcBean.setDevicePwd with this page's handler. When the
 * handler gets a success reply, it stores the plain password on the bean and in DeviceManager
 * under deviceName before closing the page. Pressing Enter, or touching an area no view handles,
 * hides the soft keyboard.
 */
package com.aldavio.activity.IPCActivity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.aldavio.bean.IpcBean;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.view.WaitDialogBlack;

import java.util.regex.Pattern;

/**
 * 设备密码修改界面
 */
public class DevicemodifyPwdActivity extends BaseActivity {

    private RelativeLayout back_layout;//返回键
    private ImageView commit;//完成
    private TextView title_text;
    private EditText edit_pwd;
    private EditText edit_pwd_again;
    private IpcBean device;
    private WaitDialogBlack m_WaitDialog; //进度框
    private InputMethodManager inputMethodManager;
    /**
     * msg.what of the reply to the password request sent by the commit button.
     */
    public static final int SET_DEVICE_PWD_ACTION = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MainActivity.setTranslucentStatus(this);
        setContentView(R.layout.device_modifypwd_layout);
        m_WaitDialog = new WaitDialogBlack(this, DevicemodifyPwdActivity.this.getResources().getString(R.string.prompt_wait));
        m_WaitDialog.setCanceledOnTouchOutside(false);
        // A new, empty IpcBean each time the page is created; the password request and the stored
        // password both go through it.
        device = new IpcBean();
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        initClick();

    }

    private void initView() {
        title_text = (TextView) findViewById(R.id.title_text);
        back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        commit = (ImageView) findViewById(R.id.commit);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        edit_pwd_again = (EditText) findViewById(R.id.edit_pwd_again);
        title_text.getPaint().setFakeBoldText(true);
    }

    private void initClick() {
        back_layout.setOnClickListener(listener);
        commit.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                case R.id.commit:
                    // The pattern check runs before the match check, so an invalid first entry
                    // reports device_pwd_invalid even when the two entries differ.
                    if (checkPWD()) {

                        if (!edit_pwd.getText().toString().equals(
                                edit_pwd_again.getText().toString())) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.twice_edit_different, Toast.LENGTH_SHORT).show();
                        } else {
                            m_WaitDialog.show();
                            // Only the MD5 hash goes to the device; the plain text stays in
                            // edit_pwd so the handler can store it after a success reply.
                            device.setDevicePwd(handler, MinovexIpcUtil.getMd5(edit_pwd.getText().toString()));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.device_pwd_invalid, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_DEVICE_PWD_ACTION:
                    // arg1 of 0 means success; on failure the page stays open and nothing is
                    // stored.
                    if (msg.arg1 == 0) {
                        Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
                        device.setPwd(edit_pwd.getText().toString());
                        DeviceManager.getInstance().setDevicePassword(deviceName, edit_pwd.getText().toString());
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
                    }
                    // Runs for both outcomes, after finish() has been requested on success, so the
                    // dialog never outlives the reply.
                    if (m_WaitDialog.isShowing())
                        m_WaitDialog.dismiss();
                    break;
                case 4118:
                    // For code 4118 only a nonzero arg1 shows a toast; zero passes silently and
                    // the wait dialog is left as it is.
                    if (msg.arg1 != 0) {
                        Toast.makeText(getApplicationContext(), R.string.syn_device_info_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };

    protected void onDestroy() {
        super.onDestroy();
    }

    // 密码的验证
    private boolean checkPWD() {
        // Accepts 3 to 32 letters, digits or underscores: "ab_1" passes, while "ab" (too short)
        // and "a-b" (hyphen) fail.
        return Pattern.compile("^[a-zA-Z0-9_]{3,32}$").matcher(edit_pwd.getText().toString()).matches();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is consumed for both key down and key up and never reaches the EditTexts; it only
        // hides the keyboard when the input method is active.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Activity.onTouchEvent is reached only by touches that no view consumed, such as taps on
     * empty layout space, so those taps close the keyboard.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (inputMethodManager.isActive() ) {
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }

        return super.onTouchEvent(event);
    }
}
