package com.brireto.yiting.market.common

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment

/**
 * 底部导航栏Item信息
 */
data class TabItemInfo(var fragmentClass: Class<out Fragment> , @StringRes var nameResource: Int, @DrawableRes var iconResource: Int)
