/*
 * Lets the user pick one of seven automatic backlight options, stored in autoBackLight as an index
 * from 0 to 6 that matches the close, 10, 15, 30, 60, 180 and 300 rows in order. On each resume,
 * the base class refreshes the device connection first, then getParam reads the current value and
 * updateView checks the matching row. Tapping a row writes its index, sends it with setDeviceParam
 * and redraws the checks.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle
import android.view.View

import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIAutoBackLight
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

class ERD402SettingAutoBackLightActivity : ERD402SettingBaseActivity() {
    /**
     * Holds the last value read from the device; it is lateinit, so any access before the first
     * successful read must be guarded.
     */
    private lateinit var deviceParam: DeviceParamTIAutoBackLight
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_auto_back_light)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // super.onResume runs first, so the device handle is refreshed before reading. Its early
        // return on a lost connection only leaves the base method, so this read still runs.
        getParam()
    }

    private fun initView() {
        val titleView = findViewById<TitleView>(R.id.title_layout)
        titleView.setBackListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        // Each row passes its position in the list as the index, so the order of these handlers
        // must match the checks in updateView.
        val autoBackLightCloseLayout: SettingView =
            findViewById(R.id.auto_back_light_close_layout)
        autoBackLightCloseLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setParam(0)
            }
        })
        val autoBackLight10Layout: SettingView =
            findViewById(R.id.auto_back_light_10_layout)
        autoBackLight10Layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setParam(1)
            }
        })
        val autoBackLight15Layout: SettingView =
            findViewById(R.id.auto_back_light_15_layout)
        autoBackLight15Layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setParam(2)
            }
        })
        val autoBackLight30Layout: SettingView =
            findViewById(R.id.auto_back_light_30_layout)
        autoBackLight30Layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setParam(3)
            }
        })
        val autoBackLight60Layout: SettingView =
            findViewById(R.id.auto_back_light_60_layout)
        autoBackLight60Layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setParam(4)
            }
        })
        val autoBackLight180Layout: SettingView =
            findViewById(R.id.auto_back_light_180_layout)
        autoBackLight180Layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setParam(5)
            }
        })
        val autoBackLight300Layout: SettingView =
            findViewById(R.id.auto_back_light_300_layout)
        autoBackLight300Layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setParam(6)
            }
        })
    }

    /**
     * deviceParam is assigned only here. A null read leaves it unset and all options unchecked, so
     * setParam does nothing until at least one earlier non-null read.
     */
    private fun getParam() {
        var bl = DeviceParamTIAutoBackLight.getDeviceParam()
        if (bl != null) {
            deviceParam = bl
            updateView()
        }
    }

    private fun updateView() {
        // Exactly one row is checked when autoBackLight is between 0 and 6, and any other value
        // leaves every row unchecked. For example, a value of 4 checks only the 60 row.
        val autoBackLightCloseLayout = findViewById<SettingView>(R.id.auto_back_light_close_layout)
        autoBackLightCloseLayout.setCheck(deviceParam.autoBackLight == 0)

        val autoBackLight10Layout = findViewById<SettingView>(R.id.auto_back_light_10_layout)
        autoBackLight10Layout.setCheck(deviceParam.autoBackLight == 1)
        val autoBackLight15Layout = findViewById<SettingView>(R.id.auto_back_light_15_layout)
        autoBackLight15Layout.setCheck(deviceParam.autoBackLight == 2)
        val autoBackLight30Layout = findViewById<SettingView>(R.id.auto_back_light_30_layout)
        autoBackLight30Layout.setCheck(deviceParam.autoBackLight == 3)
        val autoBackLight60Layout = findViewById<SettingView>(R.id.auto_back_light_60_layout)
        autoBackLight60Layout.setCheck(deviceParam.autoBackLight == 4)
        val autoBackLight180Layout = findViewById<SettingView>(R.id.auto_back_light_180_layout)
        autoBackLight180Layout.setCheck(deviceParam.autoBackLight == 5)
        val autoBackLight300Layout = findViewById<SettingView>(R.id.auto_back_light_300_layout)
        autoBackLight300Layout.setCheck(deviceParam.autoBackLight == 6)
    }

    private fun setParam(value: Int) {
        if (!::deviceParam.isInitialized) return
        // The local object is changed before sending and updateView redraws from it, so the checks
        // show the new index whatever setDeviceParam does with it.
        deviceParam.autoBackLight = (value)
        deviceParam.setDeviceParam()
        updateView()
    }
}
