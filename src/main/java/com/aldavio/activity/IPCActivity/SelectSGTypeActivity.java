package com.aldavio.activity.IPCActivity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.devicemanager.NetworkManager;
import com.aldavio.utils.ESLog;
import com.aldavio.view.TitleView;
import com.minovex.lib.ESElian;

/**
 * Wi-Fi setup of an IPC camera that is offline: the name of the Wi-Fi the phone is on and the
 * password typed here are sent out through ESElian (for a minute at most) until the camera joins that Wi-Fi and comes
 * online, which the remote connection reports as state 0. The screen then closes; the screen
 * below (device list or WaitC90ConnectActivity) sees the camera online as it does for any other.
 *
 * Extras: deviceName, the camera's DID (the key of the remote device); deviceType.
 */
public class SelectSGTypeActivity extends BaseActivity implements DeviceManager.DeviceManagerCallback {
    private String did;
    private int type;
    private String ssid;
    private EditText pwdEdit;
    private View waitLayout;
    private boolean sending = false;
    private final Handler handler = new Handler();
    // The camera did not come online in a minute (a wrong password, say): the user may send again.
    private final Runnable timeout = () -> {
        stopSend();
        waitLayout.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), R.string.sg_failed, Toast.LENGTH_SHORT).show();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The phone must stay awake while it sends.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_select_sg_type);

        did = getIntent().getStringExtra("deviceName");
        type = getIntent().getIntExtra("deviceType", -1);
        ssid = NetworkManager.getInstance().currentWifi;

        ((TitleView) findViewById(R.id.title_layout)).setBackListener(v -> finish());
        ((TextView) findViewById(R.id.sg_ssid_text)).setText(ssid);
        pwdEdit = (EditText) findViewById(R.id.sg_pwd_edit);
        waitLayout = findViewById(R.id.sg_wait_layout);
        findViewById(R.id.sg_start_btn).setOnClickListener(v -> startSend());
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceManager.getInstance().deviceManagerCallback = this;
        // The camera may have come online while this screen was in the background.
        if (sending && DeviceManager.getInstance().getDeviceState(did, true) == 0) {
            onCameraOnline();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceManager.getInstance().deviceManagerCallback = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSend();
    }

    private void startSend() {
        if (sending) {
            return;
        }
        if (TextUtils.isEmpty(ssid)) {
            Toast.makeText(getApplicationContext(), R.string.sg_no_wifi, Toast.LENGTH_SHORT).show();
            return;
        }
        String pwd = pwdEdit.getText().toString();
        sending = true;
        waitLayout.setVisibility(View.VISIBLE);
        ESLog.e("----- ESElian.Start [" + did + "] type " + type + " wifi [" + ssid + "]");
        // The library sends until Stop is called; the flag is passed as 0.
        new Thread(() -> ESElian.Start(ssid, pwd, 0)).start();
        handler.postDelayed(timeout, 60000);
    }

    private void stopSend() {
        if (sending) {
            sending = false;
            handler.removeCallbacks(timeout);
            ESElian.Stop();
        }
    }

    private void onCameraOnline() {
        stopSend();
        Toast.makeText(getApplicationContext(), R.string.device_has_connected, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void DeviceManagerListChangeCallback() {
    }

    @Override
    public void DeviceManagerStateCallback(String name, boolean remote, int state) {
        // Only this camera's remote connection counts; callbacks may come off the main thread.
        if (remote && state == 0 && name.equals(did)) {
            handler.post(() -> {
                if (sending) {
                    onCameraOnline();
                }
            });
        }
    }
}
