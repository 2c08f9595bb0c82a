/*
 * Stores strings as files in an ACache folder under the app cache directory, one file per key,
 * named by the key's hashCode. A missing file reads back as null.
 */
package com.brireto.yiting.market.util

import android.content.Context
import java.io.File

/**
 * 文件缓存：每个 key 一个文件，放在应用缓存目录的 ACache 下
 */
class ACache private constructor(private val mCacheDir: File) {

    private fun fileOf(key: String) = File(mCacheDir, key.hashCode().toString())

    fun put(key: String, value: String) = fileOf(key).writeText(value)

    fun getAsString(key: String): String? = fileOf(key).takeIf { it.exists() }?.readText()

    companion object {
        fun get(context: Context): ACache {
            val dir = File(context.cacheDir, "ACache")
            dir.mkdirs()
            return ACache(dir)
        }
    }
}
