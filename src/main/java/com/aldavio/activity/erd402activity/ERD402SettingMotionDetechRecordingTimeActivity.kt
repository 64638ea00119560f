/*
 * Lets the user choose one of four motion-detection recording durations and keeps the four
 * options' check marks matched to the device parameter. onResume fetches the parameter object from
 * DeviceParamTIMotionDetect.getDeviceParam, and updateView checks the option whose code equals
 * recTime. A tap writes that code into the same object, calls setDeviceParam, then redraws. Taps
 * are ignored until a fetch has succeeded, because the lateinit field is still unset.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle
import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIMotionDetect
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

class ERD402SettingMotionDetechRecordingTimeActivity:ERD402SettingBaseActivity() {

    /**
     * Assigned only by getParam, and only when getDeviceParam returns non-null, so it can stay
     * unset for the life of the screen.
     */
    private lateinit var deviceParam: DeviceParamTIMotionDetect

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_motion_detech_recording_time)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Fetching in onResume rather than onCreate refreshes the check marks every time the
        // screen returns to the front.
        getParam()
    }

    private fun initView() {

        val titleLayout = findViewById<TitleView>(R.id.title_layout)
        titleLayout.setBackListener {
            onBackPressed()
        }

        // 录像时长档位：1=10秒，2=20秒，3=30秒，4=60秒
        val record10Second = findViewById<SettingView>(R.id.record_time_10_second_layout)
        record10Second.setOnClickListener {
            setParam(1)
        }
        val record20Second = findViewById<SettingView>(R.id.record_time_20_second_layout)
        record20Second.setOnClickListener {
            setParam(2)
        }
        val record30Second = findViewById<SettingView>(R.id.record_time_30_second_layout)
        record30Second.setOnClickListener {
            setParam(3)
        }
        val record60Second = findViewById<SettingView>(R.id.record_time_60_second_layout)
        record60Second.setOnClickListener {
            setParam(4)
        }
    }

    private fun updateView(){

        val record10Second = findViewById<SettingView>(R.id.record_time_10_second_layout)
        // At most one option is checked: recTime 3 checks only the 30-second row, while a value
        // outside 1 to 4 leaves all four unchecked.
        record10Second.setCheck(deviceParam.recTime == 1)
        val record20Second = findViewById<SettingView>(R.id.record_time_20_second_layout)
        record20Second.setCheck(deviceParam.recTime == 2)
        val record30Second = findViewById<SettingView>(R.id.record_time_30_second_layout)
        record30Second.setCheck(deviceParam.recTime == 3)
        val record60Second = findViewById<SettingView>(R.id.record_time_60_second_layout)
        record60Second.setCheck(deviceParam.recTime == 4)
    }

    /**
     * 获取移动侦监录像时长设置状态
     */
    private fun getParam() {
        val deviceParam = DeviceParamTIMotionDetect.getDeviceParam()
        // On a null result the previous object and check marks are kept unchanged.
        if (deviceParam != null) {
            this.deviceParam = deviceParam
            updateView()
        }
    }

    /**
     * 移动侦监录像时长设置
     */
    private fun setParam(recTime: Int) {
        // Reading an unset lateinit property throws, so this guard turns early taps into no-ops.
        if (!::deviceParam.isInitialized) return
        this.deviceParam.recTime = recTime
        this.deviceParam.setDeviceParam()
        // Redraws from the locally changed object right after the write, not from a fresh read of
        // the device.
        updateView()
    }

}
