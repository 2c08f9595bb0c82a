/*
 * Base activity that sets the layout, runs the view, data and listener hooks in that order,
 * supplies screen-adaptation settings, and owns a lazily built progress dialog that is dismissed
 * on destroy.
 */
package com.brireto.yiting.market.base.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.brireto.yiting.market.base.interf.IView

import me.jessyan.autosize.internal.CustomAdapt

/**
 * Activity基类
 */
abstract class BaseActivity : AppCompatActivity(), IView, CustomAdapt {
    /**
     * 加载动画
     */
    val mLoadingDialog: ProgressDialog by lazy { ProgressDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout id of 0 skips setContentView, so no content view is set here.
        if (0 != getLayoutId()) setContentView(getLayoutId())
        // 用于初始化View
        initView()
        // 用于加载数据
        initData()
        // 用于注册事件
        initListener()
    }

    /**
     * 适配类
     */
    override fun getSizeInDp(): Float = 0f

    override fun isBaseOnWidth(): Boolean = true

    override fun onDestroy() {
        super.onDestroy()
        // 隐藏加载框
        mLoadingDialog.dismiss()
    }
}
