/*
 * Shows four on/off switches for the watermark items (date and time, coordinates, speed, logo),
 * each bound to a boolean field of a DeviceParamTIStamp. Each resume reloads the object and sets
 * every switch from its field. A switch tap flips its field, calls setDeviceParam and redraws all
 * four. The handlers work on the one lateinit field and do nothing until a load has returned
 * non-null.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle
import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIStamp
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

/**
 * ERD402水印设置
 */
class ERD402SettingStampActivity : ERD402SettingBaseActivity() {
    private lateinit var deviceParam: DeviceParamTIStamp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_stamp)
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
        // The handlers do not read the switch's state; they invert the stored flag, so the field
        // decides what the switch shows after the redraw.
        findViewById<SettingView>(R.id.date_time_layout).setOnSwitchClickListener {
            setParamDateTime()
        }
        findViewById<SettingView>(R.id.coordinates_layout).setOnSwitchClickListener {
            setParamCoordinate()
        }
        findViewById<SettingView>(R.id.speed_layout).setOnSwitchClickListener {
            setParamDateSpeed()
        }
        findViewById<SettingView>(R.id.logo_layout).setOnSwitchClickListener {
            setParamDateLogo()
        }
    }

    private fun getParam() {
        DeviceParamTIStamp.getDeviceParam()?.let {
            deviceParam = it
            updateView()
        }
    }

    private fun updateView() {
        findViewById<SettingView>(R.id.date_time_layout).setCheck(deviceParam.dateTime)
        findViewById<SettingView>(R.id.coordinates_layout).setCheck(deviceParam.coordinates)
        findViewById<SettingView>(R.id.speed_layout).setCheck(deviceParam.speed)
        findViewById<SettingView>(R.id.logo_layout).setCheck(deviceParam.logo)
    }

    private fun setParamDateTime() {
        if (!::deviceParam.isInitialized) return
        // A true dateTime becomes false here; the other three flags keep their values.
        deviceParam.dateTime = !deviceParam.dateTime
        deviceParam.setDeviceParam()
        updateView()
    }

    private fun setParamCoordinate() {
        if (!::deviceParam.isInitialized) return
        deviceParam.coordinates = !deviceParam.coordinates
        deviceParam.setDeviceParam()
        updateView()
    }

    /**
     * Flips only the speed flag.
     */
    private fun setParamDateSpeed() {
        if (!::deviceParam.isInitialized) return
        deviceParam.speed = !deviceParam.speed
        deviceParam.setDeviceParam()
        updateView()
    }

    private fun setParamDateLogo() {
        if (!::deviceParam.isInitialized) return
        deviceParam.logo = !deviceParam.logo
        deviceParam.setDeviceParam()
        updateView()
    }
}
