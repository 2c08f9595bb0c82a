/*
 * Glide model loader that treats a String starting with "http" as its own URL. It hands the string
 * unchanged to the GlideUrl-to-InputStream loader that the Factory obtains from Glide's
 * MultiModelLoaderFactory.
 */
package com.brireto.yiting.market.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import java.io.InputStream

/**
 * 把 http(s) 地址字符串交给 GlideUrl 加载
 */
class CustomBaseGlideUrlLoader(concreteLoader: ModelLoader<GlideUrl, InputStream>) :
    BaseGlideUrlLoader<String>(concreteLoader) {

    override fun getUrl(model: String, width: Int, height: Int, options: Options): String = model

    /**
     * Any other string, such as a file path, is not handled here, so Glide tries other loaders;
     * "https" also passes this check.
     */
    override fun handles(model: String): Boolean = model.startsWith("http")

    class Factory : ModelLoaderFactory<String, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> =
            CustomBaseGlideUrlLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java))

        override fun teardown() {
        }
    }
}
