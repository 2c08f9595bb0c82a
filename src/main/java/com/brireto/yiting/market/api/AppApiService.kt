/*
 * Declares the server calls as a Retrofit interface of form-encoded POSTs, each returning a
 * Deferred that RetrofitHelper's coroutine call adapter completes with the body parsed by Gson
 * into a BaseBean. Most calls identify the user by the phone number sent in the iphone field.
 * Calls taking a FieldMap send every map entry as a form field. The top-level mAppApiService
 * creates the implementation once, on first access, from the shared Retrofit.
 */
package com.brireto.yiting.market.api

import com.brireto.yiting.market.base.bean.BaseBean
import com.brireto.yiting.market.ui.appcenter.model.AllAppInfoBean
import com.brireto.yiting.market.ui.appcenter.model.AppSortBean
import com.brireto.yiting.market.ui.detail.model.AppDetailBean
import com.brireto.yiting.market.ui.main.model.DefaultApkInfoBean
import com.brireto.yiting.market.ui.main.model.MonitorAppsBean
import com.brireto.yiting.market.ui.main.model.ServerApksBean
import com.brireto.yiting.market.ui.user.model.CityGradeBean
import com.brireto.yiting.market.ui.user.model.LoginBean
import com.brireto.yiting.market.ui.user.model.UserInfoBean
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AppApiService {

  @FormUrlEncoded
  @POST(ApiConstant.LOGIN)
  fun login(
      @Field("password") password: String,
      @Field("iphone") phone: String,
      @Field("system_info") systemInfo: String
  ): Deferred<BaseBean<LoginBean>>

  @FormUrlEncoded
  @POST(ApiConstant.GET_CITY_GRADE_DATA)
  fun getCityGradeData(@Field("iphone") phone: String): Deferred<BaseBean<CityGradeBean>>

  @FormUrlEncoded
  @POST(ApiConstant.GET_USER_INFO)
  fun getUserInfo(@Field("iphone") phone: String): Deferred<BaseBean<UserInfoBean>>

  /**
   * The accepted keys are not fixed here, so callers must build the map themselves. The reply's
   * data is typed as Any, so Gson gives it no specific bean type.
   */
  @FormUrlEncoded
  @POST(ApiConstant.SAVE_USER_INFO)
  fun saveUserInfo(@FieldMap map: Map<String, String>): Deferred<BaseBean<Any>>

  @FormUrlEncoded
  @POST(ApiConstant.UPLOAD_LOCAL_APKS_INFO)
  fun uploadLocalApksInfo(@FieldMap map: Map<String, String>): Deferred<BaseBean<Any>>

  @FormUrlEncoded
  @POST(ApiConstant.UPLOAD_APP_USE_TIME)
  fun uploadAppUseTime(@FieldMap map: Map<String, String>): Deferred<BaseBean<Any>>

  @FormUrlEncoded
  @POST(ApiConstant.GET_DEFAULT_SHOW_APP)
  fun getDefaultShowApp(@Field("iphone") phone: String): Deferred<BaseBean<DefaultApkInfoBean>>

  @FormUrlEncoded
  @POST(ApiConstant.GET_MONITOR_APP_LIST)
  fun getMonitorAppList(@Field("iphone") phone: String): Deferred<BaseBean<List<MonitorAppsBean>>>

  @FormUrlEncoded
  @POST(ApiConstant.APPLY_OPEN_APP)
  fun applyOpenApp(
      @Field("apkname") apkname: String, @Field("iphone") phone: String
  ): Deferred<BaseBean<Any>>

  @FormUrlEncoded
  @POST(ApiConstant.GET_SERVER_APKS)
  fun getServerApks(@FieldMap map: Map<String, String>): Deferred<BaseBean<List<ServerApksBean>>>

  @FormUrlEncoded
  @POST(ApiConstant.GET_APP_SORT_LIST)
  fun getAppSortList(@Field("iphone") phone: String): Deferred<BaseBean<List<AppSortBean>>>

  @FormUrlEncoded
  @POST(ApiConstant.GET_ALL_APP_LIST)
  fun getAllAppList(@FieldMap map: Map<String, String>): Deferred<BaseBean<List<AllAppInfoBean>>>

  /**
   * appId is sent as the id form field.
   */
  @FormUrlEncoded
  @POST(ApiConstant.GET_APP_DETAIL)
  fun getAppDetail(
      @Field("id") appId: String,
      @Field("iphone") phone: String
  ): Deferred<BaseBean<AppDetailBean>>
}

/**
 * lazy uses its default synchronized mode, so the first access from any thread creates the
 * service. A later destroyRetrofit does not replace it, because the service keeps the Retrofit it
 * was created from.
 */
val mAppApiService: AppApiService by lazy {
  RetrofitHelper.getRetrofit().create(AppApiService::class.java)
}
