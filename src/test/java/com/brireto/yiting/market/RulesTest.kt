/*
 * Tests shared rules of view models and helpers without going through their screens. It covers how
 * calls report loading, error and loaded states, how the blocked-list cache is parsed and held,
 * how AppManager finishes activities, and how the bus and toasts drop messages. run() turns each
 * state a LiveData emits during one call into a short string and waits for the closing "loaded".
 * Each expected list is therefore the exact sequence an observing screen would see.
 */
package com.brireto.yiting.market

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import com.brireto.yiting.market.api.mAppApiService
import com.brireto.yiting.market.base.viewmodel.BaseViewModel
import com.brireto.yiting.market.base.viewmodel.ErrorState
import com.brireto.yiting.market.base.viewmodel.LoadedState
import com.brireto.yiting.market.base.viewmodel.LoadingState
import com.brireto.yiting.market.base.viewmodel.State
import com.brireto.yiting.market.bus.LiveDataBus
import com.brireto.yiting.market.bus.StringBusState
import com.brireto.yiting.market.bus.sendBusMsg
import com.brireto.yiting.market.ui.appcenter.viewmodel.AppCenterViewModel
import com.brireto.yiting.market.ui.user.viewmodel.UserViewModel
import com.brireto.yiting.market.util.ACache
import com.brireto.yiting.market.util.AppManager
import com.brireto.yiting.market.util.CacheDataManager
import com.brireto.yiting.market.util.GsonUtils
import com.brireto.yiting.market.util.ToastUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /** What the state goes through, as text, until it is loaded again. */
    private fun run(states: android.arch.lifecycle.LiveData<State>, call: () -> Unit): List<String> {
        val seen = mutableListOf<String>()
        // calling stays false while observeForever hands over any value the LiveData already
        // holds, so only states caused by call() are recorded.
        var calling = false
        val observer = Observer<State> { state ->
            if (calling) seen.add(when (state) {
                is LoadingState -> "loading"
                is LoadedState -> "loaded"
                is ErrorState -> "error ${state.errorMsg}"
                is AppCenterViewModel.AllAppListState -> "apps ${state.appList.size}"
                else -> state!!.javaClass.simpleName
            })
        }
        states.observeForever(observer)
        calling = true
        call()
        // Each call here is expected to end in LoadedState; one that never does fails after
        // waitUntil's 500 rounds.
        AppDriver.waitUntil("the loaded state") { seen.lastOrNull() == "loaded" }
        // Removed before returning, so later calls on the same view model don't append to this
        // list.
        states.removeObserver(observer)
        return seen
    }

    @Test
    fun offlineFailedAndRefusedCallsEndInAnErrorMessageThenLoaded() {
        // server() makes sure the requests below have data to answer from, reloaded for this
        // test's app.
        AppDriver.server()
        val users = UserViewModel()
        // With no active network the error is reported at once: the expected list has no "loading"
        // before it.
        AppDriver.offline {
            assertEquals(listOf("error 网络连接异常，请检查网络", "loaded"), run(users.mUserState) { users.getCityGradeData() })
        }

        // A refused login still goes through loading, then the error message, then loaded.
        assertEquals(listOf("loading", "error 手机号或密码错误", "loaded"),
            run(users.mUserState) { users.login("13800138000", "wrong", "") })

        val failed = mutableListOf<String>()
        // The handlers log "ok", the error text and "loaded"; the upload of an empty map fails, so
        // only the last two appear.
        BaseViewModel().launchOnUITryCatch({ mAppApiService.uploadLocalApksInfo(emptyMap()) },
            { failed.add("ok") }, { failed.add(it) }, { failed.add("loaded") }, true)
        AppDriver.waitUntil("the failed call") { failed.lastOrNull() == "loaded" }
        assertEquals(listOf("服务器异常，请稍后重试", "loaded"), failed)
    }

    @Test
    fun noDataWithAnEmptyListCountsAsSuccess() {
        AppDriver.server()
        val center = AppCenterViewModel()
        // An answer with no data but an empty list counts as success: an AllAppListState with 0
        // apps comes before loaded.
        assertEquals(listOf("loading", "apps 0", "loaded"),
            run(center.mAppCenterState) { center.getAllAppList("refresh", "没有这个应用", "") })
    }

    @Test
    fun blockedListCacheIsReadOnceAndOnlyAsJson() {
        val cache = ACache.get(AppDriver.app)
        // A missing entry, an empty string and a non-JSON string all make the check false;
        // cacheData is cleared each round so every round reads ACache again.
        for (content in listOf(null, "", "com.example.sudoku")) {
            CacheDataManager.cacheData = null
            content?.let { cache.put("monitorAppsCache", it) }
            assertFalse(CacheDataManager.checkMonitorOpen(AppDriver.app, "com.example.sudoku"))
        }
        CacheDataManager.cacheData = null
        cache.put("monitorAppsCache", "[{\"apkname\":\"com.example.sudoku\"}]")
        assertTrue(CacheDataManager.checkMonitorOpen(AppDriver.app, "com.example.sudoku"))
        assertFalse(CacheDataManager.checkMonitorOpen(AppDriver.app, "com.example.words"))
        // The cache now holds an empty array, yet the check stays true: once parsed, the list is
        // kept in cacheData, and ACache is read again only after cacheData is cleared.
        cache.put("monitorAppsCache", "[]")
        assertTrue(CacheDataManager.checkMonitorOpen(AppDriver.app, "com.example.sudoku"))

        // isJson accepts objects and arrays; a bare number, a bare string and an unclosed brace
        // are all rejected.
        assertTrue(GsonUtils.isJson("{\"a\":1}") && GsonUtils.isJson("[1]"))
        assertFalse(GsonUtils.isJson("1") || GsonUtils.isJson("\"a\"") || GsonUtils.isJson("{"))
    }

    @Test
    fun appManagerFinishesTheOldestActivityOfAClass() {
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppManager.instance.addActivity(first)
        AppManager.instance.addActivity(second)
        // Given a class, finishActivity finishes only the first added activity of it, and the last
        // added one stays current.
        AppManager.instance.finishActivity(Activity::class.java)
        assertTrue(first.isFinishing)
        assertFalse(second.isFinishing)
        assertEquals(second, AppManager.instance.currentActivity())
        // With no argument it finishes the current activity; the second call after that must not
        // throw.
        AppManager.instance.finishActivity()
        assertTrue(second.isFinishing)
        AppManager.instance.finishActivity()
    }

    @Test
    fun busMessagesReachOnlyThoseObservingWhenSentAndToastsDropCancellations() {
        val owner = object : LifecycleOwner {
            // The owner is marked resumed so observe() delivers to it right away.
            val registry = LifecycleRegistry(this).apply { markState(Lifecycle.State.RESUMED) }
            override fun getLifecycle() = registry
        }
        // Sent before anyone observes; the assertion below shows the later observer never gets it.
        StringBusState("searchApp", "old").sendBusMsg()
        val seen = mutableListOf<StringBusState?>()
        LiveDataBus.get().with("busKey", StringBusState::class.java).observe(owner, Observer { seen.add(it) })
        StringBusState("searchApp", "new").sendBusMsg()
        assertEquals(listOf(StringBusState("searchApp", "new")), seen)

        // Reset so an earlier toast can't stand in for the one checked below.
        ShadowToast.reset()
        ToastUtils.showToast(AppDriver.app, "Job was cancelled")
        // A cancellation message produces no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
