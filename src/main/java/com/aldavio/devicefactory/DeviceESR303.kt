package com.aldavio.devicefactory

import com.belvilor.app.R
import com.aldavio.activity.c60nactivity.C60NSettingsActivity
import com.aldavio.activity.c60nactivity.ESRDeviceRemoteMediaActivity
import com.aldavio.utils.utils.DeviceOrder
import java.util.regex.Pattern

class DeviceESR303 : Device() {
    /**
     * P551_ followed by exactly twelve word characters; SSIDs starting with P550_ fit
     * DeviceESR306's pattern instead.
     */
    private val regex ="^(P551_)\\w{12}$"
    override fun hasIncludeDeviceType(ssid: String): Boolean {
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(ssid)
        return matcher.matches()
    }

    override fun getDeviceDefaultOrder() = DeviceOrder.ESR303
    override fun getDefaultSettingActivityClass() =C60NSettingsActivity::class.java
    override fun getDefaultRemoteMediaActivityClass() = ESRDeviceRemoteMediaActivity::class.java

    override fun getDefaultDeviceTitle(customID: Int) = "ESR 303"

    override fun getDefaultIP() ="192.168.1.254"
    override fun getDefaultListImage() = R.drawable.device_item_esr303
    override fun getDefaultPort() = 80.toShort()
    /**
     * 12*1024*1024 = 12,582,912, twelve times the base value.
     */
    override fun getRemoteMediaMallocMemorySpace()= 12*1024*1024

    override fun hasCloseCycleRecord() = true
    override fun hasCycleRecordTime() = false
    override fun hasRemoteMedia() = true
    override fun hasReplayWithCycleRecordSetting() = true
    override fun hasSetting() = true
}
