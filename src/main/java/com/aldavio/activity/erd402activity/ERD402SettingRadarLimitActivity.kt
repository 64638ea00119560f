/*
 * Lets the user pick one radar speed limit from a radio list. The "limit" extra read in initView
 * decides which of highwayLimit, city1Limit or city2Limit getValue and setValue read and write.
 * initView builds 17 rows once, and onResume loads the parameters. A row click stores that row's
 * index, calls setDeviceParam and re-marks the checked row.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIRadar
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

/**
 * @description：ERD402雷达限速设置
 */
class ERD402SettingRadarLimitActivity : ERD402SettingBaseActivity() {

    private lateinit var deviceParam: DeviceParamTIRadar
    /**
     * Defaults to highway. getValue and setValue treat any unknown key as the highway limit, while
     * getTitleText returns an empty title for it.
     */
    private var limit = "highway"
    /**
     * Holds the 17 rows in order, so the row at index i stands for a stored value of i, which is i
     * * 10 km/h.
     */
    private val settingViews = ArrayList<SettingView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_erd402_setting_radar_limit)

        initView()
    }

    override fun onResume() {
        super.onResume()

        getParam()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        limit = intent.getStringExtra("limit")
        findViewById<TitleView>(R.id.title_layout).setTitle(getTitleText())
        findViewById<TitleView>(R.id.title_layout).setBackListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        val layout = findViewById<LinearLayout>(R.id.radar_limit_linear_layout)
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics).toInt()
        // Rows 0 to 16 cover 0 to 160 km/h in steps of 10 km/h.
        for(i in 0..16) {
            val settingView = SettingView(this@ERD402SettingRadarLimitActivity)
            settingView.setLayoutParams(RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
            settingView.setTitle((i * 10).toString() + " km/h")
            settingView.setType("radio")
            // Each row captures its own index, so clicking the ninth row stores 8, which the radar
            // screen shows as 80 km/h.
            val index = i
            settingView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    setParam(index)
                }
            })
            layout.addView(settingView)
            settingViews.add(settingView)
        }
    }

    /**
     * 更新视图
     */
    private fun updateView() {
        for(i in 0..16) {
            // Checks at most one row, the one whose index equals the stored value. A stored value
            // below 0 or above 16 leaves every row unchecked.
            settingViews.get(i).setCheck(getValue() == i)
        }
    }

    /**
     * 获取参数
     */
    private fun getParam() {
        val param = DeviceParamTIRadar.getDeviceParam()

        if(null != param) {
            deviceParam = param
            updateView()
        }
    }

    /**
     * 设置参数
     * @param value 值
     */
    private fun setParam(value: Int) {
        // A click before the first successful load changes nothing. After a load, the value stored
        // is the row index, not the km/h figure.
        if (!::deviceParam.isInitialized) return
        setValue(value)
        deviceParam.setDeviceParam()
        updateView()
    }

    /**
     * 获取标题文本
     */
    private fun getTitleText(): String {
        return when (limit) {
            "highway" -> getString(R.string.highway_limit)
            "city1" -> getString(R.string.city1_limit)
            "city2" -> getString(R.string.city2_limit)
            else -> ""
        }
    }

    /**
     * 获取值
     */
    private fun getValue(): Int {
        return when (limit) {
            "highway" -> deviceParam.highwayLimit
            "city1" -> deviceParam.city1Limit
            "city2" -> deviceParam.city2Limit
            else -> deviceParam.highwayLimit
        }
    }

    /**
     * 设置值
     * @param value 值
     */
    private fun setValue(value: Int) {
        when (limit) {
            "highway" -> deviceParam.highwayLimit = value
            "city1" -> deviceParam.city1Limit = value
            "city2" -> deviceParam.city2Limit = value
            else -> deviceParam.highwayLimit = value
        }
    }
}
