/*
 * Same ViewModel wiring as the plain MVVM fragment, but built on BaseLazyLoadFragment. initData
 * obtains the ViewModel for this fragment or its host activity and adds it as an observer of the
 * fragment lifecycle. Only then does it call startObserve, so observers can use mViewModel.
 * onDestroy removes the lifecycle observer before the parent's teardown, and the loading methods
 * act on the inherited nullable dialog.
 */
package com.brireto.yiting.market.base.fragment

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders

import com.brireto.yiting.market.base.interf.IObserve
import com.brireto.yiting.market.base.viewmodel.BaseViewModel
import com.brireto.yiting.market.base.viewmodel.State

abstract class BaseMVVMLazyLoadFragment<VM : BaseViewModel> : BaseLazyLoadFragment(),
    IObserve {
    /**
     * ViewModel
     */
    protected var mViewModel: VM? = null

    override fun initData() {
        initVM()
        startObserve()
    }

    override fun handleObserve(
        data: LiveData<State>?,
        lifecycleOwner: LifecycleOwner,
        observer: (State) -> Unit
    ) {
        super.handleObserve(data, lifecycleOwner, observer)
    }

    override fun handleObserveForever(
        data: LiveData<State>?,
        observerCallback: (Observer<State>) -> Unit,
        observe: (State) -> Unit
    ) {
        super.handleObserveForever(data, observerCallback, observe)
    }

    override fun removeObserveForever(data: LiveData<State>?, observer: Observer<State>?) {
        super.removeObserveForever(data, observer)
    }

    override fun startObserve() {
        super.startObserve()
    }

    override fun onDestroy() {
        mViewModel?.run {
            // 移除ViewModel的observer
            this@BaseMVVMLazyLoadFragment.lifecycle.removeObserver(this)
        }
        super.onDestroy()
    }

    /**
     * A null class skips ViewModel setup and leaves mViewModel null for the subclass to check.
     */
    open fun providerVMClass(): Class<VM>? = null

    /**
     * 与所属的Activity共享一个ViewModel
     * 返回false（默认），则为自己的个人ViewModel
     * 如：需要跟父类Activity共享ViewModel的时候，返回true即可
     */
    open fun bindVMToActivity(): Boolean = false

    private fun initVM() {
        providerVMClass()?.let {
            // 是否需要绑定所属的Activity的ViewModel
            mViewModel = if (bindVMToActivity()) {
                // The activity-scoped store returns the instance already created for this class,
                // so state is shared with the activity and sibling fragments; activity!! throws if
                // the fragment is not attached.
                ViewModelProviders.of(activity!!).get(it)
            } else {
                ViewModelProviders.of(this).get(it)
            }
            lifecycle.addObserver(mViewModel!!)
        }
    }

    /**
     * 显示Loading
     */
    override fun showLoading(tips: Any) {
        mLoadingDialog?.setMessage("正在加载...")
        mLoadingDialog?.show()
    }

    /**
     * 隐藏Loading
     */
    override fun dismissLoading() {
        mLoadingDialog?.dismiss()
    }
}
