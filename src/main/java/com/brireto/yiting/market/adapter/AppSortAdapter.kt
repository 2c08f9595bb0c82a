/*
 * Category list adapter that shows each sort name and mirrors the bean's isSelected flag onto the
 * text view's selected state, which state-list resources can style. Taps on the name reach the
 * owner's child-click listener.
 */
package com.brireto.yiting.market.adapter

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brireto.yiting.market.R
import com.brireto.yiting.market.base.adapter.BaseAdapter
import com.brireto.yiting.market.ui.appcenter.model.AppSortBean

class AppSortAdapter(context: Context, dataList: MutableList<AppSortBean>?) : BaseAdapter<AppSortBean>(R.layout.adapter_item_app_sort, dataList) {
    override fun handleViewData(helper: BaseViewHolder, data: AppSortBean) {
        helper.addOnClickListener(R.id.tv_name)
        val tv = helper.getView<TextView>(R.id.tv_name)
        helper.setText(R.id.tv_name, data.name)
        tv.isSelected = data.isSelected
    }
}
