/*
 * Base fragment that inflates its layout and runs the view, data and listener hooks once the view
 * exists. It calls loadData when the host activity is created unless lazy loading was switched on,
 * and it dismisses its progress dialog when the view is destroyed.
 */
package com.brireto.yiting.market.base.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brireto.yiting.market.base.interf.IView

abstract class BaseFragment : Fragment(), IView {
    /**
     * 加载动画
     */
    val mLoadingDialog: ProgressDialog? by lazy {
        context?.let {
            ProgressDialog(it)
        }
    }

    /**
     * 加载状态
     */
    private var mIsLazyLoad = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 用于初始化View
        initView()
        // 用于加载数据
        initData()
        // 用于注册事件
        initListener()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!mIsLazyLoad) loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 隐藏加载框
        mLoadingDialog?.dismiss()
    }

    /**
     * 是否懒加载数据
     */
    fun setLazyLoad(lazyLoad: Boolean) {
        // Must be called before onActivityCreated to suppress the automatic loadData call.
        mIsLazyLoad = lazyLoad
    }
}
