package com.aldavio.devicefactory

import com.belvilor.app.R
import com.aldavio.activity.erd402activity.ERD402RemoteMediaSelectActivity
import com.aldavio.activity.erd402activity.ERD402SettingActivity
import com.aldavio.utils.utils.DeviceOrder
import java.util.regex.Pattern

class DeviceERD402: Device() {
    /**
     * Whole-string match: "Combo_ABCDEF" and "Combo_ABCDEF2" match, while "Combo_ABCDEF3" does not
     * and fits DeviceERD403's pattern instead.
     */
    private val regex ="^(Combo_\\w{6}2?)|(Prestigio_\\w{6}2?)$"
    override fun hasIncludeDeviceType(ssid: String): Boolean {
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(ssid)
        return matcher.matches()
    }

    override fun getDeviceDefaultOrder() = DeviceOrder.ERD402
    override fun getDefaultRemoteMediaActivityClass() = ERD402RemoteMediaSelectActivity::class.java
    override fun getDefaultSettingActivityClass() = ERD402SettingActivity::class.java

    /**
     * Only custom ID 5 gives "PRS500WGPS"; 0 or any other value gives "ERD 402".
     */
    override fun getDefaultDeviceTitle(customID: Int):String{
        return if (customID ==5){
            "PRS500WGPS"
        }else{
            "ERD 402"
        }
    }

    override fun getDefaultIP() ="192.168.166.1"
    override fun getDefaultListImage() = R.drawable.device_item_erd402
    override fun getDefaultPort() = 8081.toShort()

    override fun hasAlarmRecord() =true
    override fun hasCustomID() = true
    override fun hasCycleRecordTime() = false
    override fun hasGpsInfoState() = true
    override fun hasRecordResolutionSetting() = true
    override fun hasRemoteImageFile() = false
    override fun hasRemoteMedia() = true
    override fun hasRtspSetting() =true
    override fun hasSetting() = true
    override fun hasVersionPrompt() =true

    override fun shouldGetLiveStreamFromDevice() = true
}
