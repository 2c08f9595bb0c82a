/*
 * Sets up the app's one Glide configuration: a fixed-size memory cache, an extra
 * String-to-InputStream loader, and no scanning for modules declared in the manifest.
 */
package com.brireto.yiting.market.glide

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule

import java.io.InputStream

/**
 * 自定义的GlideModule(只支持一个)
 */
@GlideModule
class CustomAppGlideModule : AppGlideModule() {


    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Caps Glide's in-memory cache at 10 * 1024 * 1024 = 10,485,760 bytes.
        builder.setMemoryCache(LruResourceCache((10 * 1024 * 1024).toLong()))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Appended, so it comes after loaders already registered for String models.
        registry.append(String::class.java, InputStream::class.java, CustomBaseGlideUrlLoader.Factory())
    }

    // 禁用manifest的解析
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

}
