/*
 * Describes one device model to the shared Device base. It recognises the model's SSID and returns
 * fixed defaults for the title, list image, port and the settings and remote-media screens.
 * DeviceFactory builds it for type 304, and getDeviceType picks 304 when this SSID check passes
 * and no earlier entry in AppConfig.deviceTypes matched.
 */
package com.aldavio.devicefactory

import com.belvilor.app.R
import com.aldavio.activity.c60nactivity.C60NSettingsActivity
import com.aldavio.activity.c60nactivity.ESRDeviceRemoteMediaActivity
import com.aldavio.utils.utils.DeviceOrder
import java.util.regex.Matcher
import java.util.regex.Pattern

class DeviceESR307:Device() {
    /**
     * Because matches() needs the whole SSID, the SSID must be the prefix plus exactly 12 letters,
     * digits or underscores; the prefix plus 11 such characters is rejected.
     */
    private val regex = "^(P520_)\\w{12}$"


    override fun hasIncludeDeviceType(ssid: String): Boolean {
        val p: Pattern = Pattern.compile(regex)
        val m: Matcher = p.matcher(ssid)
        return m.matches()

    }
    override fun getDeviceDefaultOrder(): DeviceOrder {
        return DeviceOrder.ESR307
    }
    override fun getDefaultSettingActivityClass(): Class<*>? {
        return C60NSettingsActivity::class.java
    }


    override fun getDefaultRemoteMediaActivityClass(): Class<*>? {
        return ESRDeviceRemoteMediaActivity::class.java
    }
    override fun getDefaultDeviceTitle(customID:Int): String {
        return "ESR 307"
    }

    override fun getDefaultIP(): String {
        return "192.168.1.254"
    }

    override fun getDefaultListImage(): Int {
        return R.drawable.device_item_esr307
    }

    override fun getDefaultPort(): Short {
        return 80.toShort()
    }

    override fun hasCloseCycleRecord(): Boolean {
        return true
    }

    override fun hasSetting(): Boolean {
        return true
    }

    override fun hasRemoteMedia(): Boolean {
        return true
    }
    override fun hasReplayWithCycleRecordSetting(): Boolean {
        return true
    }

    override fun hasCycleRecordTime(): Boolean {
        return false
    }
    override fun getRemoteMediaMallocMemorySpace(): Int {
        // Evaluates to 12,582,912.
        return 12*1024*1024
    }
}
