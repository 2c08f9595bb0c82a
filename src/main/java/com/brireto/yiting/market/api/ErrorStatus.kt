/*
 * Defines numeric status codes: SUCCESS is 0, the error codes run from 1002 to 1005, and NODATA is
 * -1.
 */
package com.brireto.yiting.market.api

object ErrorStatus {
    /**
     * 访问正常
     */
    const val SUCCESS = 0
    /**
     * 未知错误
     */
    @JvmField
    var UNKNOWN_ERROR = 1002
    /**
     * 服务器内部错误
     */
    @JvmField
    var SERVER_ERROR = 1003
    /**
     * 网络错误
     */
    @JvmField
    var NETWORK_ERROR = 1004
    /**
     * API 解析异常
     */
    @JvmField
    val API_ERROR = 1005
    const val NODATA = -1
}
