/*
 * Downloads a file over HttpURLConnection on an AsyncTask into the external Download folder. It
 * streams into a .tmp sibling, which is renamed to the final .apk only after the body has been
 * fully read. progressBlock and doneBlock run from onProgressUpdate and onPostExecute, which
 * AsyncTask calls on the main thread.
 */
package com.brireto.yiting.market.util

import android.os.AsyncTask
import android.os.Environment
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * 安装包下载目录（外部存储的 Download 目录），以 / 结尾
 */
fun createParentPath(): String {
    val dir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
    dir.mkdirs()
    return "${dir.absolutePath}/"
}

object DownloadUtils {

    /**
     * 下载安装包：execute(url, packName)，先写入临时文件，完成后改名为 packName.apk；
     * 过程中报告进度（0-100），完成后给出文件路径，失败时不回调完成
     */
    @Suppress("DEPRECATION")
    class DownloadAPK(
        private val progressBlock: (Int) -> Unit,
        private val doneBlock: (String) -> Unit
    ) : AsyncTask<String, Int, String?>() {

        override fun doInBackground(vararg params: String): String? {
            // For package name a.b, the targets are <Download>/a.b.apk and <Download>/a.b.apk.tmp.
            val file = "${createParentPath()}${params[1]}.apk"
            val tmpFile = "$file.tmp"
            var connection: HttpURLConnection? = null
            return try {
                connection = URL(params[0]).openConnection() as HttpURLConnection
                val total = connection.contentLength
                connection.inputStream.use { input ->
                    File(tmpFile).outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var read = 0L
                        var len = input.read(buffer)
                        while (len != -1) {
                            output.write(buffer, 0, len)
                            read += len
                            // The percent uses Long arithmetic, so large files do not overflow.
                            // For example, 4,096 of 16,384 bytes reports 25, and an unknown length
                            // of -1 reports nothing.
                            if (total > 0) publishProgress((read * 100 / total).toInt())
                            len = input.read(buffer)
                        }
                    }
                }
                FileUtils.renameFile(tmpFile, file)
                // Success is judged by the final file existing after the rename, so a rename that
                // leaves no file there yields null.
                if (File(file).exists()) file else null
            } catch (e: Exception) {
                loge("download failed: $e")
                File(tmpFile).delete()
                null
            } finally {
                connection?.disconnect()
            }
        }

        override fun onProgressUpdate(vararg values: Int?) {
            values.firstOrNull()?.let(progressBlock)
        }

        override fun onPostExecute(result: String?) {
            result?.let(doneBlock)
        }
    }
}
