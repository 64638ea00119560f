/*
 * Offers two radio rows for record resolution, 1080p stored as 0 and 720p as 1, and mirrors the
 * device parameter. Each onResume reloads the value and marks the matching row. A click writes the
 * new value and re-marks the rows.
 */
package com.aldavio.activity.msactivity

import android.os.Bundle

import com.belvilor.app.R
import com.aldavio.activity.erd402activity.ERD402SettingBaseActivity
import com.aldavio.utils.deviceparam.DeviceParamMSValue

import kotlinx.android.synthetic.main.activity_ms_setting_resolution.*

class MSSettingResolutionActivity : ERD402SettingBaseActivity() {

    private lateinit var deviceParam: DeviceParamMSValue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ms_setting_resolution)

        initView()
    }

    override fun onResume() {
        super.onResume()

        getParam()
    }

    private fun initView() {
        title_layout.setBackListener { onBackPressed() }

        resolution_1080p_layout.setOnClickListener { setParam(0) }
        resolution_720p_layout.setOnClickListener { setParam(1) }
    }

    private fun updateView() {
        resolution_1080p_layout.setCheck(deviceParam.value == 0)
        resolution_720p_layout.setCheck(deviceParam.value == 1)
    }

    private fun getParam() {
        // Device parameter id of the record resolution
        deviceParam = DeviceParamMSValue.getDeviceParam(16440) ?: return

        updateView()
    }

    private fun setParam(value: Int) {
        // Clicks before the first successful getParam do nothing, because deviceParam is still
        // unset.
        if (!::deviceParam.isInitialized) return
        deviceParam.value = value
        deviceParam.setDeviceParam()

        updateView()
    }

}
