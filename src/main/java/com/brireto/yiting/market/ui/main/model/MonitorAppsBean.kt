/*
 * Wraps a single apkname string as an immutable data value.
 */
package com.brireto.yiting.market.ui.main.model

data class MonitorAppsBean(
    val apkname: String,
)
