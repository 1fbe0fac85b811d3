/*
 * Runs when a request's deadline passes. It removes the context and the timeout entry, sends 10005
 * only if the context was still present, then lets the controller schedule the auto-release.
 */
package app.subscribe

import android.util.Log

internal class TimeoutRunnable(private val requestId: Int, private val controller: RequestController) : Runnable {
    override fun run() {
        Log.e("RequestController", "Request timeout: $requestId")
        val ctx = controller.contexts.remove(requestId)
        controller.timeoutTasks.remove(requestId)?.let { controller.handler.removeCallbacks(it) }

        ctx?.callback?.let {
            controller.notifyResult(10005, it)
        }
        controller.checkAndScheduleAutoRelease()
    }
}
