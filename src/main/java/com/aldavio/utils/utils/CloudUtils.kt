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

    @JvmStatic
    fun downloadFile(context: Context, customID: Int, deviceType: Int, objectName: String, name: String?, callback: OnlineUpdate.OnDownloadCallback) {
        RoadgidCloudUtils.downloadFile(context, customID, deviceType, objectName, name, callback)
    }
}
