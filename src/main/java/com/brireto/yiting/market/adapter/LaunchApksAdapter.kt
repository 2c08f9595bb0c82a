/*
 * Adapter for launchable apps that shows each AppInfoBean's name next to its icon, set directly
 * from the bean's drawable rather than loaded from a URL.
 */
package com.brireto.yiting.market.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.brireto.yiting.market.R
import com.brireto.yiting.market.base.adapter.BaseAdapter
import com.brireto.yiting.market.ui.main.model.AppInfoBean

class LaunchApksAdapter(context: Context, dataList: MutableList<AppInfoBean>?) : BaseAdapter<AppInfoBean>(R.layout.adapter_item_launch_apks, dataList) {
    override fun handleViewData(helper: BaseViewHolder, data: AppInfoBean) {
        val iv = helper.getView<ImageView>(R.id.iv_apk_icon)
        helper.setText(R.id.tv_apk_name, data.appName)
        iv.setImageDrawable(data.appIcon)
    }
}
