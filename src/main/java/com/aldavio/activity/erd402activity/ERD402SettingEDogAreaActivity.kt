/*
 * Shows eight mutually exclusive area rows and keeps their checkmarks in step with a
 * DeviceParamTIEDog object, using indexes 0 to 7. Each onResume reads that object again through
 * getDeviceParam and redraws the rows. A tap writes the chosen index into area, calls
 * setDeviceParam and redraws from the same object.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle

import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIEDog
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

class ERD402SettingEDogAreaActivity : ERD402SettingBaseActivity() {

    /**
     * Assigned only when the device read returns non-null, so tapping an option before any
     * successful read does nothing.
     */
    private lateinit var deviceParam: DeviceParamTIEDog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_edog_area)
        initView()
    }

    override fun onResume() {
        super.onResume()
        getParam()
    }

    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener { onBackPressed() }

        // The index passed here must match the one compared in updateView for the same row. The
        // auto row is 0 and each 100 m step adds one, ending with the 1000m row at 7.
        findViewById<SettingView>(R.id.area_auto_layout).setOnClickListener { setParam(0) }
        findViewById<SettingView>(R.id.area_400m_layout).setOnClickListener { setParam(1) }
        findViewById<SettingView>(R.id.area_500m_layout).setOnClickListener { setParam(2) }
        findViewById<SettingView>(R.id.area_600m_layout).setOnClickListener { setParam(3) }
        findViewById<SettingView>(R.id.area_700m_layout).setOnClickListener { setParam(4) }
        findViewById<SettingView>(R.id.area_800m_layout).setOnClickListener { setParam(5) }
        findViewById<SettingView>(R.id.area_900m_layout).setOnClickListener { setParam(6) }
        findViewById<SettingView>(R.id.area_1000m_layout).setOnClickListener { setParam(7) }
    }

    private fun updateView() {
        // Exactly one row is checked when area is 0 to 7; any other value leaves every row
        // unchecked.
        findViewById<SettingView>(R.id.area_auto_layout).setCheck(deviceParam.area == 0)
        findViewById<SettingView>(R.id.area_400m_layout).setCheck(deviceParam.area == 1)
        findViewById<SettingView>(R.id.area_500m_layout).setCheck(deviceParam.area == 2)
        findViewById<SettingView>(R.id.area_600m_layout).setCheck(deviceParam.area == 3)
        findViewById<SettingView>(R.id.area_700m_layout).setCheck(deviceParam.area == 4)
        findViewById<SettingView>(R.id.area_800m_layout).setCheck(deviceParam.area == 5)
        findViewById<SettingView>(R.id.area_900m_layout).setCheck(deviceParam.area == 6)
        findViewById<SettingView>(R.id.area_1000m_layout).setCheck(deviceParam.area == 7)
    }

    /**
     * When the read returns null, the earlier object (if any) and the current checkmarks are kept.
     */
    private fun getParam() {
        DeviceParamTIEDog.getDeviceParam()?.let { devicep ->
            deviceParam = devicep
            updateView()
        }
    }

    private fun setParam(param: Int) {
        if (!::deviceParam.isInitialized) return
        deviceParam.area = param
        deviceParam.setDeviceParam()
        // The redraw uses the local object right after setDeviceParam, with no further
        // getDeviceParam call, so the checkmark follows the tap.
        updateView()
    }
}
