/*
 * The README's start: the app under Robolectric, against the market server's stand-in on loopback.
 * It opens the launcher activity, allows the permissions it asks for, waits out the splash, then
 * prints what the home screen shows and draws it to target/home.png. With -Dstart.open=<a home
 * entry's name> it then taps that entry and does the same for the screen it opens.
 */
package com.brireto.yiting.market

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        AppDriver.installApp("com.example.kousuan", "口算练习")
        AppDriver.installApp("com.example.sudoku", "数独乐园")
        val home = AppDriver.startToHome()
        show(home, "home")
        val entry = System.getProperty("start.open") ?: return
        val list = home.findViewById<RecyclerView>(R.id.recycler_view_apps)
        AppDriver.tap(AppDriver.rows(list).first { it.findViewById<TextView>(R.id.tv_apk_name).text == entry })
        val screen = AppDriver.next<Activity>()
        // about a second for the screen's first load to come back
        var ticks = 0
        AppDriver.waitUntil("the screen to settle") { ++ticks == 50 }
        show(screen, "screen")
    }

    private fun show(activity: Activity, name: String) {
        println("== ${activity.javaClass.simpleName}")
        AppDriver.texts(activity).forEach { println("  $it") }
        val png = File("target/$name.png")
        AppDriver.screenshot(activity, png)
        println("== drawn to ${png.absolutePath}")
    }
}
