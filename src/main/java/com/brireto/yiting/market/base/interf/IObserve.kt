/*
 * Default helpers that subscribe callbacks to a nullable LiveData of State, either bound to a
 * lifecycle owner or forever. The forever path hands its wrapper observer back so that
 * removeObserveForever can detach it later.
 */
package com.brireto.yiting.market.base.interf

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import com.brireto.yiting.market.base.viewmodel.State

interface IObserve {
    fun startObserve() {}

    /**
     * livedata 监听
     *
     * @param liveData:LiveData<State>
     * @param lifecycleOwner:LifecycleOwner
     * @param observer:State -> Unit
     */
    fun handleObserve(
        liveData: LiveData<State>?,
        lifecycleOwner: LifecycleOwner,
        observer: (t: State) -> Unit
    ) {
        liveData?.observe(lifecycleOwner, Observer {
            // Null emissions are dropped, so the callback only receives a non-null State.
            it ?: return@Observer
            observer(it)
        })
    }

    /**
     * livedata 永久监听
     * @param liveData:LiveData<State>
     * @param observerCallback:Observer<State> -> Unit
     * @param observe:State -> Unit
     */
    fun handleObserveForever(
        liveData: LiveData<State>?,
        observerCallback: (observer: Observer<State>) -> Unit,
        observe: (t: State) -> Unit
    ) {
        val observer = Observer<State> {
            it ?: return@Observer
            observe(it)
        }
        liveData?.observeForever(observer)
        // The wrapper is passed back even when liveData is null. Keep it for removeObserveForever,
        // or the forever subscription cannot be removed.
        observerCallback(observer)
    }

    /**
     * livedata 取消永久监听
     * @param liveData:LiveData<State>
     * @param observer:Observer<State>
     */
    fun removeObserveForever(liveData: LiveData<State>?, observer: Observer<State>?) {
        if (observer != null) {
            liveData?.removeObserver(observer)
        }
    }

}
