/*
 * Runs the user screens' network calls and publishes every outcome through one LiveData of State
 * objects. Each public method sets LoadingState, calls an mAppApiService endpoint inside
 * launchOnUITryCatch, then maps the reply. A NODATA code with an empty list becomes an empty
 * result, SUCCESS carries the data, and any other code becomes ErrorState with the server's info
 * and code. Thrown errors become ErrorState, and a fourth lambda sets LoadedState. Because every
 * call writes the same LiveData, observers tell results apart by State subclass and see only the
 * latest value.
 */
package com.brireto.yiting.market.ui.user.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.brireto.yiting.market.api.ErrorStatus
import com.brireto.yiting.market.api.mAppApiService
import com.brireto.yiting.market.base.bean.BaseBean
import com.brireto.yiting.market.base.viewmodel.BaseViewModel
import com.brireto.yiting.market.base.viewmodel.ErrorState
import com.brireto.yiting.market.base.viewmodel.LoadedState
import com.brireto.yiting.market.base.viewmodel.LoadingState
import com.brireto.yiting.market.base.viewmodel.State
import com.brireto.yiting.market.ui.user.model.CityGradeBean
import com.brireto.yiting.market.ui.user.model.LoginBean
import com.brireto.yiting.market.ui.user.model.UserInfoBean
import com.brireto.yiting.market.util.PreferencesUtils

class UserViewModel : BaseViewModel() {

    /**
     * Single backing store for every state below; only this class writes it, and outside code
     * reads it through mUserState.
     */
    private val _mUserState = MutableLiveData<State>()
    val mUserState: LiveData<State>
        get() = _mUserState

    /**
     * loginBean is null when the server answers code -1 with an empty list.
     */
    class LoginState(val loginBean: LoginBean?) : State()

    /**
     * Never null: an empty NODATA reply is turned into a bean with two empty lists, so observers
     * can iterate without null checks.
     */
    class CityGradeDataState(val cityGradeBean: CityGradeBean) : State()

    /**
     * userInfoBean is null when the server answers code -1 with an empty list (no saved info).
     */
    class UserInfoState(val userInfoBean: UserInfoBean?) : State()

    /**
     * Holds whatever data the save call returned, which may be the empty list from a NODATA reply.
     */
    class SaveUserInfoState(val result: Any?) : State()

    /**
     * The service receives pwd before phone, unlike this method's parameter order.
     */
    fun login(phone: String, pwd: String, systemInfo: String) {
        launchOnUITryCatch({
            _mUserState.value = LoadingState()
            mAppApiService.login(pwd, phone, systemInfo)
        }, { bean ->
            if (bean.code == ErrorStatus.NODATA && (bean.data as Any?) is MutableList<*>
                && (bean.data as MutableList<*>).isEmpty()
            ) {
                // Only a NODATA code together with an empty list counts as "no login data". A
                // NODATA code with any other payload falls through to ErrorState.
                _mUserState.value = LoginState(null)
            } else if (bean.code == ErrorStatus.SUCCESS) {
                _mUserState.value = LoginState(bean.data)
            } else {
                _mUserState.value = ErrorState(bean.info, bean.code)
            }
        }, { _mUserState.value = ErrorState(it) }, { _mUserState.value = LoadedState }, true)
    }

    fun getCityGradeData() {
        launchOnUITryCatch({
            _mUserState.value = LoadingState()
            // The phone number is read from PreferencesUtils when the call runs, not passed in by
            // the caller.
            mAppApiService.getCityGradeData(PreferencesUtils.mUserPhone)
        }, { bean ->
            if (bean.code == ErrorStatus.NODATA && (bean.data as Any?) is MutableList<*>
                && (bean.data as MutableList<*>).isEmpty()
            ) {
                // Example: a reply with code NODATA and data [] yields CityGradeBean([], [])
                // rather than an error.
                _mUserState.value = CityGradeDataState(CityGradeBean(emptyList(), emptyList()))
            } else if (bean.code == ErrorStatus.SUCCESS) {
                _mUserState.value = CityGradeDataState(bean.data)
            } else {
                _mUserState.value = ErrorState(bean.info, bean.code)
            }
        }, { _mUserState.value = ErrorState(it) }, { _mUserState.value = LoadedState }, true)
    }

    fun getUserInfo() {
        launchOnUITryCatch({
            _mUserState.value = LoadingState()
            mAppApiService.getUserInfo(PreferencesUtils.mUserPhone)
        }, { bean ->
            if (bean.code == ErrorStatus.NODATA && (bean.data as Any?) is MutableList<*>
                && (bean.data as MutableList<*>).isEmpty()
            ) {
                _mUserState.value = UserInfoState(null)
            } else if (bean.code == ErrorStatus.SUCCESS) {
                // The explicit cast means a SUCCESS payload of another type throws here, where the
                // error lambda turns it into an ErrorState.
                _mUserState.value = UserInfoState((bean.data as UserInfoBean))
            } else {
                _mUserState.value = ErrorState(bean.info, bean.code)
            }
        }, { _mUserState.value = ErrorState(it) }, { _mUserState.value = LoadedState }, true)
    }

    fun saveUserInfo(
        phone: String, name: String, address: String, cityId: String,
        gradeId: String
    ) {
        // The request map is built before the coroutine starts, so it captures the argument values
        // at call time.
        val map =
            initSaveUserInfoMap(phone, name, address, cityId, gradeId)
        launchOnUITryCatch({
            _mUserState.value = LoadingState()
            mAppApiService.saveUserInfo(map)
        }, { bean ->
            if (bean.code == ErrorStatus.NODATA && bean.data is MutableList<*>
                && (bean.data as MutableList<*>).isEmpty()
            ) {
                // Both NODATA-empty and SUCCESS emit SaveUserInfoState, so observers see the same
                // state type for either outcome.
                _mUserState.value = SaveUserInfoState(bean.data)
            } else if (bean.code == ErrorStatus.SUCCESS) {
                _mUserState.value = SaveUserInfoState(bean.data)
            } else {
                _mUserState.value = ErrorState(bean.info, bean.code)
            }
        }, { _mUserState.value = ErrorState(it) }, { _mUserState.value = LoadedState }, true)
    }

    /**
     * Keys are the server's field names: the phone goes under "iphone" and cityId under "area_id".
     */
    private fun initSaveUserInfoMap(
        phone: String,
        name: String,
        address: String,
        cityId: String,
        gradeId: String
    ): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        map["iphone"] = phone
        map["name"] = name
        map["address"] = address
        map["area_id"] = cityId
        map["grade_id"] = gradeId
        return map
    }
}
