/*
 * A base ViewModel that runs request coroutines on the main dispatcher and keeps every launched
 * Job until it completes. It cancels any still listed when the ViewModel is cleared or an observed
 * lifecycle reaches ON_DESTROY. launchOnUITryCatch starts a coroutine that calls tryCatch.
 * tryCatch checks connectivity, creates the Deferred and awaits it, then passes the result to
 * tryBlock, or a converted error message to catchBlock, followed by finallyBlock. initResult turns
 * a BaseBean's code into a success or error callback.
 */
package com.brireto.yiting.market.base.viewmodel

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel

import com.brireto.yiting.market.api.ErrorStatus
import com.brireto.yiting.market.api.exception.ExceptionHandle
import com.brireto.yiting.market.base.bean.BaseBean
import com.brireto.yiting.market.ext.applicationContext
import com.brireto.yiting.market.ext.isNetWorkConnected
import com.brireto.yiting.market.util.loge

import java.net.ConnectException
import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 描述　: ViewModel基类
 */
open class BaseViewModel : ViewModel(), LifecycleObserver, CoroutineScope {

    /**
     * Jobs started by launchOnUI that have not yet completed; each one removes itself on
     * completion, and clearLaunchTask cancels whatever remains.
     */
    private val mLaunchManager = arrayListOf<Job>()

    /**
     * Every coroutine launched from this scope starts on the main thread; only prepareAsync
     * switches to IO.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main


    fun <T> launchOnUITryCatch(deferredBlock: () -> Deferred<T>,
                               tryBlock: suspend CoroutineScope.(T) -> Unit,
                               catchBlock: suspend CoroutineScope.(String) -> Unit,
                               finallyBlock: suspend CoroutineScope.() -> Unit,
                               handleCancellationExceptionManually: Boolean
    ) {

        launchOnUI {
            tryCatch(deferredBlock, tryBlock, catchBlock, finallyBlock, handleCancellationExceptionManually)
        }
    }

    /**
     * Start CoroutineScope
     * @param block 代码块
     */
    private fun launchOnUI(block: suspend CoroutineScope.() -> Unit) {
        val job: Job = launch { block() }
        mLaunchManager.add(job)
        // Removing the job on completion keeps the list limited to jobs that are still running.
        job.invokeOnCompletion {
            mLaunchManager.remove(job)
        }
    }

    /**
     * 预处理协程
     */
    internal suspend fun <T> prepareAsync(deferred: Deferred<T>): T =
        withContext(Dispatchers.IO) {
            // withContext(IO) only returns the already-created Deferred; the await happens
            // afterwards, back in the caller's context.
            deferred
        }.await()

    internal suspend fun <T> tryCatch(
        deferredBlock: () -> Deferred<T>,
        tryBlock: suspend CoroutineScope.(T) -> Unit,
        catchBlock: suspend CoroutineScope.(String) -> Unit,
        finallyBlock: suspend CoroutineScope.() -> Unit,
        handleCancellationExceptionManually: Boolean = false
    ) {
        coroutineScope {
            if (applicationContext.isNetWorkConnected()) {
                try {
                    tryBlock(prepareAsync(deferredBlock()))
                } catch (e: Throwable) {
                    // Cancellation is rethrown unless the caller opts in, so a job cancelled by
                    // clearLaunchTask ends without calling catchBlock.
                    if (e is CancellationException && !handleCancellationExceptionManually) {
                        throw e
                    } else {
                        catchBlock(ExceptionHandle.handleException(e))
                    }
                } finally {
                    finallyBlock()
                }
            } else {
                // Without a network connection deferredBlock is never called; catchBlock gets the
                // message ExceptionHandle produces for a ConnectException.
                catchBlock(ExceptionHandle.handleException(ConnectException()))
                finallyBlock()
            }
        }
    }

    /**
     * 同生命周期
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        loge("BaseViewModel-onDestroy")
        clearLaunchTask()
    }

    private fun clearLaunchTask() {
        for (job in mLaunchManager) {
            if (job.isActive || !job.isCancelled) {
                job.cancel()
            }
        }
        mLaunchManager.clear()
    }

    override fun onCleared() {
        super.onCleared()
        loge("BaseViewModel-onCleared")
        clearLaunchTask()
    }


    fun <T> BaseBean<T?>.initResult(errorBlock: (String, Int) -> Unit, successBlock: (T?) -> Unit) {

        when {
            // An empty list with code NODATA counts as success, e.g. NODATA with data [] calls
            // successBlock([]), while NODATA with non-list or non-empty data falls through to
            // errorBlock.
            code==ErrorStatus.NODATA && data is MutableList<*> && (data as List<*>).isEmpty() -> successBlock(data)
            code==ErrorStatus.SUCCESS -> successBlock(data)
            else -> errorBlock(info,code)
        }

    }


}
