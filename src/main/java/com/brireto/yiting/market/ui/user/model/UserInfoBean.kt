/*
 * Immutable record pairing grade and area ids with their names, alongside moneys, iphone, name,
 * password and address.
 */
package com.brireto.yiting.market.ui.user.model

/**
 * Only password is non-null, so construction fails without it, while every other field may be null
 * and needs a check before use.
 */
data class UserInfoBean(
    val moneys: Double?,
    val iphone: String?,
    val name: String?,
    val password: String,
    val address: String?,
    val grade_id: Int?,
    val grade_name: String?,
    val area_id: Int?,
    val area_name: String?
)
