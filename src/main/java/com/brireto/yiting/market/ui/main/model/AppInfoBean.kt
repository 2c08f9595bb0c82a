/*
 * Holds an app's name, nullable Drawable icon, apkName, Int islock flag and password.
 */
package com.brireto.yiting.market.ui.main.model

import android.graphics.drawable.Drawable

data class AppInfoBean(
    val appName: String,
    val appIcon: Drawable?,
    val apkName: String,
    val islock: Int,
    val password: String
)
