/*
 * Contract for adapters that can show an empty-state view, either from a layout inflated into a
 * parent or from a given view or resource.
 */
package com.dalvivo.carmanager.common.base.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface IBaseAdapter {

    fun showEmptyView(layoutResId: Int, parentView: ViewGroup)

    fun showEmptyView(context: Context?, view: View? = null, resId: Int? = null)
}
