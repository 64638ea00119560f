/*
 * Opens Android's share chooser for one image, one video, some text or several images, turning
 * file paths into Uris through UriUtils. All four methods share one timestamp and silently drop
 * any call made less than CURR milliseconds after the last accepted one, so a double tap opens
 * only one chooser.
 */
package com.aldavio.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.belvilor.app.R
import com.aldavio.utils.utils.UriUtils

object UShareClass {
    /**
     * Shared by all four methods, so sharing text right after an image is also dropped. It starts
     * at 0, so the first call always passes.
     */
    private var lastShareTime: Long = 0

    /**
     * This is a window in milliseconds: after a share accepted at t=5000, calls before t=6000
     * return, and a call at t=6000 goes through.
     */
    private const val CURR = 1000

    @JvmStatic
    fun shareSingleImage(mActivity: Activity, imagePath: String) {
        if (System.currentTimeMillis() - lastShareTime < CURR) {
            return
        } else {
            // The time is stamped before the Uri is built, so the window still applies if building
            // the Uri or starting the chooser throws.
            lastShareTime = System.currentTimeMillis()
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, UriUtils.getUri(mActivity, imagePath))
                type = "image/*"
            }
            mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.title_activity_share)))
        }
    }

    @JvmStatic
    fun shareVideo(mActivity: Activity, videoPath: String) {
        if (System.currentTimeMillis() - lastShareTime < CURR) {
            return
        } else {
            lastShareTime = System.currentTimeMillis()
            val intent = Intent().apply {
                putExtra(Intent.EXTRA_STREAM, UriUtils.getUri(mActivity, videoPath))
                type = "video/*"
                action = Intent.ACTION_SEND
            }
            mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.title_activity_share)))
        }
    }

    @JvmStatic
    fun shareText(mActivity: Activity, text: String) {
        if (System.currentTimeMillis() - lastShareTime < CURR) {
            return
        } else {
            lastShareTime = System.currentTimeMillis()
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, text)
                type = "text/plain"
            }
            mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.title_activity_share)))
        }
    }

    @JvmStatic
    fun shareMultipleImage(mActivity: Activity, paths: java.util.ArrayList<String>) {
        if (System.currentTimeMillis() - lastShareTime < CURR) {
            return
        } else {
            lastShareTime = System.currentTimeMillis()
            val uriList: java.util.ArrayList<Uri> = java.util.ArrayList()
            for (path in paths) {
                uriList.add(UriUtils.getUri(mActivity, path))
            }
            val imageIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                // One Uri per path, in the same order; an empty path list still opens the chooser.
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
                type = "image/*"
            }
            mActivity.startActivity(
                    Intent.createChooser(imageIntent, mActivity.getString(R.string.title_activity_share)))
        }
    }
}
