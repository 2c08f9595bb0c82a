/*
 * List adapter for store entries that binds name, introduction and icon, and labels the action
 * button from one adapter-wide type: install, open or uninstall. The action and delete buttons are
 * registered as child click views on every row, so the owning screen handles them through the
 * adapter's child-click listener.
 */
package com.brireto.yiting.market.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.brireto.yiting.market.R
import com.brireto.yiting.market.base.adapter.BaseAdapter
import com.brireto.yiting.market.glide.ImageLoader
import com.brireto.yiting.market.ui.appcenter.model.AllAppInfoBean

class AllAppAdapter(val context: Context, dataList: MutableList<AllAppInfoBean>?) : BaseAdapter<AllAppInfoBean>(R.layout.adapter_item_all_app, dataList) {

    companion object {
        const val INSTALL = 1
        const val OPEN = 2
        const val UNINSTALL = 3
    }

    /**
     * Applies to every row at once; existing rows only show a new value after they are bound
     * again.
     */
    var type = INSTALL
    override fun handleViewData(helper: BaseViewHolder, data: AllAppInfoBean) {
        helper.addOnClickListener(R.id.btn_wrapped)
                .addOnClickListener(R.id.btn_delete)

        val iv = helper.getView<ImageView>(R.id.iv_icon)

        helper.setText(R.id.tv_name, data.name)
                .setText(R.id.tv_version_name, data.introduction)
        if(data.icon.startsWith("http")||data.icon.startsWith("https")) {
            ImageLoader.withAppIcon(data.icon, iv)
        }

        // Delete starts hidden on each bind because rows are recycled; only the INSTALL type shows
        // it again.
        helper.setGone(R.id.btn_delete,false)
        val btnText = when (type) {
            INSTALL -> {
                helper.setGone(R.id.btn_delete,true)
                context.getString(R.string.install)
            }
            OPEN -> {
                context.getString(R.string.open)
            }
            else -> {
                context.getString(R.string.uninstall)
            }
        }
        helper.setText(R.id.btn_wrapped, btnText)
    }
}
