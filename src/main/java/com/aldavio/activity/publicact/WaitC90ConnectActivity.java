/*
 * Waits for a device named by the launching intent to connect, then opens its viewing screen.
 * onCreate reads the device's name, ID, password, type and remote flag from the extras and starts
 * the progress animation. onResume asks DeviceManager for the current state and either acts on it
 * at once or registers this activity as deviceManagerCallback, so that DeviceManagerStateCallback
 * handles later changes. Both paths post their UI work to one handler, which onPause clears along
 * with the callback. State 0 leads to IntoCameraActivity; the other known states show a password
 * dialog, a toast or the configuration link.
 */
package com.aldavio.activity.publicact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.IPCActivity.DeviceShowActivity;
import com.aldavio.activity.IPCActivity.SelectSGTypeActivity;
import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.bean.DeviceBean;
import com.aldavio.devicefactory.DeviceFactory;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.devicemanager.LocalDevice;
import com.aldavio.devicemanager.NetworkManager;
import com.aldavio.utils.ESLog;

public class WaitC90ConnectActivity extends BaseActivity implements DeviceManager.DeviceManagerCallback {

    public ImageView back_img;
    public TextView ssid_text,config_text;
    private String deviceName, deviceID, devicePassword;
    private int deviceType;
    public DeviceBean bean = new DeviceBean();
    public ImageView pro_icon;
    public AnimationDrawable animationDrawable;
    /**
     * Chooses local or remote connection; it is passed to every DeviceManager query and compared
     * in the callback, so only events for the same device and mode are handled.
     */
    private boolean needRemote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MainActivity.setTranslucentStatus(this);
        setContentView(R.layout.wait_c90_connect_layout);


        // getExtras() is used directly, so the launching intent must carry a bundle; keys that are
        // missing fall back to -1, empty strings or false.
        Bundle data = getIntent().getExtras();
        deviceType = data.getInt("deviceType", -1);
        deviceID = data.getString("deviceID", "");
        devicePassword = data.getString("devicePassword", "");
        deviceName = data.getString("deviceName", "");
        needRemote = data.getBoolean("needRemote", false);

        pro_icon = (ImageView) findViewById(R.id.pro_icon);
        // The cast requires the pro_icon image in the layout to be an AnimationDrawable; once
        // started it keeps running for the life of the screen.
        animationDrawable = (AnimationDrawable) pro_icon.getDrawable();
        animationDrawable.start();


        findViewById(R.id.back_img).setOnClickListener(v -> finish());


        ssid_text = (TextView)findViewById(R.id.ssid_text);
        // Shows the Wi-Fi name that NetworkManager currently holds.
        ssid_text.setText(NetworkManager.getInstance().currentWifi);


        config_text = (TextView)findViewById(R.id.config_network);
        // Hidden until an offline state is reported for a device whose type isIPC; tapping it
        // opens SelectSGTypeActivity with this device's name and type.
        config_text.setOnClickListener(view -> {
            Intent intent = new Intent(WaitC90ConnectActivity.this, SelectSGTypeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("deviceName", deviceName);
            bundle.putInt("deviceType", deviceType);
            intent.putExtras(bundle);
            startActivity(intent);
        });



    }

    /**
     * Used only for post and postDelayed. It is created while the activity is constructed on the
     * main thread, so posted runnables run on the UI thread even when DeviceManager calls back
     * from another thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {}
    };


    @Override
    protected void onResume() {
        super.onResume();

        // The state is read again on every resume because onPause unregisters the callback. Codes
        // mean what the callback's branches show (0 online, 1 wrong password, 2 connection limit,
        // 3 offline, 5 unknown ID). Code 6 only registers for callbacks; -1 also calls
        // updateDeviceList with the type's default IP.
        int state = DeviceManager.getInstance().getDeviceState(deviceName, needRemote);
        if (state == 0) {
            // If the user leaves within this second, onPause removes the pending runnable and the
            // device screen is not opened.
            handler.postDelayed(() -> {
                IntoCameraActivity();
                LocalDevice.removeDeviceFromDeletedList(deviceName);
            }, 1000);
        }
        else if (state == 6) {
            DeviceManager.getInstance().deviceManagerCallback = this;
        }
        else if (state == -1) {
            DeviceManager.getInstance().deviceManagerCallback = this;
            DeviceManager.getInstance().updateDeviceList(deviceName, deviceID, deviceType, DeviceFactory.getDeviceObject(deviceType).getDefaultIP()
                    , devicePassword, false, needRemote);
        } else if (state == 1) {

            handler.post(() -> {
                // Asks for the password again; Cancel closes this screen.
                final EditText inputServer = new EditText(WaitC90ConnectActivity.this);
                inputServer.setFocusable(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(WaitC90ConnectActivity.this);
                builder.setTitle(getString(R.string.pwd_error)).setMessage(getString(R.string.enter_password)).setView(
                        inputServer).setNegativeButton(getString(R.string.cancel),
                        (dialogInterface, i) -> finish());
                builder.setPositiveButton(getString(R.string.ok),
                        (dialog1, which) -> {
                            String inputName = inputServer.getText().toString();
                            // Retries with the typed text as the password and an empty IP; the
                            // remote argument is true here whatever needRemote holds.
                            DeviceManager.getInstance().updateDeviceList(deviceName, deviceID, deviceType, "", inputName, false, true);
                            DeviceManager.getInstance().deviceManagerCallback = this;
                        });
                builder.show();
            });
        } else if (state == 2) {
            handler.post(() -> {
                Toast.makeText(getApplicationContext(), R.string.es_error_max_clients, Toast.LENGTH_SHORT).show();
                finish();
            });
        } else if (state == 3) {
            handler.post(() -> {
                // IPC devices stay on this screen with the configuration link shown; other types
                // give up with a toast.
                if (DeviceFactory.getDeviceObject(deviceType).isIPC()) {
                    config_text.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.device_is_offLine, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else if (state == 5) {

            handler.post(() -> {
                Toast.makeText(getApplicationContext(), R.string.device_id_not_exist, Toast.LENGTH_SHORT).show();
                finish();
            });
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ESLog.e("按下了back键   onBackPressed()");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters so that no DeviceManager event reaches this activity while it is paused;
        // onResume registers again where the state calls for it.
        DeviceManager.getInstance().deviceManagerCallback = null;
        // Pending posted work is dropped; onResume reads the state again and reposts it.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void DeviceManagerListChangeCallback() {

    }

    @Override
    public void DeviceManagerStateCallback(final String name, boolean remote, final int stateCode) {


        // Ignores events for other devices, and for this device in the other connection mode.
        if (!name.equals(deviceName) || remote != needRemote) {//设备id不同， 不是需要的回调。
            return;
        }
        // Codes 256 and 257 are kept out of the log, and no branch below reacts to them.
        if (stateCode != 256 &&
                stateCode != 257) {
            Log.e("Ycong", "----- DeviceManagerStateCallback[" + name + "][" + stateCode + "] -----");
        }

        if (stateCode == 0) {//在线
            // Unlike the resume path, entry here is posted without a delay.
            handler.post(() -> {
                IntoCameraActivity();
                LocalDevice.removeDeviceFromDeletedList(name);

            });
        } else if (stateCode == 1) {//密码错误

            handler.post(()-> {

                final EditText inputServer = new EditText(WaitC90ConnectActivity.this);
                inputServer.setFocusable(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(WaitC90ConnectActivity.this);
                builder.setTitle(getString(R.string.pwd_error)).setMessage(getString(R.string.enter_password)).setView(
                        inputServer).setNegativeButton(getString(R.string.cancel),
                        (dialogInterface, i) -> finish());
                builder.setPositiveButton(getString(R.string.ok),
                        (dialog1, which) -> {
                            String inputName = inputServer.getText().toString();
                            // Same retry as on the resume path, using the name this callback
                            // received and the typed password.
                            DeviceManager.getInstance().updateDeviceList(name, deviceID, deviceType, "", inputName, false, true);
                            DeviceManager.getInstance().deviceManagerCallback = this;
                        });
                builder.show();
            });
        } else if (stateCode == 2) {//超过连接上限
            handler.post(() -> {
                Toast.makeText(getApplicationContext(), R.string.es_error_max_clients, Toast.LENGTH_SHORT).show();
                finish();
            });
        } else if (stateCode == 3) {//离线
            handler.post(() -> {
                if (DeviceFactory.getDeviceObject(deviceType).isIPC()) {//ipc
                    config_text.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.device_is_offLine, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else if (stateCode == 5) {//id不存在

            handler.post(()-> {

                // Only this path, not onResume, also deletes an IPC with an unknown ID from
                // DeviceManager before closing.
                if (DeviceFactory.getDeviceObject(deviceType).isIPC()) {//ipc
                    DeviceManager.getInstance().deleteDevice(name);
                }

                Toast.makeText(getApplicationContext(), R.string.device_id_not_exist, Toast.LENGTH_SHORT).show();
                finish();
            });
        }
    }


    /**
     * 根据设备类型进入对应的监控界面，并关闭其它界面
     */
    private void IntoCameraActivity() {
        // Publishes name, type and remote mode through static BaseActivity fields and
        // DeviceManager.remote before the next screen starts.
        BaseActivity.deviceName = deviceName;
        BaseActivity.deviceType = deviceType;
        DeviceManager.getInstance().remote = needRemote;
        Intent intent = new Intent();
        // Types 3 and 5 open DeviceShowActivity; every other type, including -1, opens
        // DeviceVideoPlayActivity.
        if (deviceType == 3 || deviceType == 5) {
            intent.setClass(WaitC90ConnectActivity.this, DeviceShowActivity.class);
        } else {
            intent.setClass(WaitC90ConnectActivity.this, DeviceVideoPlayActivity.class);
        }
        startActivity(intent);
        // The new screen is started first and then each activity in allActivities is finished. The
        // new activity cannot be among them yet, because its onCreate only runs on the main thread
        // after this method returns.
        for (Activity activity : allActivities) {
            activity.finish();
        }
    }


    @Override
    public void back(View v) {
        finish();
    }
}
