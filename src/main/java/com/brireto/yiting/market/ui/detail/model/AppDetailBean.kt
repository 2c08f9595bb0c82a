package com.brireto.yiting.market.ui.detail.model

/**
 * 应用详情
 */
data class AppDetailBean(
    val id: Int,
    val name: String,
    val icon: String,
    val introduction: String,
    val packname: String,
    val imgList: List<String>?
)
