/*
 * Lets the user pick low, middle or high motion-detection sensitivity by writing threshold 100, 50
 * or 20 to the device parameter. It follows the same flow as the recording-time screen: onResume
 * fetches the shared object, updateView marks an option, and each tap writes, sends and redraws.
 * Check marks are decided by threshold ranges rather than exact values, so any threshold maps to
 * exactly one option.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle
import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIMotionDetect
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

/**
 * ERD-402 移动侦测灵敏度设置
 */
class ERD402SettingMotionDetechSensitivityActivity:ERD402SettingBaseActivity() {

    private lateinit var deviceParam: DeviceParamTIMotionDetect

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_motion_detech_sensitivity)
        initView()
    }

    override fun onResume() {
        super.onResume()
        getParam()
    }

    private fun initView() {

        val titleLayout = findViewById<TitleView>(R.id.title_layout)
        titleLayout.setBackListener {
            onBackPressed()
        }

        // 阈值越大，灵敏度越低
        val lowLayout = findViewById<SettingView>(R.id.low_layout)
        lowLayout.setOnClickListener {
            setParam(100)
        }
        val middleLayout = findViewById<SettingView>(R.id.middle_layout)
        middleLayout.setOnClickListener {
            setParam(50)
        }
        val highLayout = findViewById<SettingView>(R.id.high_layout)
        highLayout.setOnClickListener {
            setParam(20)
        }
    }

    private fun updateView(){

        val lowLayout = findViewById<SettingView>(R.id.low_layout)
        // The three ranges cover every integer without overlap: 100 checks low, 50 middle and 20
        // high, while 80 counts as middle and 81 as low.
        lowLayout.setCheck(deviceParam.threshold > 80)
        val middleLayout = findViewById<SettingView>(R.id.middle_layout)
        middleLayout.setCheck(deviceParam.threshold in 30..80)
        val highLayout = findViewById<SettingView>(R.id.high_layout)
        highLayout.setCheck(deviceParam.threshold < 30)
    }

    /**
     * 获取移动侦监灵敏度设置状态
     */
    private fun getParam() {
        val deviceParam = DeviceParamTIMotionDetect.getDeviceParam()
        if (deviceParam != null) {
            // A non-null result replaces the held object, so later taps modify this fresh copy.
            this.deviceParam = deviceParam
            updateView()
        }
    }

    /**
     * 移动侦监灵敏度设置
     */
    private fun setParam(sensitivity: Int) {
        // Skips the tap if getParam has not yet loaded an object, avoiding an unset lateinit read.
        if (!::deviceParam.isInitialized) return
        this.deviceParam.threshold = sensitivity
        this.deviceParam.setDeviceParam()
        // Redraws from the value just written, without confirming it with the device.
        updateView()
    }

}
