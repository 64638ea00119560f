/*
 * Offers two RTSP stream resolutions stored in the videoResolution field of a
 * DeviceParamTIRtspResolution. Each resume reloads the object. A tap writes 1 or 2, calls
 * setDeviceParam and redraws the checks from the same object.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle
import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIRtspResolution
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

/**
 * ERD402RTSP分辨率
 */
class ERD402SettingRtspResolutionActivity : ERD402SettingBaseActivity() {
    private lateinit var deviceParam: DeviceParamTIRtspResolution

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_rtsp_resolution)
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
        // The codes here start at 1: the 720p row writes 1 and the 360p row writes 2, and no row
        // writes 0.
        findViewById<SettingView>(R.id.resolution_720p_layout).setOnClickListener {
            setParam(1)
        }
        findViewById<SettingView>(R.id.resolution_360p_layout).setOnClickListener {
            setParam(2)
        }
    }

    /**
     * A stored value of 0, or any code besides 1 and 2, leaves both rows unchecked.
     */
    private fun updateView() {
        findViewById<SettingView>(R.id.resolution_720p_layout).setCheck(deviceParam.videoResolution == 1)
        findViewById<SettingView>(R.id.resolution_360p_layout).setCheck(deviceParam.videoResolution == 2)
    }

    private fun getParam() {
        DeviceParamTIRtspResolution.getDeviceParam()?.let {
            deviceParam = it
            updateView()
        }
    }

    private fun setParam(value: Int) {
        if (!::deviceParam.isInitialized) return
        deviceParam.videoResolution = value
        deviceParam.setDeviceParam()
        updateView()
    }
}
