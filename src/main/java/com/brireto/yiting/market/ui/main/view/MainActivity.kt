/*
 * Home screen with a four-column grid of launch tiles: two fixed tiles for the app center and
 * login screens, then the device's installed packages with label and icon. Setup starts
 * MonitorService, queues SuperviseService work and asks MainViewModel for the monitor app list.
 * Failures from that request reach the user as toasts through the observed state. The tiles are
 * rebuilt on every resume, and a tap is routed by the tile's apkName.
 */
package com.brireto.yiting.market.ui.main.view

import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.brireto.yiting.market.R
import com.brireto.yiting.market.adapter.LaunchApksAdapter
import com.brireto.yiting.market.base.activity.BaseMVVMActivity
import com.brireto.yiting.market.base.viewmodel.ErrorState
import com.brireto.yiting.market.ext.getAppIcon
import com.brireto.yiting.market.ext.getAppName
import com.brireto.yiting.market.ext.getInstalledApplications
import com.brireto.yiting.market.ext.newActivity
import com.brireto.yiting.market.ext.openApp
import com.brireto.yiting.market.ext.toast
import com.brireto.yiting.market.service.MonitorService
import com.brireto.yiting.market.service.SuperviseService
import com.brireto.yiting.market.ui.appcenter.view.AppCenterActivity
import com.brireto.yiting.market.ui.main.model.AppInfoBean
import com.brireto.yiting.market.ui.main.viewmodel.MainViewModel
import com.brireto.yiting.market.ui.user.view.LoginActivity

/**
 * 首页：应用中心、登录入口和设备上可启动的应用
 */
class MainActivity : BaseMVVMActivity<MainViewModel>() {

    /**
     * Created lazily without synchronization; it is read from lifecycle callbacks and the click
     * listener on the main thread. It holds no data until loadLaunchApks fills it.
     */
    private val mLaunchApksAdapter by lazy(LazyThreadSafetyMode.NONE) {
        LaunchApksAdapter(this, null)
    }

    override fun providerVMClass() = MainViewModel()

    override fun getLayoutId() = R.layout.activity_main

    override fun initView() {
        findViewById<TextView>(R.id.tv_common_title).setText(R.string.app_name)
        findViewById<View>(R.id.fl_back).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_view_apps).apply {
            layoutManager = GridLayoutManager(this@MainActivity, 4)
            adapter = mLaunchApksAdapter
        }
    }

    override fun initData() {
        super.initData()
        MonitorService.start(this)
        SuperviseService.enqueueWork(this)
        mViewModel?.getMonitorAppList()
    }

    override fun initListener() {
        super.initListener()
        // The fixed tiles store an activity class name in apkName, so those two values open the
        // matching screen. Any other apkName is a package name handed to openApp.
        mLaunchApksAdapter.setOnItemClickListener { adapter, _, position ->
            when (val apkName = (adapter.data[position] as AppInfoBean).apkName) {
                AppCenterActivity::class.java.name -> newActivity<AppCenterActivity>()
                LoginActivity::class.java.name -> newActivity<LoginActivity>()
                else -> openApp(apkName)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 安装或卸载应用后回到首页时刷新列表
        loadLaunchApks()
    }

    override fun startObserve() {
        super.startObserve()
        handleObserve(mViewModel?.mMainState, this) { state ->
            if (state is ErrorState) toast(state.errorMsg)
        }
    }

    private fun loadLaunchApks() {
        val apps = mutableListOf(
            AppInfoBean(getString(R.string.app_center), ContextCompat.getDrawable(this, R.mipmap.ic_logo),
                AppCenterActivity::class.java.name, 0, ""),
            AppInfoBean(getString(R.string.login), ContextCompat.getDrawable(this, R.mipmap.ic_login),
                LoginActivity::class.java.name, 0, "")
        )
        // Each installed package becomes one tile after repeats and this app's own package are
        // dropped. The package name is used as the label when getAppName gives null. For example,
        // [a, b, a, self] yields app center, login, a, b.
        getInstalledApplications()
            .map { it.packageName }
            .distinct()
            .filter { it != packageName }
            .mapTo(apps) { AppInfoBean(getAppName(it) ?: it, getAppIcon(it), it, 0, "") }
        mLaunchApksAdapter.replaceData(apps)
    }
}
