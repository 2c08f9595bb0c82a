package com.brireto.yiting.market.bus

/**
 * 字符串总线消息
 */
data class StringBusState(val key: String, val value: Any = "") : BusState()
