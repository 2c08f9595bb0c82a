/*
 * Shows messages through one reused Toast built on the application context, so a new message
 * replaces the text of the current one.
 */
package com.brireto.yiting.market.util

import android.content.Context
import android.widget.Toast

class ToastUtils {

    companion object {
        private var mToast: Toast? = null

        fun showToast(context: Context, content: String, durationType: Int? = null) {
            if (content.contains("Job was")) {
                return
            }
            if (mToast == null) {
                mToast = Toast.makeText(context.applicationContext, "", Toast.LENGTH_SHORT)
            }
            mToast?.apply {
                // A null duration means long, even though the toast was created as short.
                duration = durationType ?: Toast.LENGTH_LONG
                setText(content)
                show()
            }
        }

    }
}
