package com.aldavio.utils.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import org.json.JSONObject

/**
 * The app's own update: the cloud (RoadgidCloudUtils.domainUrl) keeps App/version.json,
 * {"versionCode": <int>, "file": <the new app, a full URL or a path on the cloud>}.
 */
object AppUpdateUtils {

    private var appUrl: String? = null

    /**
     * Runs on a worker thread. True when the cloud has a higher versionCode than this app; the
     * file of that version is kept for updateApp.
     */
    @JvmStatic
    fun checkAppUpdate(context: Context): Boolean {
        val json = RoadgidCloudUtils.getJson(context, "App/version.json") ?: return false
        try {
            val obj = JSONObject(json)
            val current = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            if (obj.getInt("versionCode") <= current) {
                return false
            }
            val file = obj.getString("file")
            appUrl = if (file.startsWith("http")) file else RoadgidCloudUtils.domainUrl + file
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Opens the new app's file found by checkAppUpdate, so the phone downloads and installs it.
     */
    @JvmStatic
    fun updateApp(context: Context) {
        val url = appUrl ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
