/*
 * Builds a Uri for a file path: a plain file Uri below API 24, otherwise a content Uri from the
 * FileProvider registered under the given authority.
 */
package com.aldavio.utils.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider

import java.io.File

object UriUtils {
    @JvmStatic
    fun getUri(context: Context, path: String): Uri {
        return if (Build.VERSION.SDK_INT < 24) {
            Uri.fromFile(File(path))
        } else {
            FileProvider.getUriForFile(context, "com.belvilor.app.fileprovider", File(path))
        }
    }

}
