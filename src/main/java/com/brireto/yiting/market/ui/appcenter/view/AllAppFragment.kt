/*
 * Shows the app center's category strip and a paged app list, hides apps already installed on the
 * device, and downloads or installs an app's APK on request. The refresh layout drives paging:
 * each refresh or load-more asks AppCenterViewModel for a page, and the observed states feed back
 * into the adapters. The current category, search keywords, last tapped row and last opened app
 * are held in fields between these callbacks. Bus messages for install, uninstall and search
 * re-run installation or reload the list.
 */
package com.brireto.yiting.market.ui.appcenter.view

import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.brireto.yiting.market.R
import com.brireto.yiting.market.adapter.AllAppAdapter
import com.brireto.yiting.market.adapter.AppSortAdapter
import com.brireto.yiting.market.base.fragment.BaseMVVMLazyLoadFragment
import com.brireto.yiting.market.base.viewmodel.ErrorState
import com.brireto.yiting.market.base.viewmodel.LoadedState
import com.brireto.yiting.market.base.viewmodel.LoadingState
import com.brireto.yiting.market.bus.LiveDataBus
import com.brireto.yiting.market.bus.StringBusState
import com.brireto.yiting.market.bus.sendBusMsg
import com.brireto.yiting.market.ext.initRefreshLayoutStatus
import com.brireto.yiting.market.ext.getInstalledApplications
import com.brireto.yiting.market.ext.openFile
import com.brireto.yiting.market.ext.toast
import com.brireto.yiting.market.ui.appcenter.model.AllAppInfoBean
import com.brireto.yiting.market.ui.appcenter.model.AppSortBean
import com.brireto.yiting.market.ui.appcenter.viewmodel.AppCenterViewModel
import com.brireto.yiting.market.ui.detail.view.AppDetailActivity
import com.brireto.yiting.market.util.DownloadUtils
import com.brireto.yiting.market.util.createParentPath
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.io.File

/**
 * 应用中心-全部应用 Fragment
 */
class AllAppFragment : BaseMVVMLazyLoadFragment<AppCenterViewModel>() {

    /**
     * The lazy modes without locking rely on these being touched only from UI callbacks on the
     * main thread.
     */
    private val mParentPath by lazy(LazyThreadSafetyMode.NONE) {
        createParentPath()
    }
    /**
     * Installed applications, refilled on every refresh and used by handleAllAppListData to drop
     * apps that are already installed.
     */
    private val mLocalApks = mutableListOf<ApplicationInfo>()
    private val mAppSortAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AppSortAdapter(requireContext(), null)
    }
    private val mAllAppAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AllAppAdapter(requireContext(), null)
    }
    private val mProgressDialog by lazy {
        ProgressDialog(activity)
    }

    /**
     * Search text from a "searchApp" bus message; null is sent to the view model as an empty
     * string.
     */
    private var mKeywords: String? = null
    /**
     * Last item opened in the detail screen; the "installApp" bus message installs this one.
     */
    private var mAllAppInfoBean: AllAppInfoBean? = null
    /**
     * Selected category id passed with every list request, reset to empty when the selected
     * category is tapped again.
     */
    private var mCateId = ""
    /**
     * Row removed from the list once its installer has been opened; -1 means no row has been
     * tapped yet.
     */
    private var mClickPosition = -1

    override fun onDestroyView() {
        super.onDestroyView()
        mProgressDialog.dismiss()
    }

    override fun providerVMClass() = AppCenterViewModel::class.java

    override fun bindVMToActivity() = true

    override fun getLayoutId() = R.layout.fragment_all_app

    override fun initView() {
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        initLiveDataBus()
    }

    override fun initListener() {
        // Single-choice toggle: every category is cleared first, then the tapped one takes the
        // opposite of its view's selected state, so a second tap deselects it.
        mAppSortAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (position >= adapter.data.size) {
                return@setOnItemChildClickListener
            }
            adapter.data
                .asSequence()
                .map {
                    (it as AppSortBean).apply {
                        this.isSelected = false
                    }
                }
                .toList()
            val bean = adapter.data[position] as AppSortBean
            bean.apply {
                this.isSelected = !view.isSelected
            }
            mCateId = if (bean.isSelected) {
                bean.id.toString()
            } else {
                ""
            }
            adapter.notifyDataSetChanged()
            // A category change always restarts from the first page rather than appending.
            getAllAppList("refresh")
        }
        mAllAppAdapter.setOnItemClickListener { adapter, _, position ->
            if (position >= adapter.data.size) {
                return@setOnItemClickListener
            }
            mClickPosition = position
            val bean = adapter.data[position] as AllAppInfoBean
            mAllAppInfoBean = bean
            activity?.let { context ->
                val intent = Intent(context, AppDetailActivity::class.java)
                arrayOf(
                    "appId" to bean.id.toString(),
                    "appShowType" to 1.toString()
                ).forEach { pair ->
                    intent.putExtra(pair.first, pair.second)
                }
                context.startActivity(intent)
            }
        }
        // Button btn_wrapped installs or downloads; any other child view deletes the downloaded
        // APK for that row.
        mAllAppAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (position >= adapter.data.size) {
                return@setOnItemChildClickListener
            }
            if (view.id != R.id.btn_wrapped) {
                val bean = adapter.data[position] as AllAppInfoBean
                // Null when the package name would resolve outside the download directory, so
                // nothing is deleted.
                val file = apkFileOf(bean.packname) ?: return@setOnItemChildClickListener
                if (file.exists()) {
                    if (file.delete()) {
                        activity?.toast("删除成功")
                    }
                }
            } else {
                mClickPosition = position
                val bean = adapter.data[position] as AllAppInfoBean
                handleInstallApkData(bean)
            }
        }
    }

    /**
     * autoRefresh in loadAllAppData fires onRefresh, which requests the first page; the categories
     * load in parallel.
     */
    override fun loadData() {
        super.loadData()
        getAppSortList()
        loadAllAppData()
    }

    private fun loadAllAppData() {
        // Needs the fragment's view to exist; every caller runs after the view is created.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            autoRefresh()
        }
    }

    override fun startObserve() {
        super.startObserve()
        handleObserve(mViewModel?.mAppCenterState, this) {
            when (it) {
                is LoadingState -> {
                    showLoading(it.resId)
                }
                is LoadedState -> {
                    dismissLoading()
                }
                is ErrorState -> {
                    activity?.toast(it.errorMsg)
                    // Ends the load-more as failed without marking the list as having no more
                    // data, so paging can be retried.
                    val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    refreshLayout.initRefreshLayoutStatus()
                    refreshLayout.finishLoadMore(0, false, false)
                }
                is AppCenterViewModel.AppSortListState -> {
                    handleAppSortListData(it.sortList)
                }
                is AppCenterViewModel.AllAppListState -> {
                    handleAllAppListData(it.method, it.appList)
                }
            }
        }
    }

    /**
     * 初始化 recycler view
     */
    private fun initRecyclerView() {
        // Categories scroll horizontally above the vertical app list.
        view!!.findViewById<RecyclerView>(R.id.recycler_view_sort).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = mAppSortAdapter
        }
        view!!.findViewById<RecyclerView>(R.id.recycler_view_common).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAllAppAdapter
        }
    }

    /**
     * 初始化 adapter
     */
    private fun initAdapter() {
        mAllAppAdapter.apply {
            bindToRecyclerView(view!!.findViewById(R.id.recycler_view_common))
            showEmptyView(requireActivity())
        }
    }

    /**
     * 初始化 RefreshLayout
     */
    private fun initRefreshLayout() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getAllAppList("more")
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // A new refresh clears any earlier no-more-data mark so paging can resume.
                    refreshLayout.setNoMoreData(false)
                    getAllAppList("refresh")
                }
            })
        }
    }

    /**
     * 获取设备已安装的应用列表
     */
    private fun getLocalApks() {
        mLocalApks.apply {
            clear()
            addAll(requireActivity().getInstalledApplications())
        }
    }

    /**
     * 获取应用分类列表
     */
    private fun getAppSortList() {
        mViewModel?.getAppSortList()
    }

    /**
     * 处理应用分类列表数据
     *
     * @param sortList 应用分类列表数据
     */
    private fun handleAppSortListData(sortList: List<AppSortBean?>) {
        mAppSortAdapter.replaceData(sortList)
    }

    /**
     * 获取应用列表
     */
    private fun getAllAppList(method: String) {
        // Only a refresh rereads installed apps, so pages loaded with "more" are filtered against
        // the same snapshot.
        if (method == "refresh") {
            getLocalApks()
        }
        mViewModel?.getAllAppList(method, mKeywords ?: "", mCateId)
    }

    /**
     * 处理应用列表数据
     */
    private fun handleAllAppListData(method: String, appList: List<AllAppInfoBean?>) {
        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // Package names of installed apps except this app's own package.
        val packnames = mLocalApks
            .asSequence()
            .filter {
                it.packageName != activity?.packageName
            }
            .map {
                it.packageName
            }
        // Example: installed com.a and this app; a page of com.a, com.b and this app shows com.b
        // and this app.
        val data = appList.filter {
            !packnames.contains(it?.packname)
        }
        // Refresh replaces the list; "more" appends to it.
        if (method == "refresh") {
            refreshLayout.finishRefresh()
            mAllAppAdapter.replaceData(data)
        } else {
            refreshLayout.finishLoadMore()
            mAllAppAdapter.addData(data)
        }
        refreshLayout.apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            // Checks the unfiltered page: an empty response marks that no more data exists, but a
            // page emptied only by filtering does not.
            if (appList.isEmpty()) {
                finishLoadMore(0, true, true)
            }
        }
    }

    /**
     * 处理安装应用数据
     */
    private fun handleInstallApkData(data: AllAppInfoBean) {
        val appDownloadUrl = data.download_url
        val packName = data.packname
        // Returns without doing anything when apkFileOf rejects the package name.
        val file = apkFileOf(packName) ?: return
        if (!file.exists()) { // 文件不存在
            showDownloadProgressDialog(appDownloadUrl, packName)
        } else {
            // 安装应用
            installApk(file)
        }
    }

    /**
     * 获取安装包文件，文件须位于下载目录中
     *
     * @param packName 包名
     */
    private fun apkFileOf(packName: String): File? {
        // Both paths are built by plain concatenation, so mParentPath must already end with a
        // separator. Example: "com.x" stays inside the directory and is returned, while "../x"
        // resolves to another parent and yields null.
        val file = File("$mParentPath$packName.apk")
        val base = File("$mParentPath.apk").canonicalFile.parentFile
        return if (file.canonicalFile.parentFile == base) file else null
    }

    /**
     * 下载apk进度条弹窗
     *
     * @param url
     * @param packName
     */
    private fun showDownloadProgressDialog(url: String, packName: String) {
        mProgressDialog.apply {
            setTitle("提示")
            setMessage("正在下载...")
            // Determinate 0–100 bar, matching the percentage passed to the progress callback.
            isIndeterminate = false
            max = 100
            // Not cancelable because the download keeps running whatever the user does.
            setCancelable(false)
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            show()
        }
        // The first callback reports progress and the second gives the saved file's path. Both
        // check isAdded so a finished download never touches a fragment that is no longer
        // attached.
        DownloadUtils.DownloadAPK({
            if (isAdded) {
                mProgressDialog.progress = it
            }
        }, {
            if (isAdded) {
                mProgressDialog.dismiss()
                installApk(File(it))
                // Tells other bus listeners to refresh their app lists after a completed download.
                StringBusState("refreshAppList").sendBusMsg()
            }
        }).execute(url, packName)
    }

    /**
     * 安装应用
     *
     * @param file 安装包文件
     */
    private fun installApk(file: File) {
        // Before Android 8.0 no install permission is asked for, so the installer opens at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || requireActivity().packageManager.canRequestPackageInstalls()) {
            requireContext().openFile(file)
            // Drops the row that started the install, because the list only holds apps that are
            // not installed.
            if (mClickPosition != -1) {
                mAllAppAdapter.remove(mClickPosition)
            }
        } else {
            // Without install permission the user is sent to the settings screen and no install
            // happens yet; a later "installApp" message retries through handleInstallApkData.
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(this)
            }
        }
    }

    /**
     * 初始化 LiveDataBus
     */
    private fun initLiveDataBus() {
        LiveDataBus.get()
            .with("busKey", StringBusState::class.java)
            .observe(this, Observer {
                // "installApp" reuses mAllAppInfoBean, which is set only by tapping a row, not by
                // the install button; nothing happens if no row has been opened.
                if (it?.key == "installApp") {
                    mAllAppInfoBean?.run {
                        handleInstallApkData(this)
                    }
                } else if (it?.key == "uninstallApp") {
                    loadAllAppData()
                } else if (it?.key == "searchApp") {
                    // The value is cast to String, so a "searchApp" message must carry a String.
                    mKeywords = it.value as String
                    loadAllAppData()
                }
            })
    }
}
