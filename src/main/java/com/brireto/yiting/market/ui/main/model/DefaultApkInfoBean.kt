/*
 * Holds a nullable password and a nullable list of nested apkname and name pairs.
 */
package com.brireto.yiting.market.ui.main.model

data class DefaultApkInfoBean(
    val password: String?,
    val defaultAppShow: List<DefaultApkInfo>?,
) {
    data class DefaultApkInfo(
        val apkname: String,
        val name: String,
    )
}
