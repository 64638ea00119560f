/*
 * Describes the device model that DeviceFactory builds for type 400. It recognises the model's
 * SSID and returns fixed defaults for title, list image, port, remote-media screen and function
 * buttons, with remote media on and remote image files off.
 */
package com.aldavio.devicefactory

import com.belvilor.app.R
import com.aldavio.activity.penactivity.DeviceRecordActivity
import com.aldavio.utils.utils.DeviceOrder
import java.util.regex.Matcher
import java.util.regex.Pattern

class DevicePen: Device() {
    /**
     * Because matches() needs the whole SSID, it must be the prefix plus exactly three word
     * characters; the prefix plus "AB1" matches, but the prefix plus "AB12" does not.
     */
    private val regex = "^(MyAnyCam_)\\w{3}$"
    override fun hasIncludeDeviceType(ssid: String): Boolean {
        val p: Pattern = Pattern.compile(regex)
        val m: Matcher = p.matcher(ssid)
        return m.matches()

    }

    override fun getDeviceDefaultOrder(): DeviceOrder {
        return DeviceOrder.PEN
    }
    override fun getDefaultRemoteMediaActivityClass() = DeviceRecordActivity::class.java



    override fun hasRemoteMedia(): Boolean {
        return true
    }
    override fun getDefaultDeviceTitle(customID:Int): String {
        return "P1000"
    }

    override fun getDefaultIP(): String {
        return "192.168.42.1"
    }

    override fun getDefaultListImage(): Int {
        return R.drawable.device_item_pen
    }

    override fun getDefaultPort(): Short {
        return 5200
    }

    override fun getDefaultFunctionButtonArray(): IntArray {
        return intArrayOf(1, 2)
    }

    override fun hasRemoteImageFile(): Boolean {
        return false
    }
}
