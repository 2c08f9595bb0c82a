/*
 * Runs loadData once, after onActivityCreated has happened and the fragment is visible. Both
 * callbacks try, so whichever of the two comes last triggers the load.
 */
package com.brireto.yiting.market.base.fragment

import android.os.Bundle
import android.view.View

/**
 * 懒加载 Fragment 基类：页面第一次可见时才调用一次 loadData
 */
abstract class BaseLazyLoadFragment : BaseFragment() {
    private var mIsViewReady = false
    private var mIsDataLoaded = false

    init {
        setLazyLoad(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mIsViewReady = true
        lazyLoadData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        lazyLoadData()
    }

    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    private fun lazyLoadData() {
        if (mIsViewReady && userVisibleHint && !mIsDataLoaded) {
            // The flag is set before loadData runs, so a reentrant check cannot start a second
            // load.
            mIsDataLoaded = true
            loadData()
        }
    }
}
