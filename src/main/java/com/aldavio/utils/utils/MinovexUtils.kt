/*
 * Collects small stateless helpers for sleeping, device identity, the time zone, screen state and
 * bitmask decoding.
 */
package com.aldavio.utils.utils

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import java.util.ArrayList
import java.util.TimeZone
import java.util.UUID
import kotlin.jvm.JvmStatic

object MinovexUtils {
    @JvmStatic
    fun msSleep(msTimeout: Long) {
        // An interrupt only prints its stack trace, so the caller carries on as if the sleep had
        // finished.
        try {
            Thread.sleep(msTimeout)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    val UUID: String
        get() {
            // Joins "35" with thirteen single digits, each being a Build string's length modulo
            // 10, to make a 15-character string.
            val m_szDevIDShort = "35" +
                    Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                    Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +
                    Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                    Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
                    Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
                    Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                    Build.USER.length % 10 //13 digits
            var m_szAndroidID = "serial"
            try {
                // Reads Build.SERIAL by reflection and keeps the literal "serial" on any failure.
                // The hash codes of the two strings then form the two halves of the UUID.
                m_szAndroidID = Build::class.java.getField("SERIAL")[null].toString()
            } catch (e: Exception) {
                // 获取失败时保留默认值
            }
            return UUID(m_szDevIDShort.hashCode().toLong(), m_szAndroidID.hashCode().toLong()).toString()
        }

    /**
     * 获取手机时区偏移
     *
     * @return 单位秒
     */
    @JvmStatic
    val timeZone: Int
        get() {
            val tz = TimeZone.getDefault()
            // rawOffset leaves out daylight saving; UTC+8 gives 28800000 ms, which is returned as
            // 28800 seconds.
            return tz.rawOffset/1000
        }

    /**
     * 使屏幕常亮
     *
     */
    @JvmStatic
    fun keepScreenOn(activity: Activity, on: Boolean) {
        if (on) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    @JvmStatic
    fun getArrayList(list: Int): ArrayList<Int> {
        var y = 0
        val arrayList = ArrayList<Int>()
        var x = list
        // Records the index of each set bit, so 11 (binary 1011) yields [0, 1, 3]. The unsigned
        // shift lets negative inputs stop after 32 steps.
        while (x != 0) {
            if (x and 1 == 1) {
                arrayList.add(y)
            }
            x = x ushr 1
            y++
        }
        return arrayList
    }
}
