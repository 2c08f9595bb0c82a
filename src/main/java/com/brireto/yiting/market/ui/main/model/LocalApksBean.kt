/*
 * Holds apkname and apkinfo, with islock, isshow and issystem stored as Strings.
 */
package com.brireto.yiting.market.ui.main.model

data class LocalApksBean(
    val apkname: String,
    val apkinfo: String,
    val islock: String,
    val isshow: String,
    val issystem: String,
)
