/*
 * Wraps java.io.File to create, delete, check and rename paths. The results of mkdirs, delete and
 * renameTo are all discarded, so failures go unreported.
 */
package com.aldavio.utils.utils

import java.io.File
import kotlin.jvm.JvmStatic

object FileUtils {
    /**
     * 创建目录
     * @param path
     */
    @JvmStatic
    fun mkdirs(path: String) {
        val folderFile = File(path)
        if (!folderFile.exists()) {
            folderFile.mkdirs()
        }
    }

    /**
     * 删除目录、文件
     * @param path
     */
    @JvmStatic
    fun delete(path: String) {
        val file = File(path)
        when {
            file.isFile -> file.delete()
            // Children are deleted first, depth-first, because a directory can only be removed
            // once it is empty; a missing path matches neither branch and nothing happens.
            file.isDirectory -> {
                val fileList = file.list()
                fileList.forEach {
                    delete(file.path + "/" + it)
                }
                file.delete()
            }
        }
    }

    @JvmStatic
    fun exists(path: String): Boolean {
        return File(path).exists()
    }

    /**
     * 修改文件名
     * @param fileName
     * @param path
     */
    @JvmStatic
    fun renameTo(fileName: String, path: String) {
        val file = File(fileName)
        file.renameTo(File(path))
    }
}
