/*
 * Checks that the app keeps listed apps out of the foreground. The tests add fake usage events,
 * let the main looper run so the monitor service can poll, and then read which activity the
 * service started. In the first test, the home screen stores the list in ACache and asks for
 * MonitorService. After that, a listed package coming to the front brings up StartActivity and a
 * toast, but only while PreferencesUtils.mAppAuthoritySwitch is on. The other tests check that
 * StartActivity sends the user to the launcher home and finishes, and that reaching home queues
 * exactly one SuperviseService job whose work runs without throwing.
 */
package com.brireto.yiting.market

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.brireto.yiting.market.service.MonitorService
import com.brireto.yiting.market.service.SuperviseService
import com.brireto.yiting.market.util.ACache
import com.brireto.yiting.market.util.CacheDataManager
import com.brireto.yiting.market.util.PreferencesUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BlockingTest {
    @After
    fun close() = AppDriver.closeAll()

    /** Brings an app to the front and lets the service poll; returns the activity it started, if any. */
    private fun foreground(packageName: String): Intent? {
        val usage = AppDriver.app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND)
        // Two seconds of main-looper time give the running service room to poll after the event is
        // added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Drains every queued started activity and keeps only the last, so starts from one call
        // never show up in the next; null means nothing was started.
        return generateSequence { shadowOf(AppDriver.app).nextStartedActivity }.lastOrNull()
    }

    @Test
    fun blockedAppInFrontIsSentHomeWhileTheSwitchIsOn() {
        // Clearing the in-memory copy makes the next check read the list from ACache again, not
        // what an earlier test left behind.
        CacheDataManager.cacheData = null
        AppDriver.startToHome()
        AppDriver.waitUntil("the blocked list") { ACache.get(AppDriver.app).getAsString("monitorAppsCache") != null }
        // Robolectric only records the request, so the test creates MonitorService and delivers
        // its start command itself.
        assertEquals(MonitorService::class.java.name, shadowOf(AppDriver.app).nextStartedService.component!!.className)
        Robolectric.buildService(MonitorService::class.java).create().startCommand(0, 1)
        // Drops the activities started while reaching home, so foreground() sees only what the
        // service starts.
        shadowOf(AppDriver.app).clearNextStartedActivities()

        // A package that is absent from the loaded list is left in front and nothing is started.
        assertNull(foreground("com.example.kousuan"))
        assertEquals(StartActivity::class.java.name, foreground("com.example.sudoku")!!.component!!.className)
        assertEquals("禁止该应用打开", ShadowToast.getTextOfLatestToast())

        // With the switch off, neither a listed package nor the market itself triggers a start.
        PreferencesUtils.mAppAuthoritySwitch = false
        assertNull(foreground("com.example.sudoku"))
        assertNull(foreground(AppDriver.app.packageName))
    }

    @Test
    fun startActivitySendsTheUserHomeAndCloses() {
        val start = AppDriver.open(StartActivity::class.java)
        val home = shadowOf(start).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(start.isFinishing)
    }

    @Test
    fun superviseWorkIsQueuedByHomeAndRuns() {
        // Reaching home is enough to schedule the work, so exactly one pending job must exist and
        // it must name SuperviseService.
        AppDriver.startToHome()
        val jobs = AppDriver.app.getSystemService(android.app.job.JobScheduler::class.java).allPendingJobs
        assertEquals(SuperviseService::class.java.name, jobs.single().service.className)
        val service = Robolectric.buildService(SuperviseService::class.java).create().get()
        // onHandleWork is not public, so it is invoked by reflection with an initApplication
        // intent; any exception it throws fails the test.
        SuperviseService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            .invoke(service, Intent("initApplication"))
    }
}
