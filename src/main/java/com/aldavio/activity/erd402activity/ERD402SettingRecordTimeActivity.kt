/*
 * Lets the user choose among three recording lengths held in the recordTime field of a
 * DeviceParamTIRecordTime. getParam runs on each resume to fetch the object and redraw the checks.
 * Each row tap stores its index (0, 1 or 2), calls setDeviceParam and redraws.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle
import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIRecordTime
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

/**
 * ERD402录像时长配置
 */
class ERD402SettingRecordTimeActivity : ERD402SettingBaseActivity() {
    private lateinit var deviceParam: DeviceParamTIRecordTime

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_record_time)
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
        findViewById<SettingView>(R.id.record_time_one_minute_layout).setOnClickListener {
            setParam(0)
        }
        findViewById<SettingView>(R.id.record_time_three_minute_layout).setOnClickListener {
            setParam(1)
        }
        findViewById<SettingView>(R.id.record_time_five_minute_layout).setOnClickListener {
            setParam(2)
        }
    }

    /**
     * Rows are matched by index, not by minutes: recordTime 1 checks the three-minute row, and
     * values outside 0 to 2 check none.
     */
    private fun updateView() {
        findViewById<SettingView>(R.id.record_time_one_minute_layout).setCheck(deviceParam.recordTime == 0)
        findViewById<SettingView>(R.id.record_time_three_minute_layout).setCheck(deviceParam.recordTime == 1)
        findViewById<SettingView>(R.id.record_time_five_minute_layout).setCheck(deviceParam.recordTime == 2)
    }

    private fun getParam() {
        DeviceParamTIRecordTime.getDeviceParam()?.let {
            deviceParam = it
            updateView()
        }
    }

    private fun setParam(value: Int) {
        if (!::deviceParam.isInitialized) return
        deviceParam.recordTime = value
        // The redraw below reads the field just set, so the checks change even though nothing is
        // read back after this call.
        deviceParam.setDeviceParam()
        updateView()
    }
}
