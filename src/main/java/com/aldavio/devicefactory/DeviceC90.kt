/*
 * C90 profile with the same SSID pattern, address, port and title as DeviceC90PLUS. It has five
 * function buttons and turns on battery, calendar, hotspot, remote media, resolution, settings,
 * timezone and voice features.
 */
package com.aldavio.devicefactory

import com.belvilor.app.R
import com.aldavio.utils.utils.DeviceOrder
import java.util.regex.Pattern

class DeviceC90 : Device() {
    /**
     * Because \w includes underscore, "CubeCam_PE_123" fits the first alternative, while
     * "CubeCam_PE_ABCDEF" needs the third.
     */
    private val regex ="^(CubeCam_\\w{6}|WOLFCOM_\\w{6}|CubeCam_PE_\\w{6})$"
    override fun hasIncludeDeviceType(ssid: String): Boolean {
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(ssid)
        return matcher.matches()
    }

    override fun getDeviceDefaultOrder() = DeviceOrder.C90
    override fun getDefaultFunctionButtonArray() =  intArrayOf(0, 1, 2,3,4)

    override fun getDefaultDeviceTitle(customID: Int) = "C90"

    override fun getDefaultIP() ="192.168.137.1"
    override fun getDefaultListImage() = R.drawable.device_item_c90
    override fun getDefaultPort() = 6688.toShort()

    override fun hasBattery() = true
    override fun hasCalenderView() = true
    override fun hasHotspots() =true
    override fun hasRemoteMedia() = true
    override fun hasResolution() = true
    override fun hasSetting() = true
    override fun hasTimezoneView() = true
    override fun hasVoice() = true
}
