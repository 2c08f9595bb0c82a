/*
 * Open base type for messages published on the LiveData bus.
 */
package com.brireto.yiting.market.bus

open class BusState
