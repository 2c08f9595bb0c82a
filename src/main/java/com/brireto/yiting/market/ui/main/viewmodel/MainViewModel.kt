/*
 * Requests the monitor app list for the phone stored in PreferencesUtils. When the reply counts as
 * success, the list is serialized with Gson and stored both in the ACache file cache and in
 * CacheDataManager.cacheData. Any other reply code, or a failure passed to the error block, sets
 * an ErrorState on mMainState.
 */
package com.brireto.yiting.market.ui.main.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.brireto.yiting.market.api.ErrorStatus
import com.brireto.yiting.market.api.mAppApiService
import com.brireto.yiting.market.base.viewmodel.BaseViewModel
import com.brireto.yiting.market.base.viewmodel.ErrorState
import com.brireto.yiting.market.base.viewmodel.LoadedState
import com.brireto.yiting.market.base.viewmodel.State
import com.brireto.yiting.market.ext.applicationContext
import com.brireto.yiting.market.ui.main.model.MonitorAppsBean
import com.brireto.yiting.market.util.ACache
import com.brireto.yiting.market.util.CacheDataManager
import com.brireto.yiting.market.util.GsonUtils
import com.brireto.yiting.market.util.PreferencesUtils

class MainViewModel : BaseViewModel() {

    /**
     * Writable only inside this class; observers see it through the read-only mMainState.
     */
    private val _mMainState = MutableLiveData<State>()
    val mMainState: LiveData<State>
        get() = _mMainState

    /**
     * 获取禁止打开的应用列表，存入 CacheDataManager 读取的缓存
     */
    fun getMonitorAppList() {
        launchOnUITryCatch({
            mAppApiService.getMonitorAppList(PreferencesUtils.mUserPhone)
        }, { bean ->
            // 没有数据时（-1 且列表为空）同样当作成功，清空禁止列表
            if (bean.code == ErrorStatus.SUCCESS || bean.code == ErrorStatus.NODATA && bean.data.isNullOrEmpty()) {
                saveMonitorApps(bean.data.orEmpty())
            } else {
                _mMainState.value = ErrorState(bean.info, bean.code)
            }
        }, { _mMainState.value = ErrorState(it) }, { _mMainState.value = LoadedState }, true)
    }

    private fun saveMonitorApps(apps: List<MonitorAppsBean>) {
        val json = GsonUtils.toJson(apps)
        ACache.get(applicationContext).put("monitorAppsCache", json)
        CacheDataManager.cacheData = json
    }
}
