/*
 * Trampoline activity that calls SystemUtils.backHome and closes itself at once without setting a
 * layout.
 */
package com.brireto.yiting.market

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.brireto.yiting.market.util.SystemUtils

class StartActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemUtils.backHome(this)
        finish()
    }
}
