/*
 * Loads an icon into an ImageView through Glide, decoding it as a Bitmap and showing it with
 * rounded corners.
 */
package com.brireto.yiting.market.glide

import android.graphics.Bitmap
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.widget.ImageView

import com.bumptech.glide.request.target.BitmapImageViewTarget

object ImageLoader {
    // 显示图标
    fun withAppIcon(url:String,imageView: ImageView){

        // The view's context ties the request to whatever lifecycle that context has.
        //  可以进行自定义的处理
        GlideApp.with(imageView.context)
                .asBitmap()
                .load(url)
                .into(object: BitmapImageViewTarget(imageView){
                    // Overrides the default so the bitmap is wrapped in a rounded drawable rather
                    // than set directly.
                    override fun setResource(resource: Bitmap?) {
                        val drawable = RoundedBitmapDrawableFactory.create(imageView.resources,resource)
                        // The radius is in pixels, so it does not scale with screen density.
                        drawable.cornerRadius = 15f
                        imageView.setImageDrawable(drawable)
                    }
                })
    }
}
