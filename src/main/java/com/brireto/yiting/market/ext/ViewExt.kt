/*
 * View helpers. The click guard keeps its last accepted tap time in a variable captured by its own
 * listener.
 */
package com.brireto.yiting.market.ext

import android.os.SystemClock
import android.view.View
import android.widget.EditText
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 防重复点击：两次点击间隔不足 time 毫秒时，后一次不执行
 */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    var lastClickTime: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // With 600 ms, taps at t, t+400 and t+700 run at t and t+700. A dropped tap does not
        // restart the wait.
        if (lastClickTime == null || now - lastClickTime!! >= time) {
            lastClickTime = now
            block(this)
        }
    }
}

/**
 * 输入框内容（去掉首尾空格）
 */
fun EditText.getTextContent(): String = text.toString().trim()

val EditText.textContent: String
    @JvmName("textContent") get() = getTextContent()

/**
 * 结束刷新和加载更多
 */
fun SmartRefreshLayout.initRefreshLayoutStatus() {
    finishRefresh()
    finishLoadMore()
}
