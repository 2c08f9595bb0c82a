package com.brireto.yiting.market.ext

/**
 * 是否为手机号：1 开头，第二位 3-9，共 11 位数字
 */
fun String.isMobile(): Boolean = Regex("^1[3-9]\\d{9}$").matches(this)
