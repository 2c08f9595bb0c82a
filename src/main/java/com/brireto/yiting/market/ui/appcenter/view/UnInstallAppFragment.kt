/*
 * Lists the device's non-system apps and uninstalls the one whose row button is tapped. loadData
 * fills the adapter from getNoSystemAppList and turns refreshing off. A child click stores the row
 * position and package name, then uninstallApk acts on that pair. The shared AppCenterViewModel's
 * states drive the loading dialog, error toasts and list results. "busKey" messages on LiveDataBus
 * either reload the list or run the uninstall again for the stored row.
 */
package com.brireto.yiting.market.ui.appcenter.view

import android.arch.lifecycle.Observer
import android.content.pm.ApplicationInfo
import android.support.v7.widget.LinearLayoutManager
import com.brireto.yiting.market.R
import com.brireto.yiting.market.adapter.UnInstallAppAdapter
import com.brireto.yiting.market.base.fragment.BaseMVVMLazyLoadFragment
import com.brireto.yiting.market.base.viewmodel.ErrorState
import com.brireto.yiting.market.base.viewmodel.LoadedState
import com.brireto.yiting.market.base.viewmodel.LoadingState
import com.brireto.yiting.market.bus.LiveDataBus
import com.brireto.yiting.market.bus.StringBusState
import com.brireto.yiting.market.ext.getNoSystemAppList
import com.brireto.yiting.market.ext.initRefreshLayoutStatus
import com.brireto.yiting.market.ext.toast
import com.brireto.yiting.market.ext.uninstallApk
import com.brireto.yiting.market.ui.appcenter.model.AllAppInfoBean
import com.brireto.yiting.market.ui.appcenter.model.InstalledAppInfoBean
import com.brireto.yiting.market.ui.appcenter.viewmodel.AppCenterViewModel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_installed_app.*

class UnInstallAppFragment : BaseMVVMLazyLoadFragment<AppCenterViewModel>() {

    override fun bindVMToActivity(): Boolean {
        return true
    }

    override fun getLayoutId(): Int = R.layout.fragment_installed_app

    override fun providerVMClass() = AppCenterViewModel::class.java

    private var mPackageName: String? = null

    private val mLocalApks: MutableList<ApplicationInfo> = mutableListOf()

    private val mSystemAppApks: MutableList<ApplicationInfo> = mutableListOf()

    //全部库中已安装应用列表Adapter
    private val mAllAppAdapter: UnInstallAppAdapter by lazy(LazyThreadSafetyMode.NONE){
        // Built on first access, which is initView, so the fragment is already attached; NONE
        // skips locking, so use it only from the main thread.
        UnInstallAppAdapter(requireContext(), null)
    }

    // Together with mPackageName this marks the pending row; -1 and null mean none is pending.
    private var mClickPosition: Int = -1

    override fun initView() {
        initRecyclerView()
        //初始化Adapter
        initAdapter()
        //初始化RefreshLayout
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        //初始化LiveDataBus
        initLiveDataBus()
    }

    override fun initListener() {
        //卸载本地已安装应用事件
        mAllAppAdapter.setOnItemChildClickListener { adapter, _, position ->
            if (position >= adapter.data.size) {
                return@setOnItemChildClickListener
            }

            mClickPosition = position
            // Assumes every row is an InstalledAppInfoBean; any other row type makes this cast
            // throw.
            mPackageName = (adapter.data[position] as InstalledAppInfoBean).packname

            uninstallApk()
        }

    }

    override fun loadData() {
        super.loadData()
        //全部应用Adapter绑定数据实现
        //获取设备上非系统应用
        getLocalApks()

        //默认应用列表界面不需要后续刷新
        refresh_layout.setEnableRefresh(false)
        // Both stay off until handleAllAppListData turns them back on.
        refresh_layout.setEnableLoadMore(false)
    }

    override fun startObserve() {
        super.startObserve()

        handleObserve(mViewModel?.mAppCenterState, this) {
            when (it) {
                is LoadingState -> {
                    showLoading(it.resId)
                }

                is LoadedState -> {
                    //加载完成，关闭loading
                    dismissLoading()
                }

                is ErrorState -> {
                    activity?.toast(it.errorMsg)
                    refresh_layout.initRefreshLayoutStatus()
                    // Ends load-more at once, as failed, without marking the list as having no
                    // more data.
                    refresh_layout.finishLoadMore(0, false, false)
                }

                is AppCenterViewModel.AllAppListState -> {
                    handleAllAppListData(it.method, it.appList)
                }
            }
        }

    }

    /**
     * 卸载应用
     */
    private fun uninstallApk() {
        // Both checks are needed because the "uninstallApp" bus message can arrive when no row has
        // been tapped.
        if (mClickPosition != -1 && mPackageName != null) {
            requireContext().uninstallApk(mPackageName!!)
            // The stored position indexes the adapter data, so the row is removed before the
            // stored values are cleared.
            mAllAppAdapter.remove(mClickPosition)
            // Cleared so that a later "uninstallApp" message does not repeat this on another row.
            mClickPosition = -1
            mPackageName = null
        }
    }

    private fun initRecyclerView() {
        recycler_view_common.layoutManager = LinearLayoutManager(requireContext())
        // Runs before initAdapter, so the recycler view already has its adapter when
        // bindToRecyclerView is called.
        recycler_view_common.adapter = mAllAppAdapter
    }

    private fun initAdapter() {
        mAllAppAdapter.bindToRecyclerView(recycler_view_common)
        mAllAppAdapter.showEmptyView(requireActivity())
    }

    private fun initRefreshLayout() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getAllAppList("more")
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears any earlier no-more-data mark, so load-more works again after a refresh.
                refreshLayout.setNoMoreData(false)
                getAllAppList("refresh")
            }
        })
    }


    /**
     * 获取设备上非系统应用Apk
     */
    private fun getLocalApks() {
        // replaceData swaps the whole list, so a "refreshAppList" reload replaces the rows instead
        // of appending to them.
        mAllAppAdapter.replaceData(requireActivity().getNoSystemAppList())
    }

    private fun getAllAppList(method: String) {

    }

    //处理应用列表数据
    private fun handleAllAppListData(method: String, appList: List<AllAppInfoBean>) {
        //1.本地系统应用列表
        val localSystemApkList: List<String?> = mSystemAppApks.map { it.packageName }
        //2.本地非系统应用列表
        val localNoSystemApkList: List<String?> =
                mLocalApks.filter {
                    // Keeps only packages that are not in the system list. For example, system [a]
                    // and local [a, b] give [b].
                    !localSystemApkList.contains(it.packageName)
                }.map {
                    it.packageName
                }

        //需要显示的app集合
        val showAppList: List<AllAppInfoBean> = appList.filter {
            // Keeps server entries installed locally as non-system apps. With local [b] and server
            // [b, c], only b is kept.
            localNoSystemApkList.contains(it.packname)
        }

        // Any method other than "refresh" is treated as a load-more.
        if (method == "refresh") {
            refresh_layout.finishRefresh()
        } else {
            refresh_layout.finishLoadMore()
        }
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)

        if (appList.isEmpty()) {
            // An empty result ends load-more as successful and marks that there is no more data.
            refresh_layout.finishLoadMore(0, true, true)
        }
    }

    /**
     * 初始化LiveDataBus
     */
    private fun initLiveDataBus() {
        LiveDataBus.get().with("busKey", StringBusState::class.java)
                .observe(this, Observer<StringBusState> {
                    // Messages with any other key, or null, are ignored.
                    if (it?.key == "refreshAppList") {
                        loadData()
                    } else if (it?.key == "uninstallApp") {
                        uninstallApk()
                    }
                })
    }


}
