package com.aldavio.utils.utils

import android.content.Context
import com.aldavio.utils.OnlineUpdate
import java.util.Locale

/**
 * The update cloud for devices: the same server as RoadgidCloudUtils (its domainUrl is the one
 * setting of the cloud's address), with each customer's files under Device/<customID>/.
 */
object CloudUtils {

    /**
     * The versions JSON of one customID, {name: {"version": ..., "file": ...}} as MainActivity
     * reads it, or null when the cloud has none or cannot be reached.
     */
    @JvmStatic
    fun getDeviceVersion(context: Context, customID: Int): String? {
        return RoadgidCloudUtils.getJson(context, String.format(Locale.US, "Device/%d/version.json", customID))
    }

    /**
     * True when version a is older than b. Runs of digits compare as numbers, so "1.9" is older
     * than "1.10"; the rest (dots, a leading V) compares as text.
     */
    @JvmStatic
    fun isOlderVersion(a: String, b: String): Boolean {
        val pa = Regex("\\d+|\\D+").findAll(a).map { it.value }.toList()
        val pb = Regex("\\d+|\\D+").findAll(b).map { it.value }.toList()
        for (i in 0 until minOf(pa.size, pb.size)) {
            val c = if (pa[i][0].isDigit() && pb[i][0].isDigit()) pa[i].toBigInteger().compareTo(pb[i].toBigInteger()) else pa[i].compareTo(pb[i])
            if (c != 0) return c < 0
        }
        return pa.size < pb.size
    }

    @JvmStatic
    fun downloadFile(context: Context, customID: Int, deviceType: Int, objectName: String, name: String?, callback: OnlineUpdate.OnDownloadCallback) {
        RoadgidCloudUtils.downloadFile(context, customID, deviceType, objectName, name, callback)
    }
}
