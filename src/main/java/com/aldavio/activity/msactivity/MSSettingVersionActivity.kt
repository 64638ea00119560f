/*
 * Shows the device firmware version and an optional data version. Each is marked red when it sorts
 * below the locally stored update, and a red row can be tapped to start an update. On every
 * resume, getParam reads the versions and compares each one with OnlineUpdate's local version
 * through compareVersions. It passes type 2 for firmware and 4 for data to showDeviceUpdateDlg.
 * After the user confirms, deviceUpdate picks the matching local package path and runs
 * DeviceUpdateUtil over hSock. The screen stays on until either callback fires.
 */
package com.aldavio.activity.msactivity

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View

import com.belvilor.app.R
import com.aldavio.activity.erd402activity.ERD402SettingBaseActivity
import com.aldavio.devicemanager.DeviceManager
import com.aldavio.utils.DeviceUpdateUtil
import com.aldavio.utils.OnlineUpdate
import com.aldavio.utils.deviceparam.DeviceParamMSVersion
import com.aldavio.utils.utils.MinovexUtils

import kotlinx.android.synthetic.main.activity_ms_setting_version.*

class MSSettingVersionActivity : ERD402SettingBaseActivity() {

    // Null when getDeviceParam returns nothing; getParam then returns before touching any view.
    private var deviceParamVersion: DeviceParamMSVersion? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ms_setting_version)

        initView()
    }

    override fun onResume() {
        super.onResume()

        getParam()
    }

    private fun initView() {
        title_layout.setBackListener { onBackPressed() }
    }

    private fun getParam() {
        deviceParamVersion = DeviceParamMSVersion.getDeviceParam()
        val parmVersion = deviceParamVersion ?: return

        device_version_layout.setText(parmVersion.version)

        val customID = DeviceManager.getInstance().getDeviceCustomID(deviceName, deviceType)
        // Picks the model from the device name; deviceUpdate repeats the same choice, so the
        // compared version and the update path refer to the same model.
        val deviceModel = if (DeviceManager.isERD520Device(deviceName))
            "ERD520"
        else
            "ERD510"

        // Device firmware is older than the locally stored update
        val result = compareVersions(parmVersion.version, OnlineUpdate.getInstance().getLocalVersion(customID, deviceType, deviceModel)) < 0
        // Versions compare part by part, numerically where both parts are numbers. If the device
        // version sorts lower, it is shown in red.
        device_version_layout.setRed(result)

        if (result) {
            device_version_layout.setOnClickListener { showDeviceUpdateDlg(2) }
        }


        // An empty data version hides the row; otherwise the row is filled in and checked against
        // the local version stored under type 102 with no model.
        if (parmVersion.dataVersion == "") {
            data_version_layout.visibility = View.GONE
        } else {
            data_version_layout.visibility = View.VISIBLE
            data_version_layout.setText(parmVersion.dataVersion)
            var resultData = compareVersions(parmVersion.dataVersion, OnlineUpdate.getInstance().getLocalVersion(customID, 102, null)) < 0
            data_version_layout.setRed(resultData)

            if (resultData) {
                data_version_layout.setOnClickListener { showDeviceUpdateDlg(4) }
            }
        }
    }

    // Pads the shorter list with "0", so "1.2" and "1.2.0" compare equal; "1.10" against "1.9"
    // gives 10 > 9 and a positive result; "2a" against "2b" falls back to string order.
    private fun compareVersions(a: String, b: String): Int {
        val pa = a.split(".")
        val pb = b.split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrElse(i) { "0" }
            val y = pb.getOrElse(i) { "0" }
            val nx = x.toIntOrNull()
            val ny = y.toIntOrNull()
            val c = if (nx != null && ny != null) nx.compareTo(ny) else x.compareTo(y)
            if (c != 0) return c
        }
        return 0
    }

    private fun showDeviceUpdateDlg(type: Int) {
        // The positive button passes the type through to deviceUpdate; the negative button only
        // dismisses the dialog.
        val dlg = AlertDialog.Builder(this, R.style.Theme_MaterialComponents_Light_Dialog_Alert)
            .setMessage(R.string.sure_device_update)
            .setPositiveButton(R.string.ok) { _, _ -> deviceUpdate(type) }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dlg.show()
    }

    private fun deviceUpdate(updateType: Int) {
        // Keeps the screen on while the package transfers; both listener callbacks switch it off
        // again.
        MinovexUtils.keepScreenOn(this, true)
        var path: String
        val customID = DeviceManager.getInstance().getDeviceCustomID(deviceName, deviceType)
        // Type 4 takes the data package path under type 102 with no model; any other type takes
        // the firmware path for deviceType and the chosen model.
        if (updateType == 4) {
            path = OnlineUpdate.getInstance().getLocalDeviceUpdatePath(customID, 102, null)
        } else {
            val deviceModel = if (DeviceManager.isERD520Device(deviceName))
                "ERD520"
            else
                "ERD510"
            path = OnlineUpdate.getInstance().getLocalDeviceUpdatePath(customID, deviceType, deviceModel)
        }
        val util = DeviceUpdateUtil(this, hSock, path)
        util.setOnUpdatedListener(object: DeviceUpdateUtil.OnUpdatedListener {
            override fun onUpdated() {
                MinovexUtils.keepScreenOn(this@MSSettingVersionActivity, false)
                // A successful update closes this screen; on failure the activity stays open.
                this@MSSettingVersionActivity.finish()
            }
            override fun onUpdateFailed() {
                MinovexUtils.keepScreenOn(this@MSSettingVersionActivity, false)
            }
        })
        util.updateDevice(deviceType, updateType)
    }

}
