/*
 * Loads one app's detail from the API and publishes each stage as a State through mAppDetailState.
 * getAppDetail sets LoadingState, calls the service with the app id and the stored user phone, and
 * maps the response code to an AppDetailState or an ErrorState. It sets LoadedState in the finally
 * step, so observers see a sequence of values rather than only the result.
 */
package com.brireto.yiting.market.ui.detail.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.brireto.yiting.market.api.ErrorStatus
import com.brireto.yiting.market.api.mAppApiService
import com.brireto.yiting.market.base.viewmodel.BaseViewModel
import com.brireto.yiting.market.base.viewmodel.ErrorState
import com.brireto.yiting.market.base.viewmodel.LoadedState
import com.brireto.yiting.market.base.viewmodel.LoadingState
import com.brireto.yiting.market.base.viewmodel.State
import com.brireto.yiting.market.ui.detail.model.AppDetailBean
import com.brireto.yiting.market.util.PreferencesUtils

class AppDetailViewModel : BaseViewModel() {

    /**
     * Only this class writes the state; views observe it through the read-only mAppDetailState.
     */
    private val _mAppDetailState = MutableLiveData<State>()
    val mAppDetailState: LiveData<State>
        get() = _mAppDetailState

    class AppDetailState(val appDetailBean: AppDetailBean?) : State()

    fun getAppDetail(appId: String) {
        launchOnUITryCatch(
            deferredBlock = {
                _mAppDetailState.value = LoadingState()
                mAppApiService.getAppDetail(appId, PreferencesUtils.mUserPhone)
            },
            tryBlock = { bean ->
                when {
                    ((bean.code == ErrorStatus.NODATA) && ((bean.data as Any?) is MutableList<*>) && (((bean.data as List<*>).isEmpty()))) -> {
                        // No detail to show: an empty list is not an AppDetailBean.
                        _mAppDetailState.value = AppDetailState(null)
                    }
                    bean.code == ErrorStatus.SUCCESS -> {
                        // The cast throws if a SUCCESS response carries data of another type.
                        val data = bean.data as AppDetailBean
                        _mAppDetailState.value = AppDetailState(data)
                    }
                    else -> {
                        // Reached for every code other than SUCCESS, including NODATA whose data
                        // is not an empty list; carries the server's info text and code.
                        _mAppDetailState.value = ErrorState(bean.info, bean.code)
                    }
                }
            },
            catchBlock = {
                _mAppDetailState.value = ErrorState("$it")
            },
            finallyBlock = {
                _mAppDetailState.value = LoadedState
            },
            true
        )
    }
}
