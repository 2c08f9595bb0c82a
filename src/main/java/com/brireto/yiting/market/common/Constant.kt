/*
 * Shared constant strings used as Intent extra keys, preference keys and default values, plus
 * paging settings of 20 items per page and a page value of 1.
 */
package com.brireto.yiting.market.common

object Constant {
    // SharedPreferences
    // Activity和Fragment Intent传值key值
    const val APP_ID_EXTRA_KEY = "appId"
    const val APP_SHOW_TYPE_EXTRA_KEY = "appShowType"
    const val OPEN_APP_PWD = "openAppPwd"
    const val DEFAULT_USER_PHONE="13100100101"
    const val USER_PHONE ="userPhone"
    const val APP_USE_INFO = "appUseInfo"
    const val DEFAULT_SHOW_APP_INFO = "defaultShowAppInfo"
    const val APP_AUTHORITY_SWITCH = "appAuthoritySwitch"
    const val SHARED_NAME = "_preferences"

    // paging list 每页的数据个数
    const val PAGE_SIZE = 20

    // paging list 加载的页数
    const val PAGE_NUM = 1
}
