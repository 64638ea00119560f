/*
 * Lets the user pick one of four radar detection modes and mirrors the choice in check marks.
 * onResume loads a DeviceParamTIRadar through getParam. Each row tap writes its number (0 to 3)
 * into mode, calls setDeviceParam and redraws. Reads and writes share the one lateinit field, so
 * no write happens until a load has returned a non-null object.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle
import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIRadar
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

/**
 * ERD402雷达检测模式
 */
class ERD402SettingRadarModeActivity : ERD402SettingBaseActivity() {
    private lateinit var deviceParam: DeviceParamTIRadar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_radar_mode)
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
        findViewById<SettingView>(R.id.radar_mode_highway_layout).setOnClickListener {
            setParam(0)
        }
        findViewById<SettingView>(R.id.radar_mode_city1_layout).setOnClickListener {
            setParam(1)
        }
        findViewById<SettingView>(R.id.radar_mode_city2_layout).setOnClickListener {
            setParam(2)
        }
        findViewById<SettingView>(R.id.radar_mode_auto_layout).setOnClickListener {
            setParam(3)
        }
    }

    private fun updateView() {
        // The checks follow the in-memory mode: mode 2, for example, checks only the city2 row,
        // and a value outside 0 to 3 checks none.
        findViewById<SettingView>(R.id.radar_mode_highway_layout).setCheck(deviceParam.mode == 0)
        findViewById<SettingView>(R.id.radar_mode_city1_layout).setCheck(deviceParam.mode == 1)
        findViewById<SettingView>(R.id.radar_mode_city2_layout).setCheck(deviceParam.mode == 2)
        findViewById<SettingView>(R.id.radar_mode_auto_layout).setCheck(deviceParam.mode == 3)
    }

    private fun getParam() {
        // When getDeviceParam returns null, the field and the checks stay as they were.
        DeviceParamTIRadar.getDeviceParam()?.let {
            deviceParam = it
            updateView()
        }
    }

    private fun setParam(param: Int) {
        if (!::deviceParam.isInitialized) return
        deviceParam.mode = param
        deviceParam.setDeviceParam()
        updateView()
    }
}
