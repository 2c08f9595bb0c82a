/*
 * Extends the base activity with a ViewModel. In initData it obtains the ViewModel through
 * ViewModelProviders and registers it as an observer of the activity lifecycle. Only after that
 * does it call startObserve, so subclass observers can read mViewModel. On destroy the lifecycle
 * observer is removed before the base class dismisses the dialog. The observe helpers delegate
 * unchanged to the IObserve defaults.
 */
package com.brireto.yiting.market.base.activity

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders

import com.brireto.yiting.market.base.interf.IObserve
import com.brireto.yiting.market.base.viewmodel.BaseViewModel
import com.brireto.yiting.market.base.viewmodel.State

abstract class BaseMVVMActivity<VM : BaseViewModel> : BaseActivity(),
    IObserve {
    /**
     * ViewModel
     */
    var mViewModel: VM? = null
        protected set

    override fun initData() {
        initVM()
        startObserve()
    }

    override fun initListener() {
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
            this@BaseMVVMActivity.lifecycle.removeObserver(this)
        }
        super.onDestroy()
    }

    /**
     * Only the runtime class of the returned instance is used; ViewModelProviders returns the
     * stored ViewModel of that class for this activity, creating one only if none exists, and a
     * null result leaves mViewModel null.
     */
    open fun providerVMClass(): VM? = null

    private fun initVM() {
        providerVMClass()?.let {
            mViewModel = ViewModelProviders.of(this).get(it.javaClass)
            // ViewModel添加数据状态变化监听(Activity销毁的时候，该监听会自动销毁)
            lifecycle.addObserver(mViewModel!!)
        }
    }

    /**
     * 显示Loading
     */
    override fun showLoading(tips: Any) {
        // Checked so that repeated calls while loading do not show the dialog again.
        if (!mLoadingDialog.isShowing) {
            mLoadingDialog.setMessage("正在加载...")
            mLoadingDialog.show()
        }
    }

    /**
     * 隐藏Loading
     */
    override fun dismissLoading() {
        mLoadingDialog.dismiss()
    }

    /**
     * 结束界面
     */
    fun finishActivity() {
        finish()
    }

    fun finishAllActivity() {
        finish()
    }
}
