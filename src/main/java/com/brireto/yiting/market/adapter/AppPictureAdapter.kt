/*
 * Adapter that shows one picture per URL string, loading each into the row's image view with the
 * same ImageLoader call used for app icons.
 */
package com.brireto.yiting.market.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.brireto.yiting.market.R
import com.brireto.yiting.market.base.adapter.BaseAdapter
import com.brireto.yiting.market.glide.ImageLoader

class AppPictureAdapter(context: Context, dataList: MutableList<String>?) : BaseAdapter<String>(R.layout.adapter_item_app_picture, dataList) {
    override fun handleViewData(helper: BaseViewHolder, data: String) {
        val iv = helper.getView<ImageView>(R.id.iv_picture)
        ImageLoader.withAppIcon(data,iv)
    }
}
