/*
 * Lets the user set a new device password. On commit, the first field must match
 * ^[a-zA-Z0-9_]{1,16}$, both fields must be equal, and the length must be at least 8, so an
 * accepted password is 8 to 16 of those characters. The "deviceName" intent extra picks the
 * DeviceUtils call. A null or empty name sends an MD5 of the password, four model prefixes send it
 * as typed, and the "8136s_" prefix sends it together with the name. Each call gets the handler,
 * whose message 1 closes the wait dialog and reports the result.
 */
package com.aldavio.activity.c90activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexApUtil;
import com.aldavio.view.WaitDialogBlack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DevicemodifyPwdActivity extends BaseActivity {
    private WaitDialogBlack m_WaitDialog;

    // 新密码
    private EditText edit_pwd, edit_pwd_again;
    // 设备名称
    private String name;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MainActivity.setTranslucentStatus(this);
        setContentView(R.layout.device_modifypwd_layout);

        // The wait dialog is shown before a device call and dismissed only by handler message 1.
        // Touching outside it does not close it.
        m_WaitDialog = new WaitDialogBlack(this,getString(R.string.prompt_wait));
        m_WaitDialog.setCanceledOnTouchOutside(false);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        edit_pwd = findViewById(R.id.edit_pwd);
        edit_pwd_again = findViewById(R.id.edit_pwd_again);
        initClick();

        // The extra may be absent. A null name keeps the layout's input type and sends the commit
        // down the MD5 branch.
        name = getIntent().getStringExtra("deviceName");
        ESLog.e("---------------onCreate   CameraActivity"+name);

        // When a name is given, both fields use the visible-password variation, so the text shows
        // as typed.
        if (null != name){
            edit_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            edit_pwd_again.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

    }
    private void initClick(){
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPWD matches only the first field; the second is covered by the equality
                // test below. For example, "abc_123" passes the pattern but has length 7, so it
                // gets the check_password_number toast. "abc-12345" fails the pattern and gets
                // pwd_invalid.
                if(checkPWD()) {
                    //判断两次输入是否一致
                    String pwd = edit_pwd.getText().toString();
                    String pwdAgain = edit_pwd_again.getText().toString();

                    if (!pwd.equals(pwdAgain)) {
                        Toast.makeText(getApplicationContext(), R.string.twice_edit_different, Toast.LENGTH_SHORT).show();
                    } else if (pwd.length()<8||pwdAgain.length()<8){
                        ESLog.showToast(DevicemodifyPwdActivity.this,getString(R.string.check_password_number), Toast.LENGTH_SHORT);
                    }else {
                        // The guard keeps a repeated tap from calling show on a dialog that is
                        // already up.
                        if(!m_WaitDialog.isShowing()) {
                            m_WaitDialog.show();
                        }
                        // TextUtils.isEmpty treats null and "" alike, and both send the hashed
                        // password.
                        if (TextUtils.isEmpty(name)) {
                            DeviceUtils.getInstance().setDevicePwd(handler, MinovexApUtil.getMd5(pwd));
                        } else if (name.startsWith("MIOTONE_") || name.startsWith("P551_") || name.startsWith("P550_")||name.startsWith("P520_")) {
                            DeviceUtils.getInstance().setc60nPwd(handler, pwd);
                            ESLog.e("---------------onCreate进入C60" + name);
                        } else if (name.startsWith("8136s_")) {
                            DeviceUtils.getInstance().setesr302Pwd(handler, name, pwd);
                        }
                    }
                }else {
                    Toast.makeText(getApplicationContext(), R.string.pwd_invalid, Toast.LENGTH_SHORT).show();

                }
            }


        });
    }
    /**
     * 正则表达式验证密码
     */
    private boolean checkPWD() {
        // matches() tests the whole string, so a single '-' or space, or a 17th character, makes
        // it false.
        boolean m=false;
        String cso="^[a-zA-Z0-9_]{1,16}$";
        // 编译正则表达式
        Pattern pattern=Pattern.compile(cso);
        Matcher matcher=pattern.matcher(edit_pwd.getText().toString());
        m=matcher.matches();
        return m;
    }
    /**
     * The no-arg Handler binds to the looper of the thread that builds the activity, so
     * handleMessage may touch views and show toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(m_WaitDialog.isShowing()) {
                        m_WaitDialog.dismiss();
                    }
                    // arg1 0 means success, and the screen closes. Any other value keeps it open
                    // so the user can retry.
                    if(msg.arg1 == 0) {
                        Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 2:
                    ESLog.e("---------------onCreate密码");
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // 回车键隐藏键盘
        if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (systemService.isActive()) {
                systemService.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * 触摸屏幕隐藏键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchEvent is reached only for touches that no child view consumed, that is, taps on
        // empty areas.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

}
