/*
 * Holds app-wide lists: the device type codes that DeviceFactory.getDeviceType tries in order, and
 * the function menu entries. Both getters build new collections on every access, so callers can
 * change what they get without affecting later reads.
 */
package com.aldavio.utils

import com.belvilor.app.R

object AppConfig {
    //dvr type
    @JvmStatic
    val deviceTypes: Array<Int>
        get() {
            // Order matters here, because getDeviceType returns the first type whose pattern
            // accepts the SSID.
            return arrayOf(
                500,
                302,
                303,
                304,
                701,
                700,
                100,
                400,
                301,
                5,
                3,
                101,
                800
            )
        }

    @JvmStatic
    fun judgeContainDeviceType(deviceType: Int): Boolean {
        return deviceTypes.contains(deviceType)
    }
    @JvmStatic
    val myFunctionList: ArrayList<HashMap<String, Any>>
        get() {
            // Each entry maps Name to a string resource, Image to a drawable resource, and Type to
            // a code; the codes skip 2.
            val list = ArrayList<HashMap<String, Any>>()
            HashMap<String, Any>().apply {
                put("Name", R.string.album)
                put("Image", R.drawable.album_icon)
                put("Type", 0)
                list.add(this)
            }
            HashMap<String, Any>().apply {
                put("Name", R.string.clear_cache)
                put("Image", R.drawable.clear_cache_icon)
                put("Type", 1)
                list.add(this)
            }
            HashMap<String, Any>().apply {
                put("Name", R.string.about)
                put("Image", R.drawable.about_icon)
                put("Type", 3)
                list.add(this)
            }
            HashMap<String, Any>().apply {
                put("Name", R.string.exit)
                put("Image", R.drawable.exit)
                put("Type", 4)
                list.add(this)
            }
            return list
        }
}
