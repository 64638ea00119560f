package com.aldavio.devicefactory

import com.belvilor.app.R
import com.aldavio.activity.c60nactivity.C60NSettingsActivity
import com.aldavio.activity.c60nactivity.ESRDeviceRemoteMediaActivity
import com.aldavio.utils.utils.DeviceOrder
import java.util.regex.Pattern

class DeviceC60N : Device() {

    /**
     * matches() needs the whole SSID to fit: "MIOTONE_A1B" matches and "MIOTONE_A1B2" does not; \w
     * also admits underscore.
     */
    private val regex = "^(MIOTONE_)\\w{3}$"

    override fun hasIncludeDeviceType(ssid: String): Boolean {
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(ssid)
        return matcher.matches()
    }

    override fun getDeviceDefaultOrder() = DeviceOrder.C60N
    override fun getDefaultSettingActivityClass() =C60NSettingsActivity::class.java
    override fun getDefaultRemoteMediaActivityClass() = ESRDeviceRemoteMediaActivity::class.java

    override fun getDefaultDeviceTitle(customID: Int) = "C60N"

    override fun getDefaultIP() ="192.168.1.254"
    override fun getDefaultListImage() = R.drawable.device_item_c60n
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
