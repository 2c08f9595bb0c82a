/*
 * Category entry in which only isSelected can change after creation.
 */
package com.brireto.yiting.market.ui.appcenter.model

data class AppSortBean(
    val id: Int,
    val name: String,
    var isSelected: Boolean
)
