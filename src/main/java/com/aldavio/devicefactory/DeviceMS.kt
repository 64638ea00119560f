/*
 * Describes the device model that DeviceFactory builds for type 800. It accepts SSIDs with one of
 * three prefixes and returns constant answers for title, list image, port and capability flags.
 * Remote media and settings are on, with their screens named, while remote image files, cycle
 * record time, GPS state, version prompt and live stream fetching are off.
 */
package com.aldavio.devicefactory

import com.belvilor.app.R
import com.aldavio.activity.erd402activity.ERD402RemoteMediaSelectActivity
import com.aldavio.activity.msactivity.MSSettingActivity
import com.aldavio.utils.utils.DeviceOrder
import java.util.regex.Matcher
import java.util.regex.Pattern

class DeviceMS : Device() {
    /**
     * The three alternatives are joined into one pattern, and each is anchored at both ends. A
     * prefix must be followed by at least one word character and nothing else, so a prefix alone
     * or a prefix followed by a hyphen fails.
     */
    private val regex = "^Roadgid_\\w+" +
            "$|^ERD510_\\w+" +
            "$|^ERD520_\\w+$"
    override fun hasIncludeDeviceType(ssid: String): Boolean {
        val p: Pattern = Pattern.compile(regex)
        val m: Matcher = p.matcher(ssid)
        return m.matches()
    }

    override fun getDeviceDefaultOrder(): DeviceOrder {
        return DeviceOrder.MS
    }



    override fun getDefaultRemoteMediaActivityClass(): Class<*>? {
        return ERD402RemoteMediaSelectActivity::class.java
    }

    override fun hasSetting(): Boolean {
        return true
    }

    override fun hasCustomID(): Boolean {
        return true
    }

    override fun getDefaultSettingActivityClass(): Class<*>? {
        return MSSettingActivity::class.java
    }

    override fun getDefaultDeviceTitle(customID:Int): String {
        return "DEVICE"
    }

    override fun getDefaultIP(): String {
        return "192.72.1.1"
    }

    override fun hasRemoteMedia(): Boolean {
        return true
    }

    override fun getDefaultListImage(): Int {
        return R.drawable.device_item_ms
    }

    override fun getDefaultPort(): Short {
        return 80.toShort()
    }

    override fun hasRemoteImageFile(): Boolean {
        return false
    }

    override fun hasCycleRecordTime(): Boolean {
        return false
    }

    override fun hasGpsInfoState(): Boolean {
        return false
    }

    override fun hasVersionPrompt(): Boolean {
        return false
    }

    override fun shouldGetLiveStreamFromDevice(): Boolean {
        return false
    }
}
