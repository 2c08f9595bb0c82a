/*
 * Base list adapter on BaseQuickAdapter that forwards each row bind from convert to the subclass's
 * handleViewData. It offers two ways to set the empty-state view: from a given view or inflated
 * layout, or from a layout id inflated into a parent.
 */
package com.brireto.yiting.market.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalvivo.carmanager.common.base.adapter.IBaseAdapter
import com.brireto.yiting.market.R

/**
 * Adapter基类
 */
abstract class BaseAdapter<T>(layoutId: Int, dataList: MutableList<T>?) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutId, dataList), IBaseAdapter {
    companion object {
        const val MORE: String = "more"
        const val REFRESH: String = "refresh"
    }

    /**
     * BaseQuickAdapter calls this for each bound row; helper holds that row's views.
     */
    override fun convert(helper: BaseViewHolder, item: T) {
        handleViewData(helper, item)
    }

    /**
     * 设置数据
     */
    abstract fun handleViewData(helper: BaseViewHolder, data: T)

    /**
     * 设置空界面
     */
    override fun showEmptyView(context: Context?, view: View?, resId: Int?) {
        // Falls back to resId, then to R.layout.view_empty, when view is null; the layout is
        // inflated even when a view is given.
        val emptyView: View =
            LayoutInflater.from(context).inflate(resId ?: R.layout.view_empty, null)
        setEmptyView(view ?: emptyView)
    }

    /**
     * 设置空界面
     */
    override fun showEmptyView(layoutResId: Int, parentView: ViewGroup) {
        setEmptyView(layoutResId, parentView)
    }
}
