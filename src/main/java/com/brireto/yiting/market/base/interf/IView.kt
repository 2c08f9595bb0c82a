/*
 * Screen setup hooks. getLayoutId returns 0, and the loading hooks do nothing unless overridden.
 */
package com.brireto.yiting.market.base.interf

interface IView {

    /**
     * 获取布局id
     */
    fun getLayoutId(): Int {
        return 0
    }

    fun initView()

    fun initListener()

    fun initData()

    fun loadData() {}

    fun showLoading(tips: Any) {}
    fun dismissLoading() {}

}
