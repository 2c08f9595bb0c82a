/*
 * View-model error state carrying a message, an error code and a source.
 */
package com.brireto.yiting.market.base.viewmodel

class ErrorState(
    val errorMsg: String,
    val errorCode: Int = -17,
    val source: String = ""
) : State()
