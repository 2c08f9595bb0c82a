/*
 * Adapter for installed apps that reuses the all-app row layout, always labels the action button
 * uninstall and hides the delete button. Icons come straight from each bean's drawable, with no
 * image loading step.
 */
package com.brireto.yiting.market.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.brireto.yiting.market.R
import com.brireto.yiting.market.base.adapter.BaseAdapter
import com.brireto.yiting.market.ui.appcenter.model.InstalledAppInfoBean

class UnInstallAppAdapter(val context: Context, dataList: MutableList<InstalledAppInfoBean>?)
    : BaseAdapter<InstalledAppInfoBean>(R.layout.adapter_item_all_app, dataList) {
    override fun handleViewData(helper: BaseViewHolder, data: InstalledAppInfoBean) {
        // Both buttons are registered as in AllAppAdapter, so the owner's child-click handler sees
        // the same ids for either list.
        helper.addOnClickListener(R.id.btn_wrapped)
                .addOnClickListener(R.id.btn_delete)

        val iv = helper.getView<ImageView>(R.id.iv_icon)

        helper.setText(R.id.tv_name, data.name)
                .setText(R.id.tv_version_name, data.name)
        iv.setImageDrawable(data.icon)

        helper.setGone(R.id.btn_delete,false)
        val btnText = context.getString(R.string.uninstall)
        helper.setText(R.id.btn_wrapped, btnText)
    }
}
