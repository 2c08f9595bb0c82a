/*
 * Holds the base address and the relative endpoint paths that the AppApiService annotations append
 * to it; the paths have no leading slash, so Retrofit resolves them under the base URL's /api/
 * segment.
 */
package com.brireto.yiting.market.api

object ApiConstant {
    /**
     * RetrofitHelper uses this only when the market.baseUrl system property is unset.
     */
    const val REQUEST_BASE_URL = "https://www.market-host.example/api/"

    //用户信息相关
    const val LOGIN = "Login/checkLogin"
    const val GET_USER_INFO = "Members/getUserInfo"
    const val SAVE_USER_INFO = "Members/saveInfo"
    const val GET_CITY_GRADE_DATA = "Members/getAreaData"

    //应用相关
    const val UPLOAD_LOCAL_APKS_INFO = "Applications/UpdateApkAll"
    const val UPLOAD_APP_USE_TIME = "Applications/SendApplyUseTime"
    const val GET_DEFAULT_SHOW_APP = "Applications/systemInfoShow"
    const val GET_MONITOR_APP_LIST = "Applications/getNotOpenApp"
    const val APPLY_OPEN_APP = "Applications/applyOpenApp"
    const val GET_SERVER_APKS = "Applications/GetApkShowAll"

    const val GET_APP_SORT_LIST = "Resources/index"
    const val GET_ALL_APP_LIST = "Resources/application_list"
    const val GET_APP_DETAIL = "Resources/application_details"

}
