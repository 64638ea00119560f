/*
 * ERD 403 profile with the same address, port, screens and most flags as DeviceERD402. It has its
 * own order, title and image, and leaves the record resolution and RTSP settings off.
 */
package com.aldavio.devicefactory

import com.belvilor.app.R
import com.aldavio.activity.erd402activity.ERD402RemoteMediaSelectActivity
import com.aldavio.activity.erd402activity.ERD402SettingActivity
import com.aldavio.utils.utils.DeviceOrder
import java.util.regex.Pattern

class DeviceERD403 : Device(){
    /**
     * Needs seven characters after Combo_ ending in 3, e.g. "Combo_ABCDEF3". DeviceERD402 accepts
     * six characters, or seven ending in 2, so the two patterns never share an SSID.
     */
    private val regex ="^(Combo_)\\w{6}3$"
    override fun hasIncludeDeviceType(ssid: String): Boolean {
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(ssid)
        return matcher.matches()
    }
    override fun getDeviceDefaultOrder() = DeviceOrder.ERD403
    override fun getDefaultRemoteMediaActivityClass() = ERD402RemoteMediaSelectActivity::class.java
    override fun getDefaultSettingActivityClass() = ERD402SettingActivity::class.java

    override fun getDefaultDeviceTitle(customID: Int) = "ERD 403"

    override fun getDefaultIP() ="192.168.166.1"
    override fun getDefaultListImage() = R.drawable.device_item_erd403
    override fun getDefaultPort() =8081.toShort()

    override fun hasAlarmRecord() = true
    override fun hasCustomID() = true
    override fun hasCycleRecordTime() = false
    override fun hasGpsInfoState() =true
    /**
     * Both this and hasRtspSetting are false, the base default, where DeviceERD402 returns true.
     */
    override fun hasRecordResolutionSetting() = false
    override fun hasRemoteImageFile() = false
    override fun hasRemoteMedia() = true
    override fun hasRtspSetting() = false
    override fun hasSetting() = true
    override fun hasVersionPrompt() = true

    override fun shouldGetLiveStreamFromDevice() = true
}
