/*
 * Wraps one media record from a JSON object, reading every field eagerly, so a missing required
 * key throws JSONException during construction. It turns frame count and frame rate into a mm:ss
 * duration. It also builds a local save path from the current SSID, start time, media type and the
 * name without its extension, and isDownload checks that path on disk.
 */
package com.aldavio.bean

import com.aldavio.utils.LocalFileManager
import com.aldavio.utils.utils.FileUtils
import com.aldavio.utils.utils.NetworkUtils
import org.json.JSONObject
import java.util.Locale

class ERD402VideoMedia(obj: JSONObject) {
    val name = obj.getString("name")!!
    val path = obj.getString("path")!!
    val url = obj.getString("url")!!
    val mediaType = obj.getInt("mediaType")
    val mediaTotalSize = obj.getInt("mediaTotalSize")
    val resolution = obj.getString("resolution")!!
    val thumburi =
        if (obj.has("thumburi")) obj.getString("thumburi") else null
    val mediaStartTime = obj.getString("mediaStartTime")!!
    private val mediaCount = obj.getInt("mediaCount")
    private val mediaFPS = obj.getInt("mediaFPS")
    val mediaTime = getMediaTime(mediaCount.toDouble(),mediaFPS.toDouble())

    val savePath  = LocalFileManager.getInstance().getMediaDownLoadPath(
        NetworkUtils.getCurrentSSID(),
        MediaInfoDateTime(mediaStartTime),
        mediaType,
        name.substringBeforeLast(".")
    )!!

    var isSeleted =false

    fun isDownload():Boolean{
        return FileUtils.exists(savePath)
    }
    /**
     * Round to the nearest integer
     * Convert to minutes and seconds
     */
    private fun getMediaTime(count: Double, fps: Double): String {
        // Rounds to whole seconds, e.g. 4500 frames at 30 fps gives 150 seconds, which formats as
        // "02:30".
        val chaoshi = (Math.round(count / fps)).toInt()
        val fen = chaoshi / 60
        val miao = chaoshi % 60
        return String.format(Locale.getDefault(), "%02d:%02d", fen, miao)
    }
}
