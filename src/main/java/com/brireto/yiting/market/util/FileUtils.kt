/*
 * Renames a file by path and skips missing sources and directories; outcomes are only reported
 * through loge, never returned or thrown.
 */
package com.brireto.yiting.market.util

import java.io.File

object FileUtils {

    fun renameFile(file: String, toFile: String) {

        val toBeRenamed = File(file)

        //Check if source file exists
        if (!toBeRenamed.exists() || toBeRenamed.isDirectory) {
            loge("File does not exist: $file")
            return
        }

        val newFile = File(toFile)

        //Rename file
        if (toBeRenamed.renameTo(newFile)) {
            loge("File has been renamed.")
        } else {
            loge("Error renmaing file")
        }
    }
}
