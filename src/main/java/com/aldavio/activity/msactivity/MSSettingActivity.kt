/*
 * Main settings screen with four rows that open separate sub-screens; three of the rows also show
 * the device's current values. Each onResume rereads resolution, record clip and version, so a
 * value changed in a sub-screen appears on return. A row whose parameter cannot be read is hidden.
 * The version row is highlighted when the device firmware or data version sorts before the
 * matching locally stored version.
 */
package com.aldavio.activity.msactivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belvilor.app.R
import com.aldavio.activity.erd402activity.ERD402SettingBaseActivity
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.devicemanager.DeviceManager
import com.aldavio.utils.OnlineUpdate
import com.aldavio.utils.deviceparam.DeviceParamMSValue
import com.aldavio.utils.deviceparam.DeviceParamMSVersion
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

class MSSettingActivity : ERD402SettingBaseActivity() {
    /**
     * These hold the last read values and become null again on a later resume if the device no
     * longer returns the parameter.
     */
    private var deviceParamResolution: DeviceParamMSValue? = null
    private var deviceParamRecordClip: DeviceParamMSValue? = null
    private var deviceParamVersion: DeviceParamMSVersion? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ms_setting)

        initView()
    }

    override fun onResume() {
        super.onResume()
        getParam()
    }

    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener { onBackPressed() }

        findViewById<SettingView>(R.id.resolution_layout).setOnClickListener {
            val intent = Intent(this, MSSettingResolutionActivity::class.java)
            startActivity(intent)
        }
        findViewById<SettingView>(R.id.record_clip_layout).setOnClickListener {
            val intent = Intent(this, MSSettingRecordClipActivity::class.java)
            startActivity(intent)
        }
        // The radar row is never hidden or filled with a value by this class; it only opens its
        // sub-screen.
        findViewById<SettingView>(R.id.radar_layout).setOnClickListener {
            val intent = Intent(this, MSSettingRadarActivity::class.java)
            startActivity(intent)
        }
        findViewById<SettingView>(R.id.version_layout).setOnClickListener {
            val intent = Intent(this, MSSettingVersionActivity::class.java)
            startActivity(intent)
        }
    }

    private fun getParam() {
        getParamResolution()
        getParamRecordClip()
        getParamVersion()
    }

    private fun getParamResolution() {
        deviceParamResolution = DeviceParamMSValue.getDeviceParam(0x4038)
        findViewById<SettingView>(R.id.resolution_layout).visibility = if (deviceParamResolution != null) View.VISIBLE else View.GONE
        // Text is still set while the row is hidden; a null value gives an empty label.
        findViewById<SettingView>(R.id.resolution_layout).setText(getResolutionText(deviceParamResolution?.value))
    }

    private fun getParamRecordClip() {
        deviceParamRecordClip = DeviceParamMSValue.getDeviceParam(0x4043)
        findViewById<SettingView>(R.id.record_clip_layout).visibility = if (deviceParamRecordClip != null) View.VISIBLE else View.GONE
        findViewById<SettingView>(R.id.record_clip_layout).setText(getClipText(deviceParamRecordClip?.value))
    }

    private fun getParamVersion() {
        deviceParamVersion = DeviceParamMSVersion.getDeviceParam()
        findViewById<SettingView>(R.id.version_layout).visibility = if (deviceParamVersion != null) View.VISIBLE else View.GONE
        deviceParamVersion?.let {
            findViewById<SettingView>(R.id.version_layout).setText(it.version)

            // This runs only when the version was read. Local versions are looked up by the
            // current device's custom ID, with the model taken as ERD520 or else ERD510 from the
            // device name.
            val deviceID = DeviceManager.getInstance().getDeviceCustomID(BaseActivity.deviceName, BaseActivity.deviceType)
            val model = if (DeviceManager.isERD520Device(BaseActivity.deviceName)) {
                "ERD520"
            } else {
                "ERD510"
            }

            val version = it.version
            val localVersion = OnlineUpdate.getInstance().getLocalVersion(deviceID, BaseActivity.deviceType, model)
            // Numeric parts are compared as numbers. True only when the device version sorts before the
            // local package version.
            val isVersionUpdate = compareVersion(version, localVersion) < 0

            val dataVersion: String = it.dataVersion
            // The data package is looked up with type 102 and no model, apart from the firmware
            // model chosen above.
            val dataLocalVersion = OnlineUpdate.getInstance().getLocalVersion(deviceID, 102, null)
            val isDataVersionUpdate = compareVersion(dataVersion, dataLocalVersion) < 0

            // Highlight when the device firmware or data is older than the local package
            findViewById<SettingView>(R.id.version_layout).setRed(isVersionUpdate || isDataVersionUpdate)
        }
    }

    /**
     * Splits each string into alternating runs of digits and non-digits and compares them run by
     * run. Example: 1.10 against 1.9 gives [1, ., 10] and [1, ., 9]; at 10 against 9 the lengths 2
     * and 1 decide, so the result is positive. When all shared runs match, the string with more
     * runs sorts later, so 1.2 comes before 1.2.1.
     */
    private fun compareVersion(a: String, b: String): Int {
        val regex = Regex("\\d+|\\D+")
        val pa = regex.findAll(a).map { it.value }.toList()
        val pb = regex.findAll(b).map { it.value }.toList()
        for (i in 0 until minOf(pa.size, pb.size)) {
            val x = pa[i]
            val y = pb[i]
            // Leading zeros are dropped first, so 007 equals 7, and a run of only zeros equals any
            // other such run. A digit run against a non-digit run falls back to plain string
            // order.
            val c = if (x[0].isDigit() && y[0].isDigit()) {
                val tx = x.trimStart('0')
                val ty = y.trimStart('0')
                if (tx.length != ty.length) tx.length.compareTo(ty.length) else tx.compareTo(ty)
            } else {
                x.compareTo(y)
            }
            if (c != 0) return c
        }
        return pa.size.compareTo(pb.size)
    }

    /**
     * A value of 0 shows 1080P and any other value shows 720P; null gives an empty label.
     */
    private fun getResolutionText(value: Int?): String {
        var text = ""

        value?.let {
            text = if (it == 0) "1080P" else "720P"
        }

        return text
    }

    private fun getClipText(value: Int?): String {
        var text = ""

        value?.let {
            // Unknown codes fall back to the one-minute label; only null leaves the text empty.
            text = when (it) {
                0 -> getString(R.string.one_minute)
                1 -> getString(R.string.two_minutes)
                2 -> getString(R.string.three_minutes)
                3 -> getString(R.string.five_minutes)
                else -> getString(R.string.one_minute)
            }
        }

        return text
    }
}
