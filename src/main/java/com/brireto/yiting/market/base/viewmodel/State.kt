/*
 * Open base class that the error, loading and loaded states extend.
 */
package com.brireto.yiting.market.base.viewmodel

open class State
