/*
 * Process-wide singleton that creates one BusLiveData per key on first request, in a shared map.
 * Every with call for a key returns that same object, whatever type is asked for.
 */
package com.brireto.yiting.market.bus

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

/**
 * 消息总线：每个 key 一条 LiveData；消息只送到发送时已在观察的 observer，
 * 后来的 observer 收不到之前的消息
 */
class LiveDataBus private constructor() {

    private val mBus = HashMap<String, BusLiveData<Any>>()

    fun with(key: String): MutableLiveData<Any> = with(key, Any::class.java)

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> =
        mBus.getOrPut(key) { BusLiveData() } as MutableLiveData<T>

    private class BusLiveData<T> : MutableLiveData<T>() {
        private var mVersion = 0

        override fun setValue(value: T?) {
            mVersion++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
            val startVersion = mVersion
            // Each wrapped observer records the version at subscription. For example, subscribing
            // at version 3 skips the current value and first delivers the value that makes it 4.
            super.observe(owner, Observer { if (mVersion > startVersion) observer.onChanged(it) })
        }
    }

    companion object {
        private val INSTANCE by lazy { LiveDataBus() }

        fun get(): LiveDataBus = INSTANCE
    }
}
