/*
 * Bus channel keys plus extensions that publish a BusState on a keyed LiveDataBus channel, using
 * the main key when none is given.
 */
package com.brireto.yiting.market.bus

const val BUS_MAIN_KEY = "busKey"
const val BUS_INSTALL_APP = "installApp"
const val BUS_UNINSTALL_APP = "uninstallApp"
const val BUS_REFRESH_APP_LIST = "refreshAppList"
const val BUS_SEARCH_APP = "searchApp"

fun BusState.sendBusMsg(msgKey: String = BUS_MAIN_KEY) {
    // Sets the value directly, so LiveData requires the call to be made on the main thread.
    LiveDataBus.get().with(msgKey).value = this
}

fun BusState.postBusMsg(msgKey: String = BUS_MAIN_KEY) {
    // postValue hands the value to the main thread, so this can be called from any thread.
    LiveDataBus.get().with(msgKey).postValue(this)
}
