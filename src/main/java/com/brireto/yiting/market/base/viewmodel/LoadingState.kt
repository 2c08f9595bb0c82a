/*
 * View-model loading state with an optional resource id, zero by default.
 */
package com.brireto.yiting.market.base.viewmodel

class LoadingState(val resId: Int = 0) : State()
