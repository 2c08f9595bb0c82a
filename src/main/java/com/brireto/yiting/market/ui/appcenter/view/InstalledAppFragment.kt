/*
 * Shows the apps from the view model's app list that are also installed on this device, with
 * pull-to-refresh and load-more. On a refresh, the fragment first captures the installed packages
 * and then asks the view model for the list. The answer comes back through mAppCenterState as an
 * AllAppListState tagged with the same method string. That list is filtered against the captured
 * packages and then either replaces or extends the adapter's data. Bus messages with key
 * "refreshAppList" or "uninstallApp" rerun loadData, which starts a new refresh.
 */
package com.brireto.yiting.market.ui.appcenter.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.brireto.yiting.market.R
import com.brireto.yiting.market.adapter.AllAppAdapter
import com.brireto.yiting.market.base.fragment.BaseMVVMLazyLoadFragment
import com.brireto.yiting.market.base.viewmodel.ErrorState
import com.brireto.yiting.market.base.viewmodel.LoadedState
import com.brireto.yiting.market.base.viewmodel.LoadingState
import com.brireto.yiting.market.bus.LiveDataBus
import com.brireto.yiting.market.bus.StringBusState
import com.brireto.yiting.market.ext.getInstalledApplications
import com.brireto.yiting.market.ext.initRefreshLayoutStatus
import com.brireto.yiting.market.ext.openApp
import com.brireto.yiting.market.ext.toast
import com.brireto.yiting.market.ext.uninstallApk
import com.brireto.yiting.market.ui.appcenter.model.AllAppInfoBean
import com.brireto.yiting.market.ui.appcenter.viewmodel.AppCenterViewModel
import com.brireto.yiting.market.ui.detail.view.AppDetailActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class InstalledAppFragment : BaseMVVMLazyLoadFragment<AppCenterViewModel>() {

    /**
     * Holds the installed packages as of the last refresh. Load-more pages are filtered against
     * this same snapshot and do not rebuild it.
     */
    private val mLocalApks = mutableListOf<ApplicationInfo>()
    /**
     * Built on first access without thread synchronization. It uses requireContext, so the first
     * access must come after the fragment is attached.
     */
    private val mAllAppAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AllAppAdapter(requireContext(), null)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_installed_app
    }

    override fun providerVMClass(): Class<AppCenterViewModel> {
        return AppCenterViewModel::class.java
    }

    override fun bindVMToActivity(): Boolean {
        return true
    }

    override fun initView() {
        // The adapter is set on the RecyclerView before initAdapter binds it and sets its empty
        // view and type.
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        initLiveDataBus()
    }

    override fun initListener() {
        mAllAppAdapter.setOnItemClickListener { adapter, _, position ->
            if (position >= adapter.data.size) {
                return@setOnItemClickListener
            }

            val dataBean = adapter.data[position] as AllAppInfoBean
            activity?.also {
                val intent = Intent(it, AppDetailActivity::class.java)
                // Both extras are passed as strings, with the id converted and "appShowType" set
                // to "2".
                intent.putExtra("appId", dataBean.id.toString())
                intent.putExtra("appShowType", 2.toString())
                it.startActivity(intent)
            }
        }

        mAllAppAdapter.setOnItemChildClickListener { adapter, _, position ->
            if (position >= adapter.data.size) {
                return@setOnItemChildClickListener
            }

            val dataBean = adapter.data[position] as AllAppInfoBean
            // The type is set to OPEN in initAdapter, so a child click opens the app. Any other
            // type uninstalls the package instead.
            when (mAllAppAdapter.type) {
                AllAppAdapter.OPEN -> {
                    requireContext().openApp(dataBean.packname)
                }

                else -> {
                    requireContext().uninstallApk(dataBean.packname)
                }
            }
        }
    }

    override fun loadData() {
        super.loadData()
        // autoRefresh fires the onRefresh callback set in initRefreshLayout, so this call reloads
        // the installed packages and the list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            autoRefresh()
        }
    }

    override fun startObserve() {
        super.startObserve()
        handleObserve(mViewModel?.mAppCenterState, this) {
            // States other than the four listed here are ignored.
            when (it) {
                is LoadingState -> {
                    showLoading(it.resId)
                }

                is LoadedState -> {
                    dismissLoading()
                }

                is ErrorState -> {
                    activity?.toast(it.errorMsg)
                    // Resets the layout through initRefreshLayoutStatus. finishLoadMore(0, false,
                    // false) then ends any load-more at once as failed, without marking that there
                    // is no more data, so the user can try again.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).also { refreshLayout ->
                        refreshLayout.initRefreshLayoutStatus()
                        refreshLayout.finishLoadMore(0, false, false)
                    }
                }

                is AppCenterViewModel.AllAppListState -> {
                    handleAllAppListData(it.method, it.appList)
                }
            }
        }
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view_common).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAllAppAdapter
        }
    }

    private fun initAdapter() {
        mAllAppAdapter.apply {
            bindToRecyclerView(requireView().findViewById(R.id.recycler_view_common))
            showEmptyView(requireActivity())
            type = AllAppAdapter.OPEN
        }
    }

    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).also {
            it.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // A load-more does not refresh mLocalApks.
                    getAllAppList("more")
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Clears any earlier no-more-data mark, so load-more works again after a fresh
                    // first page.
                    refreshLayout.setNoMoreData(false)
                    getAllAppList("refresh")
                }
            })
        }
    }

    private fun getLocalApks() {
        mLocalApks.clear()
        mLocalApks.addAll(requireActivity().getInstalledApplications())
    }

    private fun getAllAppList(method: String) {
        if (method == "refresh") {
            // The snapshot is taken before the request, so the filter in handleAllAppListData uses
            // packages that are current for this refresh.
            getLocalApks()
        }

        mViewModel?.getAllAppList(method, "", "")
    }

    private fun handleAllAppListData(method: String, appList: List<AllAppInfoBean>) {
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // For example, if packages a and b are installed and the list holds a and c, only a is
        // shown.
        val packageNameList = mLocalApks.map { it.packageName }
        // Only apps that are installed on this device are shown
        val finalList = appList.filter { packageNameList.contains(it.packname) }
        // Any method other than "refresh" is treated as load-more, and its filtered items are
        // appended.
        when (method) {
            "refresh" -> {
                refreshLayout.finishRefresh()
                mAllAppAdapter.replaceData(finalList)
            }

            else -> {
                refreshLayout.finishLoadMore()
                mAllAppAdapter.addData(finalList)
            }
        }

        refreshLayout.apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            // This tests the unfiltered list. A page whose items are all uninstalled still leaves
            // load-more open, and only an empty page ends load-more with no-more-data set.
            if (appList.isEmpty()) {
                finishLoadMore(0, true, true)
            }
        }
    }

    private fun initLiveDataBus() {
        // Observes with this fragment as lifecycle owner, so messages only arrive while it is
        // active.
        LiveDataBus.get().with("busKey", StringBusState::class.java)
            .observe(this, object : Observer<StringBusState> {
                override fun onChanged(t: StringBusState?) {
                    // A null message, or any key other than these two, does nothing here.
                    when (t?.key) {
                        "refreshAppList", "uninstallApp" -> {
                            loadData()
                        }
                    }
                }
            })
    }
}
