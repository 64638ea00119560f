/*
 * Shows the radar settings and lets the user change them. Each time the screen resumes, getParam
 * reads a DeviceParamTIRadar, and updateView copies its switch, mode, three speed limits, four
 * band flags and mute flag onto the rows. The switch rows flip one field on that object, call
 * setDeviceParam and redraw. The mode and limit rows open other screens instead, and the reload in
 * onResume refreshes this screen when the user comes back. While the main switch is off, every row
 * except the switch itself is hidden.
 */
package com.aldavio.activity.erd402activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIRadar
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

/**
 * @description：ERD402雷达设置
 */
class ERD402SettingRadarActivity : ERD402SettingBaseActivity() {

    /**
     * Set only by getParam when the device returns parameters. Every toggle handler reads it, so
     * a toggle does nothing until one successful load.
     */
    private lateinit var deviceParam: DeviceParamTIRadar

    /**
     * Builds the rows and their listeners once. The data is loaded later, in onResume, so the rows
     * show whatever the layout sets until a load succeeds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_erd402_setting_radar)

        initView()
    }

    override fun onResume() {
        super.onResume()

        // Reloading here rather than in onCreate means that values changed on the mode or limit
        // screens appear as soon as those screens finish and this one resumes.
        getParam()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // The switch, band and mute rows use the row's switch listener. The mode and limit rows
        // below use a plain click listener because they open another screen.
        findViewById<SettingView>(R.id.radar_switch_layout).setOnSwitchClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setParamRadar()
            }
        })

        findViewById<SettingView>(R.id.radar_mode_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@ERD402SettingRadarActivity, ERD402SettingRadarModeActivity::class.java)
                startActivity(intent)
            }
        })

        // The three limit rows open the same limit screen. The "limit" extra (highway, city1 or
        // city2) tells that screen which field to edit and which title to show.
        findViewById<SettingView>(R.id.radar_highway_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@ERD402SettingRadarActivity, ERD402SettingRadarLimitActivity::class.java)
                intent.putExtra("limit", "highway")
                startActivity(intent)
            }
        })

        findViewById<SettingView>(R.id.radar_city1_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@ERD402SettingRadarActivity, ERD402SettingRadarLimitActivity::class.java)
                intent.putExtra("limit", "city1")
                startActivity(intent)
            }
        })

        findViewById<SettingView>(R.id.radar_city2_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@ERD402SettingRadarActivity, ERD402SettingRadarLimitActivity::class.java)
                intent.putExtra("limit", "city2")
                startActivity(intent)
            }
        })

        findViewById<SettingView>(R.id.radar_xband_layout).setOnSwitchClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setParamXBand()
            }
        })

        findViewById<SettingView>(R.id.radar_kband_layout).setOnSwitchClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setParamKBand()
            }
        })

        findViewById<SettingView>(R.id.radar_laband_layout).setOnSwitchClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setParamLaBand()
            }
        })

        findViewById<SettingView>(R.id.radar_ctband_layout).setOnSwitchClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setParamCtBand()
            }
        })

        findViewById<SettingView>(R.id.radar_mute_layout).setOnSwitchClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setParamMute()
            }
        })
    }

    /**
     * 获取参数
     */
    private fun getParam() {
        // A null result leaves deviceParam and the rows as they were, so a failed load keeps the
        // last values on screen.
        val param = DeviceParamTIRadar.getDeviceParam()

        if(null != param) {
            deviceParam = param
            updateView()
        }
    }

    /**
     * 更新视图
     */
    private fun updateView() {
        // Redraws only from deviceParam, so it must run after getParam has set it. The switch row
        // is never hidden, so the user can always turn the radar back on.
        findViewById<SettingView>(R.id.radar_switch_layout).setCheck(deviceParam.swtch)

        // The same swtch test drives the visibility of all nine dependent rows. With swtch false,
        // the mode, limit, band and mute rows are GONE and take no space.
        findViewById<SettingView>(R.id.radar_mode_layout).setVisibility(if(deviceParam.swtch) View.VISIBLE else View.GONE)
        findViewById<SettingView>(R.id.radar_mode_layout).setText(getModeText(deviceParam.mode))
        findViewById<SettingView>(R.id.radar_highway_layout).setVisibility(if(deviceParam.swtch) View.VISIBLE else View.GONE)
        // Limits are stored in steps of 10 km/h, so getLimitText turns a stored 8 into "80 km/h".
        findViewById<SettingView>(R.id.radar_highway_layout).setText(getLimitText(deviceParam.highwayLimit))
        findViewById<SettingView>(R.id.radar_city1_layout).setVisibility(if(deviceParam.swtch) View.VISIBLE else View.GONE)
        findViewById<SettingView>(R.id.radar_city1_layout).setText(getLimitText(deviceParam.city1Limit))
        findViewById<SettingView>(R.id.radar_city2_layout).setVisibility(if(deviceParam.swtch) View.VISIBLE else View.GONE)
        findViewById<SettingView>(R.id.radar_city2_layout).setText(getLimitText(deviceParam.city2Limit))
        findViewById<SettingView>(R.id.radar_xband_layout).setVisibility(if(deviceParam.swtch) View.VISIBLE else View.GONE)
        findViewById<SettingView>(R.id.radar_xband_layout).setCheck(deviceParam.xband)
        findViewById<SettingView>(R.id.radar_kband_layout).setVisibility(if(deviceParam.swtch) View.VISIBLE else View.GONE)
        findViewById<SettingView>(R.id.radar_kband_layout).setCheck(deviceParam.kband)
        findViewById<SettingView>(R.id.radar_laband_layout).setVisibility(if(deviceParam.swtch) View.VISIBLE else View.GONE)
        findViewById<SettingView>(R.id.radar_laband_layout).setCheck(deviceParam.laband)
        findViewById<SettingView>(R.id.radar_ctband_layout).setVisibility(if(deviceParam.swtch) View.VISIBLE else View.GONE)
        findViewById<SettingView>(R.id.radar_ctband_layout).setCheck(deviceParam.ctband)
        findViewById<SettingView>(R.id.radar_mute_layout).setVisibility(if(deviceParam.swtch) View.VISIBLE else View.GONE)
        findViewById<SettingView>(R.id.radar_mute_layout).setCheck(deviceParam.autoMute)
    }

    /**
     * 设置参数
     */
    private fun setParamRadar() {
        // Flips the flag on the shared object, passes the whole object to setDeviceParam, then
        // redraws. Turning the switch off here hides all the other rows at once.
        if (!::deviceParam.isInitialized) return
        deviceParam.swtch = !deviceParam.swtch
        deviceParam.setDeviceParam()
        updateView()
    }

    /**
     * The band and mute handlers follow the same order of guard, flip, store and redraw. Each
     * changes exactly one field, and updateView runs after setDeviceParam so the row shows the
     * flipped value.
     */
    private fun setParamXBand() {
        if (!::deviceParam.isInitialized) return
        deviceParam.xband = !deviceParam.xband
        deviceParam.setDeviceParam()
        updateView()
    }

    private fun setParamKBand() {
        if (!::deviceParam.isInitialized) return
        deviceParam.kband = !deviceParam.kband
        deviceParam.setDeviceParam()
        updateView()
    }

    private fun setParamLaBand() {
        if (!::deviceParam.isInitialized) return
        deviceParam.laband = !deviceParam.laband
        deviceParam.setDeviceParam()
        updateView()
    }

    private fun setParamCtBand() {
        if (!::deviceParam.isInitialized) return
        deviceParam.ctband = !deviceParam.ctband
        deviceParam.setDeviceParam()
        updateView()
    }

    private fun setParamMute() {
        if (!::deviceParam.isInitialized) return
        deviceParam.autoMute = !deviceParam.autoMute
        deviceParam.setDeviceParam()
        updateView()
    }

    /**
     * 获取模式文本
     * @param mode 模式
     */
    private fun getModeText(mode: Int): String {
        // Mode codes 1, 2 and 3 map to the city1, city2 and auto labels. A 0 or any other value
        // falls through to the highway label, so an unexpected code still shows text.
        return when (mode) {
            1 -> getString(R.string.city1_mode)
            2 -> getString(R.string.city2_mode)
            3 -> getString(R.string.auto)
            else -> getString(R.string.highway_mode)
        }
    }

    /**
     * 获取限速文本
     * @param limit 限速
     */
    private fun getLimitText(limit: Int): String {
        // Multiplies the stored step by 10 with no range check. For example, 12 becomes "120 km/h"
        // and 0 becomes "0 km/h".
        return (limit * 10).toString() + " km/h"
    }
}
