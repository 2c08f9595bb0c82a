/*
 * The README's start: the app under Robolectric, against the market server's stand-in on loopback.
 * It opens the launcher activity, allows the permissions it asks for, waits out the splash, then
 * prints what the home screen shows and draws it to target/home.png.
 */
package com.brireto.yiting.market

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
        println("== ${home.javaClass.simpleName}")
        AppDriver.texts(home).forEach { println("  $it") }
        val png = File("target/home.png")
        AppDriver.screenshot(home, png)
        println("== drawn to ${png.absolutePath}")
    }
}
