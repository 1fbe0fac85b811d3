/*
 * Sends subscription requests to a service through SubscribeIpcManager and makes sure each
 * caller's callback gets a result code. Each live request has a context in contexts, keyed by
 * request id, and a timeout runnable posted on a main-looper handler. sendPendingRequests drains
 * pendingQueue into Messages built by buildRequestBundle. A request ends when a response, a
 * timeout or a send failure removes its context, or when cancelAll fails every recorded request.
 * Once nothing is waiting, checkAndScheduleAutoRelease posts releaseServiceConnection 5000 ms
 * later, and each successful send cancels that pending release.
 */
package app.subscribe

import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.oplus.assistantscreen.subscribe.ISubscribeCallBack
import com.oplus.assistantscreen.subscribe.bean.SubscribeCardData
import com.oplus.assistantscreen.subscribe.bean.SubscribeScene
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * 服务请求调度控制器。
 *
 * 发送一个IPC请求->如果在规定时间内告知结果则返回结果，否则返回错误码（10005）
 */
class RequestController : SubscribeIpcManager.Callback2 {

    /**
     * 请求上下文数据类
     *
     * @param requestId 请求唯一ID
     * @param data 请求数据
     * @param callback 结果回调
     * @param interfaceType 标识来自哪个接口
     */
    data class RequestContext(
        val requestId: Int,
        val data: SubscribeCardData,
        val callback: ISubscribeCallBack,
        val interfaceType: Int
    )public data class RequestKey(val data: SubscribeCardData, val interfaceType: Int)

    /**
     * Must be assigned before checkAndScheduleAutoRelease, sendPendingRequests or
     * releaseServiceConnection runs, because each reads it and lateinit throws when it is accessed
     * uninitialized.
     */
    public lateinit var ipcManager: SubscribeIpcManager

    val requestIdCounter = AtomicInteger(0)
    val pendingQueue = ConcurrentLinkedQueue<RequestContext>()
    /**
     * Presence in this map marks a request as still owed a callback; the queue, timeout and
     * response paths all check or remove entries here.
     */
    public val contexts = ConcurrentHashMap<Int, RequestContext>()
    public val timeoutTasks = ConcurrentHashMap<Int, Runnable>()
    public val requestKeys = ConcurrentHashMap<RequestKey, Long>()
    /**
     * Timeouts, posted callbacks and the auto-release all run on the main thread, so they never
     * run at the same time as each other.
     */
    public val handler = Handler(Looper.getMainLooper())
    /**
     * A single shared instance, so removeCallbacks can cancel a release that was posted earlier.
     */
    val autoReleaseTask = Runnable { releaseServiceConnection() }

    /**
     * 为指定请求设置超时任务。
     * @param requestId 请求ID
     * @param delayMs 超时时长
     */
    public fun scheduleTimeout(requestId: Int, delayMs: Long) {
        // Cancels any earlier timeout for this id so that only one stays pending; ResponseHandler
        // uses this to extend the deadline when it gets result 20000.
        timeoutTasks.remove(requestId)?.let { handler.removeCallbacks(it) }

        val runnable = TimeoutRunnable(requestId, controller = this)
        timeoutTasks[requestId] = runnable
        handler.postDelayed(runnable, delayMs)
    }

    /**
     * 通知订阅结果。
     * @param resultCode 订阅结果码
     * @param callback 订阅回调
     */
    public fun notifyResult(resultCode: Int, callback: ISubscribeCallBack) {
        // Callbacks always run on the main thread, directly when already there and otherwise
        // posted to run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            safeCallBack(resultCode, callback)
        } else {
            handler.post { safeCallBack(resultCode, callback) }
        }
    }

    /**
     * 取消所有待处理和进行中的请求。
     * 对所有已记录的请求统一回调错误码，确保调用方得到结果。
     */
    public fun cancelAll() {
        // 对所有已记录的请求统一回调取消错误码
        for (ctx in contexts.values) {
            // Sends 10004 to each recorded request before the maps are cleared; when called off
            // the main thread, these callbacks run later.
            notifyResult(10004, ctx.callback)
        }
        // 清理超时任务
        for (runnable in timeoutTasks.values) {
            handler.removeCallbacks(runnable)
        }
        // Once contexts is cleared, a response that arrives later finds no context and delivers
        // nothing more.
        contexts.clear()
        timeoutTasks.clear()
        pendingQueue.clear()
        // 取消延迟释放定时器
        handler.removeCallbacks(autoReleaseTask)
    }

    /**
     * 检查并调度自动释放。
     * 当 contexts 和 pendingQueue 都为空时，延迟释放 ipcManager 连接。
     */
    public fun checkAndScheduleAutoRelease() {
        // Schedules only while bound. Each call restarts the 5000 ms window: results at t=0 and
        // t=3000 push the release to t=8000.
        if (contexts.isEmpty() && pendingQueue.isEmpty() && ipcManager.bound.get()) {
            // 取消之前的延迟任务，重新调度
            handler.removeCallbacks(autoReleaseTask)
            Log.d("RequestController", "checkAndScheduleAutoRelease: schedule release in 5000ms")
            handler.postDelayed(autoReleaseTask, 5000L)
        }
    }

    /**
     * 发送等待中的请求队列。
     * 如果 requestId 已被移除（超时或已回调），则跳过该请求。
     */
    fun sendPendingRequests() {
        // Returns while unbound and leaves the queue untouched, so its entries can still be sent
        // later.
        if (!ipcManager.bound.get()) return

        while (true) {
            // poll returns null on an empty queue, which ends the loop.
            val ctx = pendingQueue.poll() ?: break
            val requestId = ctx.requestId
            // Queued entries whose context was already removed, by a timeout or a response, are
            // dropped without being sent.
            if (!contexts.containsKey(requestId)) {
                // requestId 已被移除（请求超时或已回调），跳过
                continue
            }

            try {
                val msg = Message.obtain()
                // The request id travels as msg.what, and ResponseHandler reads it back from the
                // reply to find the matching context.
                msg.what = requestId
                msg.data = buildRequestBundle(ctx)
                // A refused send is handled as a lost connection: every recorded request fails
                // with 10004 and the rest of the queue is discarded.
                if (!ipcManager.sendMessage(msg)) {
                    cancelAll()
                    break
                }
                // 每次发送成功时取消之前的延迟任务（如果有新订阅进入）
                handler.removeCallbacks(autoReleaseTask)
                Log.i("RequestController", "sendRequestToService: requestId=${requestId}")
            } catch (e: Exception) {
                Log.e("RequestController", "sendRequestToService error: ${e.message}")
                // A DeadObjectException cancels everything. Any other exception fails only this
                // request with 10006, and the loop goes on to the next entry.
                if (e is DeadObjectException) {
                    cancelAll()
                    break
                }
                // 出错直接回调发送失败码
                val removed = contexts.remove(requestId)
                timeoutTasks.remove(requestId)?.let { handler.removeCallbacks(it) }
                removed?.callback?.let { notifyResult(10006, it) }
                // 请求失败后检查是否需要释放
                checkAndScheduleAutoRelease()
            }
        }
    }
    /**
     * Drops the link to the subscribe service once nothing waits on it (the auto-release task).
     */
    fun releaseServiceConnection() {
        Log.i("RequestController", "releaseServiceConnection: auto releasing")
        // Checks again because a request may have arrived during the 5000 ms delay; in that case
        // the connection is kept.
        if (contexts.isEmpty() && pendingQueue.isEmpty()) {
            val manager = ipcManager
            val wasBound = manager.bound.get()
            val savedContext = manager.context
            // The manager state is reset before unbinding, so bound already reads false even if
            // unbindService throws.
            manager.bound.set(false)
            manager.connecting.set(false)
            manager.serviceMessenger = null
            manager.handler = null
            manager.replyMessenger = null
            manager.context = null
            // Unbinds only if the manager was bound and had a context, both captured before the
            // fields were cleared.
            if (wasBound && savedContext != null) {
                try {
                    savedContext.unbindService(manager.connection)
                } catch (e: Exception) {
                    Log.e("SubscribeIPCManager", "unbindService error: ${e.message}")
                }
            }
        } else {
            Log.d("RequestController", "releaseServiceConnection: pending requests exist, abort")
        }
    }
    public companion object {
        /**
         * 安全回调结果，隔离第三方应用可能的异常。
         * @param resultCode 订阅结果码
         * @param callback 订阅回调
         */
        public fun safeCallBack(resultCode: Int, callback: ISubscribeCallBack) {
            // Any exception thrown by the callback is logged and dropped, so it cannot break the
            // loop in cancelAll or sendPendingRequests.
            runCatching {
                callback.callBack(resultCode)
            }.onFailure {
                Log.e("RequestController", "Callback error: ${it.message}")
            }
        }
        public fun buildRequestBundle(ctx: RequestContext): Bundle {

            val data = ctx.data
            val bundle = Bundle()

            var isPassSubscribePanel = data.isPassSubscribePanel
            var subscribeScene = data.subscribeScene
            // 场景值必须非零且只包含低三位
            if (subscribeScene == 0 || (subscribeScene and 7.inv()) != 0) {
                Log.i("RequestController", "buildRequestBundle: invalid subscribe scene")
                subscribeScene = SubscribeScene.ASSISTANT_SCREEN_AND_LAUNCHER.value
            }
            // The interface type overrides the card's own panel flag and scene: 2 turns the panel
            // off, 3 and 5 turn it on with ASSISTANT_SCREEN, and 4 turns it on with LAUNCHER.
            // Other types keep the checked values.
            when (ctx.interfaceType) {
                2 -> isPassSubscribePanel = false
                3 -> {
                    isPassSubscribePanel = true
                    subscribeScene = SubscribeScene.ASSISTANT_SCREEN.value
                }
                4 -> {
                    isPassSubscribePanel = true
                    subscribeScene = SubscribeScene.LAUNCHER.value
                }
                5 -> {
                    isPassSubscribePanel = true
                    subscribeScene = SubscribeScene.ASSISTANT_SCREEN.value
                }
            }
            bundle.putInt("sdkVersion", 20001)
            bundle.putString("serviceId", data.serviceId)
            bundle.putString("subscribePackageName", data.subscribePackageName)
            bundle.putString("cardType", data.cardType)
            bundle.putBoolean("isPassSubscribePanel", isPassSubscribePanel)
            bundle.putInt("subscribeScene", subscribeScene)
            bundle.putBoolean("isSupportSneakBar", data.isSupportSneakBar)
            bundle.putBoolean("isSubscribeCardBeforeJump", data.isSubscribeBeforeJump)
            bundle.putInt("interfaceType", ctx.interfaceType)
            return bundle
        }
    }
}
