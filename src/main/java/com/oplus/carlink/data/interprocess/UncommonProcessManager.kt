/*
 * Tracks how many instances are running in the process named "com.heytap.opluscarlink:uncommon"
 * and kills that process once none are left. onInstanceStart raises the shared counter and cancels
 * any pending kill timer. onInstanceStop lowers it, and at zero it starts a 10-second coroutine
 * timer that kills the process if the count is still zero. Calls for any other process name are
 * ignored. getInstance hands out one lazily created manager.
 */
package com.oplus.carlink.data.interprocess

import android.os.Process
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class UncommonProcessManager {

    /**
     * Counts live instances. Only calls whose process name matches change it, and it is atomic so
     * starts and stops from different threads do not lose updates.
     */
    private val instanceCount = AtomicInteger(0)

    /**
     * Holds the pending kill timer, if any, so that a later start or stop can cancel it.
     */
    private var stopJob: Job? = null

    fun onInstanceStart(processName: String?) {
        if ("com.heytap.opluscarlink:uncommon" == processName) {
            instanceCount.incrementAndGet()
            LogUtils2.info("UncommonProcessManager", "start a uncommon instance.${instanceCount.get()}")
            // A new instance cancels any running kill timer, so a process that was about to be
            // killed keeps running.
            stopJob?.cancel()
        }
    }

    fun onInstanceStop(processName: String?) {
        if ("com.heytap.opluscarlink:uncommon" == processName) {
            instanceCount.updateAndGet { i -> i - 1 }
            LogUtils2.info("UncommonProcessManager", "stop a uncommon instance." + instanceCount.get())
            if (instanceCount.get() == 0) {
                // Cancels an older timer so that at most one kill timer is pending.
                stopJob?.cancel()
                // Kill this process after a delay unless a new instance has started meanwhile
                stopJob = GlobalScope.launch {
                    LogUtils2.debug("UncommonProcessManager", "start timer to kill current process")
                    val time = async {  delay(10 * 1000L) }
                    time.await()
                    val pid = Process.myPid()
                    // Checks the count again after the delay, so a start that lands as the timer
                    // ends still keeps the process alive.
                    if (instanceCount.get() == 0) {
                        LogUtils2.debug("UncommonProcessManager", "kill process: $pid")
                        Process.killProcess(pid)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still create a
         * single manager.
         */
        private val instance = lazy { UncommonProcessManager() }
        @JvmStatic
        fun getInstance() = instance.value
    }
}
