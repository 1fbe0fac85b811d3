/*
 * Implements the subscribe-card bridge by sending all five entry points into one shared
 * submitSubscribeRequest, differing only by a request type from 1 to 5. That function checks, in
 * order, the type, whether the assistant screen package is installed, its metadata support flag
 * and the required card fields, then rejects repeats and already-queued duplicates, answering the
 * callback with a distinct code for each failure. An accepted request gets an id, a 15 s timeout
 * and a place in the controller's pending queue. It is sent at once if the IPC manager is bound;
 * otherwise a bind is started. All state lives in the companion's single RequestController, so
 * every bridge instance shares one queue and one connection.
 */
package subscribe

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.util.Log
import app.subscribe.RequestController
import app.subscribe.ResponseHandler
import app.subscribe.SessionFlag
import app.subscribe.SubscribeIpcManager
import com.oplus.assistantscreen.subscribe.ISubscribeCallBack
import com.oplus.assistantscreen.subscribe.ISubscribeCardBridge
import com.oplus.assistantscreen.subscribe.bean.SubscribeCardData

class SubscribeCardBridgeImpl : ISubscribeCardBridge {

    /**
     * Like the other four overrides, this only logs and forwards; its type constant is also part
     * of the debounce and duplicate checks.
     */
    override fun directSubscribeToAssistantScreen(context: Context, data: SubscribeCardData, callBack: ISubscribeCallBack) {
        Log.i("SubscribeCardBridge","directSubscribeToAssistantScreen")
        submitSubscribeRequest(context, data, callBack, REQUEST_TYPE_DIRECT_SUBSCRIBE_ASSISTANT_SCREEN)
    }

    override fun directSubscribeToLauncher(context: Context, data: SubscribeCardData, callBack: ISubscribeCallBack) {
        Log.i("SubscribeCardBridge","directSubscribeToLauncher")
        submitSubscribeRequest(context, data, callBack, REQUEST_TYPE_DIRECT_SUBSCRIBE_LAUNCHER)
    }

    override fun isSubscribeEnable(context: Context, data: SubscribeCardData, callBack: ISubscribeCallBack) {
        Log.i("SubscribeCardBridge","isSubscribeEnable")
        submitSubscribeRequest(context, data, callBack, REQUEST_TYPE_IS_SUBSCRIBE_ENABLE)
    }

    override fun jumpToAstAndDirectSubscribe(context: Context, data: SubscribeCardData, callBack: ISubscribeCallBack) {
        Log.i("SubscribeCardBridge","jumpToAstAndDirectSubscribe")
        submitSubscribeRequest(context, data, callBack, REQUEST_TYPE_JUMP_TO_AST_AND_DIRECT_SUBSCRIBE)
    }

    override fun openPanelAndSubscribe(context: Context, data: SubscribeCardData, callBack: ISubscribeCallBack) {
        Log.i("SubscribeCardBridge","openPanelAndSubscribe")
        submitSubscribeRequest(context, data, callBack, REQUEST_TYPE_OPEN_PANEL_AND_SUBSCRIBE)
    }

    companion object {
        private const val REQUEST_TYPE_IS_SUBSCRIBE_ENABLE = 1
        private const val REQUEST_TYPE_OPEN_PANEL_AND_SUBSCRIBE = 2
        private const val REQUEST_TYPE_DIRECT_SUBSCRIBE_ASSISTANT_SCREEN = 3
        private const val REQUEST_TYPE_DIRECT_SUBSCRIBE_LAUNCHER = 4
        private const val REQUEST_TYPE_JUMP_TO_AST_AND_DIRECT_SUBSCRIBE = 5

        /**
         * Shared by all bridge instances, because it lives in the companion object.
         */
        val requestController = RequestController()

        /**
         * Runs once when the companion is initialised, so ipcManager is set before
         * submitSubscribeRequest first reads it; bindService later casts the manager's listener
         * back to RequestController.
         */
        init {
            requestController.ipcManager = SubscribeIpcManager(requestController)
        }

        fun submitSubscribeRequest(context: Context, data: SubscribeCardData, callback: ISubscribeCallBack, type: Int) {
            // Any type outside 1 to 5, e.g. 0 or 6, is answered with 10001 before any package
            // lookup.
            if (type != REQUEST_TYPE_OPEN_PANEL_AND_SUBSCRIBE &&
                type != REQUEST_TYPE_DIRECT_SUBSCRIBE_ASSISTANT_SCREEN &&
                type != REQUEST_TYPE_DIRECT_SUBSCRIBE_LAUNCHER &&
                type != REQUEST_TYPE_IS_SUBSCRIBE_ENABLE &&
                type != REQUEST_TYPE_JUMP_TO_AST_AND_DIRECT_SUBSCRIBE
            ) {
                Log.e("SubscribeValidator", "checkInterfaceType: interfaceType : $type")
                callback.callBack(10001)
                return
            }

            // Once the assistant screen app has been found, the install check is skipped
            val initialized = SessionFlag.initialized
            // The flag is only ever set to true here, so after one successful lookup the install
            // check is skipped. If the package later disappears, the metadata read below fails,
            // yields an empty Bundle and answers 10003 instead of 10002.
            if (!initialized.get()) {
                // A missing package and any other exception from the lookup are both treated as
                // not installed.
                val installed = try {
                    context.packageManager.getApplicationInfo("com.coloros.assistantscreen", 0)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.d("SubscribeUtils", "isAppInstalled: package com.coloros.assistantscreen not installed")
                    false
                } catch (e: Exception) {
                    Log.d(
                        "SubscribeUtils",
                        "isAppInstalled: error checking package com.coloros.assistantscreen, ${e.message}"
                    )
                    false
                }
                if (!installed) {
                    callback.callBack(10002)
                    return
                }
                initialized.set(true)
            }

            // Metadata is read on every call. A failed lookup and null metadata both end as an
            // empty Bundle, which takes the 10003 path.
            val metaData = runCatching {
                context.packageManager.getApplicationInfo(
                    "com.coloros.assistantscreen",
                    PackageManager.GET_META_DATA
                ).metaData ?: Bundle()
            }.onFailure {
                Log.d(
                    "SubscribeUtils",
                    "getAppMetadata: failed to get metadata for package com.coloros.assistantscreen, ${it.message}"
                )
            }.getOrDefault(Bundle())

            if (metaData.isEmpty) {
                Log.d("SubscribeUtils", "isAppMetadataSupport: metadata is empty for package com.coloros.assistantscreen")
                callback.callBack(10003)
                return
            }
            // The -1 default makes a missing key behave like an explicit 0 or a negative value;
            // all of these are answered with 10003.
            val supportValue = metaData.getInt("com.coloros.assistantscreen.support.EXTERNAL_SUBSCRIBE_CARD", -1)
            Log.d(
                "SubscribeUtils",
                "isAppMetadataSupport: package=com.coloros.assistantscreen, key=com.coloros.assistantscreen.support.EXTERNAL_SUBSCRIBE_CARD, value=$supportValue"
            )
            if (supportValue < 1) {
                callback.callBack(10003)
                return
            }

            // Blank covers both empty and whitespace-only values; any one of the three fields
            // being blank gives 10006.
            if (data.serviceId.isBlank() || data.subscribePackageName.isBlank() || data.cardType.isBlank()) {
                Log.e(
                    "SubscribeValidator",
                    "checkSubscribeData: serviceId=${data.serviceId}, subscribePackageName=${data.subscribePackageName}, cardType=${data.cardType}, "
                )
                callback.callBack(10006)
                return
            }

            val controller = requestController
            // The key combines the card data and the type, so the same card sent through two
            // different entry points is debounced separately.
            val key = RequestController.RequestKey(data, type)
            val currentTimeMillis = System.currentTimeMillis()
            val lastRequestTimes = controller.requestKeys
            // Reject the same request repeated within 500 ms
            if (currentTimeMillis - (lastRequestTimes[key] ?: 0L) < 500L) {
                Log.w("RequestController", "submitRequest: debounce rejected for type=$type")
                controller.notifyResult(10007, callback)
                return
            }
            val queue = controller.pendingQueue
            // This rejects a matching data and type that is still pending even after the 500 ms
            // window has passed.
            if (queue.any { it.data == data && it.interfaceType == type }) {
                Log.w("RequestController", "submitRequest: duplicate request in queue for type=$type")
                controller.notifyResult(10007, callback)
                return
            }
            // The time is recorded only after both checks pass, so rejected repeats never extend
            // the debounce window.
            lastRequestTimes[key] = currentTimeMillis
            // The context is registered and queued before the 15000 ms timeout is scheduled for
            // the new id.
            val requestId = controller.requestIdCounter.incrementAndGet()
            val request = RequestController.RequestContext(requestId, data, callback, type)
            controller.contexts[requestId] = request
            queue.offer(request)
            controller.scheduleTimeout(requestId, 15000L)
            Log.d("RequestController", "submitRequest: requestId=$requestId, type=$type, queue=${queue.size}")
            // Cancels any scheduled auto-release while a new request is waiting.
            controller.handler.removeCallbacks(controller.autoReleaseTask)

            // When not yet bound, the request stays in the queue while a bind is attempted.
            if (controller.ipcManager.bound.get()) {
                controller.sendPendingRequests()
            } else {
                bindService(controller.ipcManager, context)
            }
        }

        private fun bindService(ipcManager: SubscribeIpcManager, context: Context) {
            // Handles a connection that completed between the caller's check and this one by
            // flushing the queue directly.
            if (ipcManager.bound.get()) {
                Log.d("SubscribeIPCManager", "bindService: already connected")
                val listener = ipcManager.listener as RequestController
                Log.i("RequestController", "onConnected: processing pending requests")
                listener.sendPendingRequests()
                return
            }
            val isBinding = ipcManager.connecting
            // Only one bind attempt may run at a time; a second caller returns here and its
            // request waits in the shared queue.
            if (!isBinding.compareAndSet(false, true)) {
                Log.d("SubscribeIPCManager", "bindService: already binding, wait for result")
                return
            }
            // The application context is kept so the binding does not depend on the caller's
            // component lifetime.
            val appContext = context.applicationContext
            ipcManager.context = appContext
            // The handler and reply messenger are created once on the main looper and reused by
            // later binds.
            if (ipcManager.handler == null) {
                val handler = Handler(Looper.getMainLooper(), ResponseHandler(ipcManager))
                ipcManager.handler = handler
                ipcManager.replyMessenger = Messenger(handler)
            }
            val intent = Intent()
            intent.action = "oplus.intent.action.assistantscreen.card.EXTERNAL_SUBSCRIBE_CARD"
            intent.setPackage("com.coloros.assistantscreen")
            runCatching {
                // A false result clears the connecting flag so a later submit can retry, and
                // cancels every pending request.
                val bindResult = appContext.bindService(intent, ipcManager.connection, Context.BIND_AUTO_CREATE)
                Log.d("SubscribeIPCManager", "bindService result: $bindResult")
                if (!bindResult) {
                    Log.e("SubscribeIPCManager", "bindService failed")
                    isBinding.set(false)
                    val listener = ipcManager.listener as RequestController
                    Log.e("RequestController", "onBindingFailed: handling connection failure")
                    listener.cancelAll()
                }
            }.onFailure {
                isBinding.set(false)
                Log.e("SubscribeIPCManager", "bindService error: ${it.message}", it)
                val listener = ipcManager.listener as RequestController
                Log.e("RequestController", "onBindingFailed: handling connection failure")
                listener.cancelAll()
            }
        }
    }
}
