/*
 * Drives the app under Robolectric as a person would: starts the market server's stand-in and
 * points the app at it, opens the launcher activity, answers the permission prompt, follows the
 * activities that the app starts, and reads or draws what a screen shows. The README's start uses
 * it, and so do the tests.
 */
package com.brireto.yiting.market

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.app.JobIntentService
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brireto.yiting.market.server.MarketServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

object AppDriver {
    val app get() = RuntimeEnvironment.getApplication()
    private var appInUse: Any? = null
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** The server's stand-in, started once; for each new app (each test) its data file is read again. */
    fun server(): MarketServer = MarketServer.startOnce().also {
        if (appInUse !== app) {
            // FileProvider and JobIntentService keep what they looked up in the first app; each
            // test has its own app, storage folders and job scheduler
            for ((owner, field) in listOf(FileProvider::class.java to "sCache", JobIntentService::class.java to "sClassWorkEnqueuer")) {
                (owner.getDeclaredField(field).apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            }
            it.reload()
            appInUse = app
        }
    }

    /** Runs the main looper, and lets background work (network, downloads) go on, until check() holds. */
    fun waitUntil(what: String = "the app", check: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Runs block with no active network, then puts the network back. */
    fun offline(block: () -> Unit) {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        try {
            block()
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network)
        }
    }

    /** Closes the activities that were opened, last first, as a test ends. */
    fun closeAll() {
        opened.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        opened.clear()
    }

    /** Taps a view after a pause, as a person would (the app ignores taps that come too fast). */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the server's stand-in (once) and opens the activity that the launcher opens. */
    fun launch(): Activity {
        server()
        return build(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Starts the server's stand-in (once) and opens one of the app's activities. */
    fun <T : Activity> open(activity: Class<T>, vararg extras: Pair<String, String>): T {
        server()
        val intent = Intent(app, activity)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return build(intent)
    }

    /** Builds and shows the activity that an intent names. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> build(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent)
            .also { opened.add(it) }.setup().get()

    /** The next activity of this app that the app started, built and shown. */
    fun <T : Activity> next(): T {
        var intent: Intent? = null
        waitUntil("an activity to start") {
            intent = shadowOf(app).nextStartedActivity
            intent != null && intent!!.component?.packageName == app.packageName
        }
        return build(intent!!)
    }

    /** Answers the permission prompt that the app raised, allowing or denying every permission it asked for. */
    fun answerPermissions(allow: Boolean): List<String> {
        val prompt = next<Activity>()
        val request = shadowOf(prompt).lastRequestedPermission
        if (allow) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = IntArray(request.requestedPermissions.size) {
            if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, result)
        return request.requestedPermissions.toList()
    }

    /** From the launcher to the home screen: the splash, its prompt and its two-second fade. */
    fun startToHome(): Activity {
        launch()
        answerPermissions(true)
        return next()
    }

    /** Puts a launchable app on the device. */
    fun installApp(packageName: String, label: String) {
        val info = PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                name = label
                nonLocalizedLabel = label
            }
        }
        shadowOf(app.packageManager).installPackage(info)
        val activity = ActivityInfo().apply {
            this.packageName = packageName
            name = "$packageName.MainActivity"
            applicationInfo = info.applicationInfo
            exported = true
        }
        shadowOf(app.packageManager).addOrUpdateActivity(activity)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            activity.componentName,
            android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** The texts that a screen shows, top to bottom, laid out at the screen's size. */
    fun texts(activity: Activity): List<String> {
        val root = activity.window.decorView
        layout(root)
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }

    /** Draws a screen into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        layout(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun layout(root: View) {
        val metrics = root.resources.displayMetrics
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The rows that a list shows. */
    fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }
}
