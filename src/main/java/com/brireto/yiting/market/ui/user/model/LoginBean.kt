/*
 * Data holder with a single non-null string field, iphone.
 */
package com.brireto.yiting.market.ui.user.model

data class LoginBean(
    val iphone: String
)
