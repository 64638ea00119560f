/*
 * Downloads objects from the address in domainUrl into a temp folder on external storage. getJson
 * reads a small object back as a string, and downloadFile saves a file with progress callbacks,
 * then hands it on for renaming. Both first call getSaveDir, which wipes and recreates the folder,
 * so only one download's files exist there at a time. Errors are printed and swallowed: getJson
 * then returns null and downloadFile does nothing more.
 */
package com.aldavio.utils.utils

import android.content.Context
import android.os.Environment

import com.aldavio.utils.MinovexIpcUtil
import com.aldavio.utils.OnlineUpdate

import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * 从domainUrl下载文件
 */
object RoadgidCloudUtils {

    /**
     * The cloud's address, the one setting of it: the system property cloud.url, if set, replaces it.
     */
    var domainUrl: String = System.getProperty("cloud.url", "https://cloud.example/wp-content/uploads/x8/pluscam/")
        private set


    @JvmStatic
    fun getJson(context: Context, objectName: String): String? {
        val filePath = getSaveDir()
        try {
            val url = URL(domainUrl + objectName)
            val conn = url.openConnection()
            val inputStream = conn.getInputStream()
            val tempFile = filePath + "temp.tmp"
            val byteArray = ByteArray(10 * 1024)
            var start = 0
            inputStream.use { FileOutputStream(tempFile).use { fos ->
            while ((inputStream.read(byteArray)).apply { start = this } != -1) {
                fos.write(byteArray, 0, start)
            }
            } }
            // The finished temp file is read back in one buffer and turned into a string by
            // MinovexIpcUtil.getStringFromBytes; any failure reaches the catch and yields null.
            val fi = FileInputStream(tempFile)
            val buffer = ByteArray(fi.available())
            fi.read(buffer);
            fi.close()
            return MinovexIpcUtil.getStringFromBytes(buffer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    @JvmStatic
    fun downloadFile(context: Context, customID: Int, deviceType: Int, objectName: String, name: String?, callback: OnlineUpdate.OnDownloadCallback) {
        val filePath = getSaveDir()
        val urls = domainUrl + objectName
        // Expected size from a separate request made before the download itself; -1 when it is
        // unknown.
        val length = getLength(urls)
        var counts = 0
        try {
            val url = URL(urls)

            val conn = url.openConnection()
            val inputStream = conn.getInputStream()
            val fileName = filePath + "temp"
            val byteArray = ByteArray(10 * 1024)
            var start = 0
            inputStream.use { FileOutputStream(fileName).use { fos ->
            while ((inputStream.read(byteArray)).apply { start = this } != -1) {
                fos.write(byteArray, 0, start)
                counts += start
                callback?.onDownload(length, counts)
            }
            } }

            // 只有下载完整时才重命名临时文件
            if (length < 0 || counts == length) {
                OnlineUpdate.getInstance().reNameFile(context, customID, filePath + "temp", deviceType, name)

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    @JvmStatic
    private fun getSaveDir(): String {
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val pathFile = externalStorageDirectory.path + "/temp/"
        // Deleting first clears files from an earlier download, so temp and temp.tmp start out
        // empty.
        FileUtils.delete(pathFile)
        FileUtils.mkdirs(pathFile)
        return pathFile
    }

    private fun getLength(urlStr: String): Int {
        var conn: HttpURLConnection? = null
        var length = -1
        try {
            conn = URL(urlStr).openConnection() as HttpURLConnection
            // Asks for an uncompressed response so the reported content length matches the bytes
            // downloadFile later counts.
            conn.setRequestProperty("Accept-Encoding", "identity")
            conn.setRequestMethod("GET")
            conn.setConnectTimeout(3000)

            val state = conn.responseCode
            // Any status other than 200, or an exception, leaves length at -1, which downloadFile
            // treats as an unknown size.
            if (state == 200) {
                length = conn.getContentLength()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                conn?.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return length
    }

}
