/*
 * Runs background work for the init action: it logs the current recent task and queries running
 * app processes. enqueueWork always submits an Intent carrying ACTION_INIT under one fixed job ID,
 * and onHandleWork then dispatches on that action.
 */
package com.brireto.yiting.market.service

import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService

import com.brireto.yiting.market.util.SystemUtils
import com.brireto.yiting.market.util.loge

class SuperviseService : JobIntentService() {
    companion object {

        /**
         * Unique job ID for this service.
         */
        private const val JOB_ID = 100

        /**
         * Convenience method for enqueuing work in to this service.
         */
        fun enqueueWork(context: Context){
            // Every call reuses JOB_ID, because JobIntentService expects one ID per service class.
            JobIntentService.enqueueWork(
                    context,
                    SuperviseService::class.java,
                    JOB_ID,
                    Intent(ACTION_INIT))
        }

        // 服务的Action指令(类型)
        private const val ACTION_INIT = "initApplication"

    }

    override fun onHandleWork(intent: Intent) {
        // Intents with any other action are ignored.
        when (intent.action) {
            ACTION_INIT -> {
                // 进行任务
                loge("当前进程==${SystemUtils.getLollipopRecentTask(applicationContext)}")

                SystemUtils.getRunningAppProcessesInfo(this)
            }
        }
    }

}
