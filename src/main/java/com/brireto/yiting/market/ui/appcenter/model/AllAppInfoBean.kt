/*
 * Immutable record of one listed app, with its download URL and icon.
 */
package com.brireto.yiting.market.ui.appcenter.model

data class AllAppInfoBean(
    val id: Int,
    val name: String,
    val introduction: String,
    val version: String,
    val packname: String,
    val download_url: String,
    val icon: String
)
