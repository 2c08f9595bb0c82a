/*
 * App name and package with a nullable icon Drawable.
 */
package com.brireto.yiting.market.ui.appcenter.model

import android.graphics.drawable.Drawable

data class InstalledAppInfoBean(
    val name: String,
    val packname: String,
    val icon: Drawable?
)
