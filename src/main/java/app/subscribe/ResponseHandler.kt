/*
 * Handles the service's replies and settles the matching request in the RequestController held as
 * the manager's listener. The reply carries the request id in what and the result code in arg1.
 * Code 20000 only extends that request's timeout to 300000 ms. Any other code removes the context
 * and the timeout, calls back once, and may start the auto-release.
 */
package app.subscribe

import android.os.Handler
import android.os.Message
import android.util.Log

internal class ResponseHandler(private val controller: SubscribeIpcManager) : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        // The cast throws a ClassCastException if the listener is not a RequestController.
        val request = controller.listener as RequestController
        val requestId = msg.what
        val resultCode = msg.arg1

        val contexts = request.contexts
        // 20000: 等待用户操作，延长超时时间
        if (resultCode == 20000) {
            Log.i("RequestController", "onMessageReceived: waiting for user action, extend timeout for requestId=$requestId")
            if (contexts.containsKey(requestId)) {
                request.scheduleTimeout(requestId, 300000L)
            } else {
                Log.w("RequestController", "onMessageReceived: request already removed for requestId=$requestId")
            }
        } else {
            val ctx = request.contexts.remove(requestId)
            val timeoutRunnable = request.timeoutTasks.remove(requestId)
            timeoutRunnable?.let { request.handler.removeCallbacks(it) }

            if (ctx != null) {
                Log.i("RequestController", "subscribe result: requestId=$requestId, resultCode=$resultCode")
                request.notifyResult(resultCode, ctx.callback)
                request.checkAndScheduleAutoRelease()
            } else {
                Log.e("RequestController", "onMessageReceived: request not found for requestId=$requestId")
            }
        }

        return true
    }
}
