/*
 * Drives the app center screen: it wires three fragment tabs into a ViewPager and TabLayout, and
 * loads the category list and a paged list of all apps from the API. Both loaders post into one
 * LiveData, going LoadingState, then a result or ErrorState, then LoadedState, so an observer
 * tells the outcome by the State subclass it receives. getAllAppList keeps the page number across
 * calls and initAllAppListMap reads it, so the page advances only through that method. Each
 * request carries the user phone from PreferencesUtils.
 */
package com.brireto.yiting.market.ui.appcenter.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import com.brireto.yiting.market.R
import com.brireto.yiting.market.adapter.AppCenterFragmentAdapter
import com.brireto.yiting.market.api.ErrorStatus
import com.brireto.yiting.market.api.mAppApiService
import com.brireto.yiting.market.base.bean.BaseBean
import com.brireto.yiting.market.base.viewmodel.BaseViewModel
import com.brireto.yiting.market.base.viewmodel.ErrorState
import com.brireto.yiting.market.base.viewmodel.LoadedState
import com.brireto.yiting.market.base.viewmodel.LoadingState
import com.brireto.yiting.market.base.viewmodel.State
import com.brireto.yiting.market.common.Constant
import com.brireto.yiting.market.common.TabItemInfo
import com.brireto.yiting.market.ui.appcenter.model.AllAppInfoBean
import com.brireto.yiting.market.ui.appcenter.model.AppSortBean
import com.brireto.yiting.market.ui.appcenter.view.AllAppFragment
import com.brireto.yiting.market.ui.appcenter.view.AppCenterActivity
import com.brireto.yiting.market.ui.appcenter.view.InstalledAppFragment
import com.brireto.yiting.market.ui.appcenter.view.UnInstallAppFragment
import com.brireto.yiting.market.util.PreferencesUtils

class AppCenterViewModel : BaseViewModel() {

    /**
     * Written only inside this class; the view reads it through mAppCenterState. Both loaders
     * share it, so AppSortListState and AllAppListState arrive on the same stream.
     */
    private val _mAppCenterState = MutableLiveData<State>()
    val mAppCenterState: LiveData<State>
        get() = _mAppCenterState


    /**
     * 初始化viewpager
     */
    fun initTabView(
        activity: AppCenterActivity,
        tabLayout: TabLayout,
        viewPager: ViewPager
    ) {
        // Insertion order sets the tab order: index 0 is all apps, 1 installed, 2 not installed,
        // and setCurrentItem(0) below opens the all-apps tab.
        val appCenterPageList = mutableListOf<TabItemInfo>()
        appCenterPageList.add(
            TabItemInfo(
                AllAppFragment::class.java,
                R.string.all_app,
                0
            )
        )
        appCenterPageList.add(
            TabItemInfo(
                InstalledAppFragment::class.java,
                R.string.installed_app,
                0
            )
        )
        appCenterPageList.add(
            TabItemInfo(
                UnInstallAppFragment::class.java,
                R.string.uninstall_app,
                0
            )
        )
        val adapter = AppCenterFragmentAdapter(
            activity,
            activity.supportFragmentManager,
            appCenterPageList
        )
        // With three pages the limit is 2, so every tab's fragment stays alive whichever tab is
        // shown, and switching tabs does not rebuild them.
        viewPager.offscreenPageLimit = appCenterPageList.size - 1
        viewPager.adapter = adapter
        // The adapter is set first so the TabLayout builds its tabs from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager)
        viewPager.setCurrentItem(0, true)
    }

    /**
     * 请求应用分类列表
     */
    fun getAppSortList() {
        // The first block posts LoadingState and makes the call, the second handles the returned
        // bean, the third gets a thrown failure, and the last posts LoadedState.
        launchOnUITryCatch(
            {
                _mAppCenterState.value = LoadingState()
                mAppApiService.getAppSortList(PreferencesUtils.mUserPhone)
            },
            {
                // NODATA with an empty list counts as a good result, so the view gets an empty
                // list instead of an error. NODATA with items, or any code other than SUCCESS,
                // becomes an ErrorState with the server's info and code.
                if (it.code == ErrorStatus.NODATA && it.data is MutableList<AppSortBean> && it.data.isEmpty()) {
                    _mAppCenterState.value = AppSortListState(it.data)
                } else if (it.code == ErrorStatus.SUCCESS) {
                    _mAppCenterState.value = AppSortListState(it.data)
                } else {
                    _mAppCenterState.value = ErrorState(it.info, it.code)
                }
            },
            { _mAppCenterState.value = ErrorState(it) },
            {
                _mAppCenterState.value = LoadedState
            }, true
        )
    }

    //页码
    private var mPageNum = Constant.PAGE_NUM

    /**
     * 请求全部应用列表
     */
    fun getAllAppList(method: String, keywords: String, cateId: String) {
        // mPageNum must be set before the map is built, because initAllAppListMap reads it.
        // "refresh" restarts at page 1; any other method asks for the next page. A failed request
        // puts back the page before it, so that no page is skipped.
        val lastPageNum = mPageNum
        // For example, a refresh sets PAGE_NUM, and each later call with another method gives
        // PAGE_NUM + 1, then PAGE_NUM + 2.
        mPageNum = when (method) {
            "refresh" -> {
                Constant.PAGE_NUM
            }
            else -> {
                mPageNum + 1
            }
        }
        //请求参数map
        val map = initAllAppListMap(keywords, cateId)
        launchOnUITryCatch(
            {
                _mAppCenterState.value = LoadingState()
                mAppApiService.getAllAppList(map)
            },
            {
                if (it.code == ErrorStatus.NODATA && it.data is MutableList<AllAppInfoBean> && it.data.isEmpty()) {
                    // The method string goes into the state so the observer knows which call this
                    // page answers.
                    _mAppCenterState.value = AllAppListState(method, it.data)
                } else if (it.code == ErrorStatus.SUCCESS) {
                    _mAppCenterState.value = AllAppListState(method, it.data)
                } else {
                    mPageNum = lastPageNum
                    _mAppCenterState.value = ErrorState(it.info, it.code)
                }
            },
            {
                mPageNum = lastPageNum
                _mAppCenterState.value = ErrorState(it)
            },
            {
                _mAppCenterState.value = LoadedState
            }, true
        )
    }

    /**
     * 初始化获取全部应用列表的参数map
     */
    private fun initAllAppListMap(keywords: String, cateId: String): Map<String, String> {
        val map = linkedMapOf<String, String>()
        map["iphone"] = PreferencesUtils.mUserPhone//手机号
        map["keywords"] = keywords //搜索关键字
        map["pageSize"] = Constant.PAGE_SIZE.toString() //一页获取的数据个数
        // This reads mPageNum when the map is built, so it sends the page that getAllAppList has
        // already chosen.
        map["pageNumber"] = mPageNum.toString() //页码
        map["cate_id"] = cateId //分类id
        return map
    }

    /**
     * Carries the category list for a SUCCESS reply or an empty NODATA reply.
     */
    class AppSortListState(val sortList: List<AppSortBean>) : State()

    /**
     * Pairs the page of apps with the method that asked for it. The list is empty when the server
     * answered NODATA.
     */
    class AllAppListState(val method: String, val appList: List<AllAppInfoBean>) : State()

}
