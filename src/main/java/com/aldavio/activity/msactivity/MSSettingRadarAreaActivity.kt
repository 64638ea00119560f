/*
 * Radar distance-limit screen. In code it builds one radio row for Auto plus one row per 100 m
 * step from 400 m to 1000 m, and checks the row that matches the device value. The parameter is
 * reread on every resume. A row click writes its distance, sends it and refreshes the checks from
 * the local value.
 */
package com.aldavio.activity.msactivity

import android.os.Bundle
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.belvilor.app.R
import com.aldavio.activity.erd402activity.ERD402SettingBaseActivity
import com.aldavio.utils.deviceparam.DeviceParamMSValue
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

class MSSettingRadarAreaActivity : ERD402SettingBaseActivity() {
    /**
     * Key 0 is the Auto row, which updateView matches against a value of 0.
     */
    private val settingViews = HashMap<Int, SettingView>()
    /**
     * Set only if parameter 0x4032 is available. A row click before that is ignored.
     */
    private lateinit var deviceParam: DeviceParamMSValue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ms_setting_radar_area)

        initView()
    }

    override fun onResume() {
        super.onResume()
        getParam()
    }

    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener { onBackPressed() }

        val radarLimitLayout = findViewById<LinearLayout>(R.id.radar_limit_linear_layout)
        // 50 dp converted to pixels for the screen density, e.g. 150 px at 3x density.
        val itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, resources.displayMetrics).toInt()
        val context = this

        var settingView = SettingView(context)
        settingView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight)
        settingView.setTitle(getString(R.string.auto))
        settingView.setType("radio")
        settingView.setOnClickListener { setParam(0) }
        radarLimitLayout.addView(settingView)
        settingViews[0] = settingView

        // Keys are distances in hundreds of metres (400 m .. 1000 m)
        for (index in 4..10) {
            settingView = SettingView(context)
            settingView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight)
            settingView.setTitle("${index * 100} m")
            settingView.setType("radio")
            // index is a new val on each pass, so each listener keeps its own distance; the row
            // built at index 7 sends 700.
            settingView.setOnClickListener { setParam(index * 100) }
            radarLimitLayout.addView(settingView)
            settingViews[index] = settingView
        }
    }

    private fun updateView() {
        settingViews.keys.forEach {
            // Each key times 100 is compared with the value, so 0 checks Auto and 700 checks the
            // 700 m row. A value that matches no key leaves every row unchecked.
            settingViews[it]!!.setCheck(deviceParam.value == it * 100)
        }
    }

    private fun getParam() {
        DeviceParamMSValue.getDeviceParam(0x4032)?.let {
            deviceParam = it
            updateView()
        }
    }

    private fun setParam(value: Int) {
        if (!::deviceParam.isInitialized) return
        deviceParam.value = value
        deviceParam.setDeviceParam()
        updateView()
    }
}
