/*
 * Offers two recording resolutions and keeps their check marks matched to the videoResolution
 * field of a DeviceParamTIRecordResolution. The value is reloaded on each resume. A tap stores 0
 * or 1, calls setDeviceParam and redraws from the same object.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle
import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIRecordResolution
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

/**
 * ERD402录像分辨率
 */
class ERD402SettingRecordResolutionActivity : ERD402SettingBaseActivity() {
    private lateinit var deviceParam: DeviceParamTIRecordResolution

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_record_resolution)
        initView()
    }

    override fun onResume() {
        super.onResume()
        getParam()
    }

    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener {
            onBackPressed()
        }
        findViewById<SettingView>(R.id.resolution_1080p_layout).setOnClickListener {
            setParam(0)
        }
        findViewById<SettingView>(R.id.resolution_720p_layout).setOnClickListener {
            setParam(1)
        }
    }

    /**
     * Only the value 0 or 1 checks a row; any other value leaves both unchecked.
     */
    private fun updateView() {
        findViewById<SettingView>(R.id.resolution_1080p_layout).setCheck(deviceParam.videoResolution == 0)
        findViewById<SettingView>(R.id.resolution_720p_layout).setCheck(deviceParam.videoResolution == 1)
    }

    private fun getParam() {
        DeviceParamTIRecordResolution.getDeviceParam()?.let {
            deviceParam = it
            updateView()
        }
    }

    private fun setParam(value: Int) {
        // Taps before a successful load return here, since reading the lateinit field would throw.
        if (!::deviceParam.isInitialized) return
        deviceParam.videoResolution = value
        deviceParam.setDeviceParam()
        updateView()
    }
}
