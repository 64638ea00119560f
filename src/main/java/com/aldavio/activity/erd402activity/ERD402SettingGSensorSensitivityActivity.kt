/*
 * Keeps three sensitivity rows checked to match a DeviceParamTIGSensorSensitivity object, which
 * each onResume reads again. A tap stores the row's value in sensitivity, calls setDeviceParam and
 * redraws from that object.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle

import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIGSensorSensitivity
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

class ERD402SettingGSensorSensitivityActivity : ERD402SettingBaseActivity() {

    /**
     * Assigned only after a non-null device read; tapping an option before that does nothing.
     */
    private lateinit var deviceParam: DeviceParamTIGSensorSensitivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_gsensor_sensitivity)
        initView()
    }

    override fun onResume() {
        super.onResume()
        getParam()
    }

    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener { onBackPressed() }

        // Values run downward from high to low (high 3, medium 2, low 1) and must match the
        // comparisons in updateView.
        findViewById<SettingView>(R.id.sensitivity_high_layout).setOnClickListener { setParam(3) }
        findViewById<SettingView>(R.id.sensitivity_medium_layout).setOnClickListener { setParam(2) }
        findViewById<SettingView>(R.id.sensitivity_low_layout).setOnClickListener { setParam(1) }
    }

    private fun updateView() {
        // A sensitivity of 0 or above 3 checks no row.
        findViewById<SettingView>(R.id.sensitivity_high_layout).setCheck(deviceParam.sensitivity == 3)
        findViewById<SettingView>(R.id.sensitivity_medium_layout).setCheck(deviceParam.sensitivity == 2)
        findViewById<SettingView>(R.id.sensitivity_low_layout).setCheck(deviceParam.sensitivity == 1)
    }

    private fun getParam() {
        // A null read leaves the screen unchanged, and taps stay ignored until a read succeeds.
        DeviceParamTIGSensorSensitivity.getDeviceParam()?.let { devicep ->
            deviceParam = devicep
            updateView()
        }
    }

    private fun setParam(param: Int) {
        if (!::deviceParam.isInitialized) return
        deviceParam.sensitivity = param
        deviceParam.setDeviceParam()
        updateView()
    }
}
