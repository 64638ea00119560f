package com.aldavio.devicefactory

import com.belvilor.app.R
import com.aldavio.activity.ESR302Activity.ESR302SettingsActivity
import com.aldavio.utils.utils.DeviceOrder
import java.util.regex.Pattern

class DeviceESR302 : Device() {
    /**
     * The prefix 8136s_ followed by exactly twelve word characters, with nothing before or after.
     */
    private val regex ="^(8136s_)\\w{12}$"
    override fun hasIncludeDeviceType(ssid: String): Boolean {
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(ssid)
        return matcher.matches()
    }

    override fun getDeviceDefaultOrder() = DeviceOrder.ESR302
    override fun getDefaultSettingActivityClass() = ESR302SettingsActivity::class.java

    override fun getDefaultDeviceTitle(customID: Int) = "ESR 302"

    override fun getDefaultIP() ="192.168.201.1"
    override fun getDefaultListImage() = R.drawable.device_item_302
    override fun getDefaultPort() = 80.toShort()

    override fun hasCycleRecordTime() = false
    override fun hasRemoteImageFile() = false
    override fun hasRemoteMedia() = true
    override fun hasSetting() = true

}
