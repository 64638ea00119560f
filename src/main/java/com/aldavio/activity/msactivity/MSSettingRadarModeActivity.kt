/*
 * Radar mode screen with five radio rows from the layout, each bound to a fixed mode code. The
 * code is reread on every resume to set the checks. A click stores the code in the parameter,
 * sends it and rechecks the rows from the stored value without reading it again.
 */
package com.aldavio.activity.msactivity

import android.os.Bundle
import com.belvilor.app.R
import com.aldavio.activity.erd402activity.ERD402SettingBaseActivity
import com.aldavio.utils.deviceparam.DeviceParamMSValue
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

class MSSettingRadarModeActivity : ERD402SettingBaseActivity() {
    /**
     * Set only if parameter 0x4001 is available. A row click before that is ignored.
     */
    private lateinit var deviceParam: DeviceParamMSValue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ms_setting_radar_mode)

        initView()
    }

    override fun onResume() {
        super.onResume()
        getParam()
    }

    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener { onBackPressed() }

        // The codes are not contiguous. 2 has no row, so a device value of 2 or above 6 leaves all
        // five rows unchecked.
        findViewById<SettingView>(R.id.radar_mode_highway_layout).setOnClickListener { setParam(1) }
        findViewById<SettingView>(R.id.radar_mode_city1_layout).setOnClickListener { setParam(3) }
        findViewById<SettingView>(R.id.radar_mode_city2_layout).setOnClickListener { setParam(4) }
        findViewById<SettingView>(R.id.radar_mode_auto_layout).setOnClickListener { setParam(5) }
        findViewById<SettingView>(R.id.radar_mode_signature_layout).setOnClickListener { setParam(6) }
    }

    private fun updateView() {
        findViewById<SettingView>(R.id.radar_mode_highway_layout).setCheck(deviceParam.value == 1)
        findViewById<SettingView>(R.id.radar_mode_city1_layout).setCheck(deviceParam.value == 3)
        findViewById<SettingView>(R.id.radar_mode_city2_layout).setCheck(deviceParam.value == 4)
        findViewById<SettingView>(R.id.radar_mode_auto_layout).setCheck(deviceParam.value == 5)
        findViewById<SettingView>(R.id.radar_mode_signature_layout).setCheck(deviceParam.value == 6)
    }

    private fun getParam() {
        DeviceParamMSValue.getDeviceParam(0x4001)?.let {
            deviceParam = it
            updateView()
        }
    }

    private fun setParam(value: Int) {
        if (!::deviceParam.isInitialized) return
        // Clicking the row that is already checked still sends its value again; nothing compares
        // it with the current one.
        deviceParam.value = value
        deviceParam.setDeviceParam()
        updateView()
    }
}
