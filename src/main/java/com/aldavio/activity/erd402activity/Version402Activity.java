/*
 * Shows the device's show version and data version, marks each row red and tappable when the local
 * update package is newer, and runs a confirmed update over the device handle. onResume fetches
 * the handle and checks the connection. If connected, it installs a DeviceManager callback that
 * opens a disconnect prompt on state 6 and then reads the version and storage params. The storage
 * values gate startUpdate. isWaitUpdate is shared by the confirm dialog, startUpdate, the update
 * listener and the state callback.
 */
package com.aldavio.activity.erd402activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity2;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.DeviceUpdateUtil;
import com.aldavio.utils.OnlineUpdate;
import com.aldavio.utils.deviceparam.DeviceParamStorage;
import com.aldavio.utils.deviceparam.DeviceParamTIVersion;
import com.aldavio.utils.utils.CloudUtils;
import com.aldavio.utils.utils.MinovexUtils;
import com.aldavio.view.SettingView;
import com.aldavio.view.TitleView;

public class Version402Activity extends BaseActivity2 {

    /**
     * Set once an update is confirmed and cleared again if the update is refused or fails, so a
     * state-6 callback during or after a running update no longer opens the disconnect prompt.
     */
    private boolean isWaitUpdate = false;

    /**
     * Cached by getParamStorage; a status of 0 (the default when no storage params exist) makes
     * startUpdate stop with the no-card toast.
     */
    private int sdCardStatus = 0;
    private long sdCardTotalCapacity = 0;

    // 当前定制ID
    private int customID = -1;
    /**
     * Only the fifth tap reveals the hidden rows, because the check is equality; later taps change
     * nothing.
     */
    private int debugCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_402_layout);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取hSock
        hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
        // Any state other than 0 counts as not connected: prompt, and skip the callback and param
        // reads.
        int status = DeviceManager.getInstance().getDeviceState(deviceName, DeviceManager.getInstance().remote);
        if (status != 0) {
            showDisconnectPrompt();
            return;
        }

        // The manager holds one callback field, so this replaces whatever was set before; onPause
        // sets it back to null.
        DeviceManager.getInstance().deviceManagerCallback = new DeviceManager.DeviceManagerCallback() {
            @Override
            public void DeviceManagerStateCallback(String deviceID, boolean bRemote, int state) {
                // Reacts only to this device in the same remote or local mode.
                if (deviceID.equals(deviceName) && bRemote == DeviceManager.getInstance().remote) {
                    if (state == 6) {
                        // The flag is read when the posted runnable runs on the UI thread, not
                        // when the callback arrives.
                        runOnUiThread(() -> {
                            if (isWaitUpdate) {
                                return;
                            }
                            showDisconnectPrompt();
                        });
                    }
                }
            }

            @Override
            public void DeviceManagerListChangeCallback() {

            }
        };

        // Version params come first because they set customID, which the row updates use to look
        // up local packages.
        getParamVersion();
        getParamStorage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceManager.getInstance().deviceManagerCallback = null;
    }

    private void showDisconnectPrompt() {
        new AlertDialog.Builder(this, R.style.Theme_MaterialComponents_Light_Dialog_Alert)
                .setCancelable(false)
                .setMessage(R.string.callback_disconnected)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The dialog cannot be cancelled, so this button is its only exit.
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                })
                .create().show();
    }

    private void initView() {
        ((TitleView)findViewById(R.id.title_layout)).setBackListener(view -> finish());

        findViewById(R.id.debug_mode_layout).setOnClickListener(v -> {
            debugCount ++;
            if (debugCount == 5) {
                findViewById(R.id.custom_id_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.version_layout).setVisibility(View.VISIBLE);
            }
        });

        // show version
        findViewById(R.id.show_version_layout).setOnClickListener(view -> ShowDeviceUpdateDlg(2));

        // data version
        findViewById(R.id.data_version_layout).setOnClickListener(view -> ShowDeviceUpdateDlg(4));
    }

    /**
     * With no version params, nothing is updated and customID keeps its previous value (-1 at
     * first).
     */
    private void getParamVersion() {
        DeviceParamTIVersion deviceParamTIVersion = DeviceParamTIVersion.Companion.getDeviceParam();
        if (deviceParamTIVersion == null) {
            return;
        }

        customID = deviceParamTIVersion.getCustomID();
        // show version
        updateViewShowVersion(deviceParamTIVersion.getShowVersion(), deviceParamTIVersion.getVersion());

        // data version
        updateViewDataVersion(deviceParamTIVersion.getDataVersion());

        updateViewVersion(deviceParamTIVersion.getVersion());

        updateViewCustomID();
    }

    /**
     * @param showVersion 版本号
     * @param version 升级版本号， 和upData的版本比较
     */
    private void updateViewShowVersion(String showVersion, String version) {
        ((SettingView)findViewById(R.id.show_version_layout)).setText(showVersion);

        // Numbers in the versions compare as numbers. The row turns red and becomes tappable only
        // when the device version is older than the local package version.
        String upData = OnlineUpdate.getInstance().getLocalVersion(customID, deviceType, null);
        ((SettingView)findViewById(R.id.show_version_layout)).setRed(CloudUtils.isOlderVersion(version, upData));
        // The same comparison as the red state, so a row is tappable exactly when it is shown red.
        findViewById(R.id.show_version_layout).setClickable(CloudUtils.isOlderVersion(version, upData));
    }

    private void updateViewDataVersion(String dataVersion) {
        ((SettingView)findViewById(R.id.data_version_layout)).setText(dataVersion);

        // The data package is looked up with the fixed type 102 instead of deviceType, matching
        // getLocalDeviceUpdatePath for updateType 4.
        String upData = OnlineUpdate.getInstance().getLocalVersion(customID, 102, null);
        ((SettingView)findViewById(R.id.data_version_layout)).setRed(CloudUtils.isOlderVersion(dataVersion, upData));
        findViewById(R.id.data_version_layout).setClickable(CloudUtils.isOlderVersion(dataVersion, upData));
    }

    private void updateViewVersion(String version) {
        ((SettingView)findViewById(R.id.version_layout)).setText(version);
    }

    private void updateViewCustomID() {
        ((SettingView)findViewById(R.id.custom_id_layout)).setText(((Integer)customID).toString());
    }

    /**
     * 获取设备存储信息
     */
    private void getParamStorage() {
        // When null, the previous SD values stay in place.
        DeviceParamStorage deviceParamStorage = DeviceParamStorage.Companion.getDeviceParam();
        if (deviceParamStorage != null) {
            sdCardStatus = deviceParamStorage.getSdType();
            sdCardTotalCapacity = deviceParamStorage.getTotalCapacity();
        }
    }

    /**
     * 升级
     */
    private void ShowDeviceUpdateDlg(final int updateType){
        // Cancel does nothing, so isWaitUpdate keeps its current value.
        new AlertDialog.Builder(this, R.style.Theme_MaterialComponents_Light_Dialog_Alert)
                .setMessage(R.string.sure_device_update)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Set before the SD checks; startUpdate clears it when it returns early.
                    isWaitUpdate = true;
                    startUpdate(updateType);
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * @param updateType 2 显示版本，4 数据版本
     */
    private void startUpdate(final int updateType) {
        if (sdCardStatus == 0) {
            Toast.makeText(this, getString(R.string.sdcard_state_no_card), Toast.LENGTH_SHORT).show();
            isWaitUpdate = false;
            return;
        }

        // 0x800000000 bytes is 32 GiB (34,359,738,368), so a card of exactly 32 GiB passes and
        // anything larger is refused.
        if (sdCardTotalCapacity > 0x800000000L) {
            Toast.makeText(this, getString(R.string.sd_card_above_32g_warning), Toast.LENGTH_SHORT).show();
            isWaitUpdate = false;
            return;
        }
        // Both listener callbacks turn this off again.
        MinovexUtils.keepScreenOn(this, true);

        String localDeviceUpdatePath = getLocalDeviceUpdatePath(updateType);

        DeviceUpdateUtil deviceUpdateUtil = new DeviceUpdateUtil(this, hSock, localDeviceUpdatePath);
        deviceUpdateUtil.setOnUpdatedListener(new DeviceUpdateUtil.OnUpdatedListener() {
            @Override
            public void onUpdated() {
                MinovexUtils.keepScreenOn(Version402Activity.this, false);
                // A data update (4) keeps the screen open and reloads the versions on the UI
                // thread; any other type closes the activity. isWaitUpdate is not cleared on
                // success.
                if (updateType == 4) {
                    runOnUiThread(() -> Version402Activity.this.getParamVersion());
                } else {
                    finish();
                }
            }

            @Override
            public void onUpdateFailed() {
                MinovexUtils.keepScreenOn(Version402Activity.this, false);
                // Clearing the flag lets a later state-6 callback open the disconnect prompt
                // again.
                isWaitUpdate = false;
            }
        });
        deviceUpdateUtil.updateDevice(deviceType, updateType);
    }

    /**
     * Type 4 maps to the package type 102; every other value uses the device's own deviceType.
     */
    private String getLocalDeviceUpdatePath(int updateType) {
        return updateType == 4
                ? OnlineUpdate.getInstance().getLocalDeviceUpdatePath(customID, 102, null)
                : OnlineUpdate.getInstance().getLocalDeviceUpdatePath(customID, deviceType, null);
    }
}
