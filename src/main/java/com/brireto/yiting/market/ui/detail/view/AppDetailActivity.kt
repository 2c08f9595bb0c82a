/*
 * Shows the details of one app. The activity reads an app id and a display mode from intent
 * extras, labels the action button by that mode, and asks the view model to load the detail. The
 * observed state then shows a loading indicator, shows an error toast, or fills the header, icon,
 * description and horizontal screenshot list. The package name saved from the loaded detail is
 * what the open action uses, so that action does nothing until the detail has arrived.
 */
package com.brireto.yiting.market.ui.detail.view

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import com.brireto.yiting.market.R
import com.brireto.yiting.market.adapter.AppPictureAdapter
import com.brireto.yiting.market.base.activity.BaseMVVMActivity
import com.brireto.yiting.market.base.viewmodel.ErrorState
import com.brireto.yiting.market.base.viewmodel.LoadedState
import com.brireto.yiting.market.base.viewmodel.LoadingState
import com.brireto.yiting.market.base.viewmodel.State
import com.brireto.yiting.market.bus.StringBusState
import com.brireto.yiting.market.bus.sendBusMsg
import com.brireto.yiting.market.ext.clickWithTrigger
import com.brireto.yiting.market.ext.extraDelegate
import com.brireto.yiting.market.ext.openApp
import com.brireto.yiting.market.ext.toast
import com.brireto.yiting.market.glide.ImageLoader
import com.brireto.yiting.market.ui.detail.model.AppDetailBean
import com.brireto.yiting.market.ui.detail.viewmodel.AppDetailViewModel

// 应用详情页
class AppDetailActivity : BaseMVVMActivity<AppDetailViewModel>() {

    // appId
    private val mAppId: String by extraDelegate("appId", "")

    // 应用展示类型，1：安装 2：打开 其他：卸载
    private val mAppShowType: String by extraDelegate("appShowType", "1")

    /**
     * Built on first access, which initRecyclerView triggers. It starts with no data and gets the
     * screenshot URLs later through replaceData.
     */
    private val mAppPictureAdapter: AppPictureAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AppPictureAdapter(this, null)
    }

    // 包名
    private var mPackgeName: String? = null

    override fun providerVMClass(): AppDetailViewModel =
        AppDetailViewModel()

    override fun getLayoutId(): Int = R.layout.activity_app_detail

    override fun initView() {
        initRecyclerView()
    }

    override fun initData() {
        super.initData()
        // The mode string is mapped to a label: "1" gives install, "2" gives open, and any other
        // number, such as "3", gives uninstall.
        val btnContent = when (mAppShowType.toInt()) {
            1 -> getString(R.string.install)
            2 -> getString(R.string.open)
            else -> getString(R.string.uninstall)
        }
        findViewById<AppCompatButton>(R.id.btn_done).text = btnContent
        loadData()
    }

    override fun initListener() {
        super.initListener()
        findViewById<FrameLayout>(R.id.fl_back).clickWithTrigger { finish() }
        findViewById<AppCompatButton>(R.id.btn_done).clickWithTrigger {
            // Uses the same mapping as initData. Install posts a bus message and closes the page.
            // Open launches the package only after handleAppDetailData has set mPackgeName. Any
            // other value posts an uninstall message and keeps the page open.
            when (mAppShowType.toInt()) {
                1 -> {
                    StringBusState("installApp").sendBusMsg()
                    finish()
                }
                2 -> mPackgeName?.let { openApp(it) }
                else -> StringBusState("uninstallApp").sendBusMsg()
            }
        }
    }

    override fun loadData() {
        super.loadData()
        getAppDetail()
    }

    override fun startObserve() {
        super.startObserve()
        // A detail state carries a nullable bean, and a null bean leaves the views as they were.
        handleObserve(mViewModel?.mAppDetailState, this) { state: State ->
            when (state) {
                is LoadingState -> showLoading(state.resId)
                is LoadedState -> dismissLoading()
                is ErrorState -> toast(state.errorMsg)
                is AppDetailViewModel.AppDetailState -> state.appDetailBean?.let { handleAppDetailData(it) }
            }
        }
    }

    // 初始化应用图片展示列表
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_view_picture).apply {
            layoutManager = LinearLayoutManager(this@AppDetailActivity)
                .apply { orientation = LinearLayoutManager.HORIZONTAL }
            adapter = mAppPictureAdapter
            // The snap helper settles each horizontal fling so that one screenshot ends centred.
            LinearSnapHelper().attachToRecyclerView(this)
        }
    }

    // 获取应用详情
    private fun getAppDetail() {
        // mAppId is the empty-string default when the extra is absent, and it is passed on as is.
        mViewModel?.getAppDetail(mAppId)
    }

    // 展示应用详情信息
    private fun handleAppDetailData(appDetailBean: AppDetailBean) {
        findViewById<ConstraintLayout>(R.id.cl_info).visibility = View.VISIBLE
        // Saved so that the open button can launch this package later.
        mPackgeName = appDetailBean.packname
        ImageLoader.withAppIcon(
            appDetailBean.icon,
            findViewById<AppCompatImageView>(R.id.iv_app_icon)
        )
        findViewById<AppCompatTextView>(R.id.tv_common_title).text = appDetailBean.name
        findViewById<AppCompatTextView>(R.id.tv_app_name).text = appDetailBean.name
        findViewById<AppCompatTextView>(R.id.tv_app_desc).text = appDetailBean.introduction
        // A null image list becomes an empty list, so the adapter still gets a list to replace its
        // data with.
        mAppPictureAdapter.replaceData(appDetailBean.imgList ?: ArrayList())
    }

}
