/*
 * Shows four radio rows for the record clip setting and mirrors one device parameter. Each
 * onResume fetches the parameter and checks the matching row. A click writes that row's position,
 * 0 to 3, and refreshes the rows.
 */
package com.aldavio.activity.msactivity

import android.os.Bundle

import com.belvilor.app.R
import com.aldavio.activity.erd402activity.ERD402SettingBaseActivity
import com.aldavio.utils.deviceparam.DeviceParamMSValue

import kotlinx.android.synthetic.main.activity_ms_setting_record_clip.*

class MSSettingRecordClipActivity : ERD402SettingBaseActivity() {

    private lateinit var deviceParam: DeviceParamMSValue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ms_setting_record_clip)

        initView()
    }

    override fun onResume() {
        super.onResume()

        getParam()
    }

    private fun initView() {
        title_layout.setBackListener { onBackPressed() }

        record_clip_1_layout.setOnClickListener { setParam(0) }
        record_clip_2_layout.setOnClickListener { setParam(1) }
        record_clip_3_layout.setOnClickListener { setParam(2) }
        // The stored value is the row's position 3, not the number in the view name.
        record_clip_5_layout.setOnClickListener { setParam(3) }
    }

    private fun updateView() {
        record_clip_1_layout.setCheck(deviceParam.value == 0)
        record_clip_2_layout.setCheck(deviceParam.value == 1)
        record_clip_3_layout.setCheck(deviceParam.value == 2)
        record_clip_5_layout.setCheck(deviceParam.value == 3)
    }

    private fun getParam() {
        // Device parameter id of the record clip length
        deviceParam = DeviceParamMSValue.getDeviceParam(16451) ?: return

        updateView()
    }

    private fun setParam(value: Int) {
        // Drops clicks made before any parameter was loaded, so the unset lateinit is never read.
        if (!::deviceParam.isInitialized) return
        deviceParam.value = value
        deviceParam.setDeviceParam()

        updateView()
    }

}
