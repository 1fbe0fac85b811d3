/*
 * Reports to UncommonProcessManager when an activity in its own process starts and stops, keyed by
 * process name. onStart reports the start on an IO coroutine, and onStop waits for that coroutine
 * before reporting the stop, so the two reports stay in order.
 */
package com.heytap.opluscarlink.carcontrol.view.base

import android.app.Application
import android.os.PowerManager
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.data.interprocess.UncommonProcessManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

/**
 * 拥有单独的process的activity需要继承这个, 来做onStart onStop的统计
 * 记录这个Instance的进程是否活跃
 */
abstract class BaseUncommonActivity : BaseActivity() {

    @JvmField
    var processName: String? = null

    private var startJob: Job? = null

    /**
     * Final so subclasses cannot skip the start report.
     */
    final override fun onStart() {
        super.onStart()
        // processName is set asynchronously, so onStop waits for this block before calling
        // onInstanceStop.
        startJob = lifecycleScope.launch(Dispatchers.IO + NonCancellable) {
            processName = Application.getProcessName()
            Log.i(TAG, "Running process $processName")
            UncommonProcessManager.getInstance().onInstanceStart(processName)
        }
    }

    override fun onStop() {
        super.onStop()
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        // While the screen is off, no stop is reported for this instance.
        if (!powerManager.isInteractive) {
            LogUtils2.d(TAG, "not isInteractive, return")
            return
        } else {
            // Captured now so a later onStart that replaces startJob does not change which job
            // this stop waits for.
            val job = startJob
            // NonCancellable lets the report finish even if the lifecycle scope is cancelled.
            lifecycleScope.launch(Dispatchers.IO + NonCancellable) {
                job?.join()
                UncommonProcessManager.getInstance().onInstanceStop(processName)
            }
        }
    }

    companion object {
        private const val TAG = "BaseUncommonActivity"
    }
}
