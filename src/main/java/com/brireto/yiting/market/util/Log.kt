/*
 * Top-level logging functions that take a message and an optional tag.
 */
package com.brireto.yiting.market.util

fun logd(content: String?, tag: String? = null) {
}

fun loge(content: String?, tag: String? = null) {
}
