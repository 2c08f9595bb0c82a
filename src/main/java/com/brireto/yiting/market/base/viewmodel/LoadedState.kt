/*
 * Single shared view-model state signalling that loading finished; one instance serves every use.
 */
package com.brireto.yiting.market.base.viewmodel

object LoadedState : State()
