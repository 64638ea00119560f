/*
 * Lets the user set a new password for the device named in the Intent extras. A password that
 * passes checkPWD is sent to DeviceManager.updateDeviceList together with the device name and
 * type, and the screen closes; otherwise a toast is shown and the screen stays. Enter and touches
 * outside any view hide the soft keyboard.
 */
package com.aldavio.activity.publicact;

import android.content.Context;
import android.os.Bundle;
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
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.view.WaitDialogBlack;

import java.util.regex.Pattern;

public class ChangePwdActivity extends BaseActivity {

        private RelativeLayout back_layout;
        private TextView title_text;
        private EditText ed_pwd;
        private ImageView commit;
        private InputMethodManager inputMethodManager;
        private String deviceName;
        private int deviceType;
        /**等待进度提示框*/
        private WaitDialogBlack m_WaitDialog;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // requestWindowFeature must come before setContentView; BaseActivity.onCreate has
                // already made the same request.
                requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
                setContentView(R.layout.change_pwd_layout);
                MainActivity.setTranslucentStatus(this);
                inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                // Read from the extras "deviceName" and "deviceType" (-1 when absent); these
                // instance fields hide BaseActivity's static fields of the same names inside this
                // class.
                deviceName = getIntent().getStringExtra("deviceName");
                deviceType = getIntent().getIntExtra("deviceType", -1);


                // The wait dialog is built here and cannot be dismissed by touching outside it.
                m_WaitDialog = new WaitDialogBlack(ChangePwdActivity.this,getResources().getString(R.string.prompt_wait));
                m_WaitDialog.setCanceledOnTouchOutside(false);
                initView();
        }

        private void initView(){
                back_layout = (RelativeLayout) findViewById(R.id.back_layout);
                title_text = (TextView) findViewById(R.id.title_text);
                ed_pwd = (EditText) findViewById(R.id.edit_pwd);
                commit = ((ImageView) findViewById(R.id.commit));
                back_layout.setOnClickListener(listener);
                commit.setOnClickListener(listener);
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
        }
        private View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        switch (view.getId()){
                                case R.id.back_layout:
                                        finish();
                                        break;
                                case R.id.commit:
                                        // The raw EditText text is both validated and saved, so
                                        // the saved value is exactly the string that passed the
                                        // pattern.
                                        if(checkPWD(ed_pwd.getText().toString())){
                                             DeviceManager.getInstance().updateDeviceList(deviceName, deviceName, deviceType, "", ed_pwd.getText().toString(), false,true);
                                                finish();
                                        }else{
                                                Toast.makeText(getApplicationContext(),R.string.device_pwd_invalid,Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                        }
                }
        };
        /** 3-32位密码，只能由字母、数字和下划线组成*/
        private boolean checkPWD(String pwd){
                // Whole-string match of 3 to 32 letters, digits or underscores: "ab" fails on
                // length, "abc" passes, "a-b1" fails on the hyphen, and 33 characters fail.
                Pattern pattern_str = Pattern.compile("^[a-zA-Z0-9_]{3,32}$");
                return pattern_str.matcher(pwd).matches();
        }
        /**   按回车键收回 虚拟输入法*/
        public boolean dispatchKeyEvent(KeyEvent event) {
                // 66 is KeyEvent.KEYCODE_ENTER; returning true consumes both its down and up
                // events, so Enter never reaches the EditText and only closes the keyboard.
                if (event.getKeyCode() == 66) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                        return true;
                }
                return super.dispatchKeyEvent(event);
        }
        /**
         * The activity gets touches that no view handled, so tapping an empty area hides the
         * keyboard, and the event still goes on to super.
         */
        public boolean onTouchEvent(MotionEvent paramMotionEvent) {
                if (inputMethodManager.isActive())
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                return super.onTouchEvent(paramMotionEvent);
        }
}
