/*
 * Generic response wrapper pairing a status code and message with a payload.
 */
package com.brireto.yiting.market.base.bean

data class BaseBean<T>(
    val code: Int,
    val info: String,
    val data: T
)
