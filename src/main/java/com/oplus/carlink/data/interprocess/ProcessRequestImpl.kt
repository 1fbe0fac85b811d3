/*
 * Forwards a method call with string params and args from a non-main process to a service held by
 * the InnerIpcServiceManager singleton. It returns the CALL_PROCESS_RESPONSE string from the reply
 * bundle, or an empty string in the main process or when binding or the call fails. Each request
 * also registers a callback that passes pushed data on only for a matching method name. An
 * existing connection is used directly; with none, binding and the call run under a mutex shared
 * by all instances.
 */
package com.oplus.carlink.data.interprocess

import android.content.Context
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import bridge.ProcessRequest

class ProcessRequestImpl(private val context: Context): ProcessRequest {

    companion object {
        /**
         * Kept in the companion so concurrent bind-and-request sequences from any instance run one
         * at a time.
         */
        private val mutex = Mutex()
    }

    /**
     * Guarded by synchronizing on the list itself, since requests add to it and clear reads it,
     * possibly from different threads.
     */
    private val callbacks = arrayListOf<(String?, String?) -> Unit>()

    override suspend fun requestWithCallback(method: String,
                                             params: String,
                                             args:String,
                                             callback: ((String) -> Unit)?) {
        // The response string is dropped here; the caller only sees data pushed through callback.
        requestImpl(method, params, args, callback)
    }

    override suspend fun request(method: String, params: String, args:String): String {
       return requestImpl(method, params, args, null)
    }

    private suspend fun getResponseWithBind(method: String, params: String, args: String) : String =
        mutex.withLock {
            LogUtils2.debug("ProcessRequestImpl", "getResponseWithBind method: $method params = $params, args -> $args")
            // The coroutine resumes with the response when the connect callback reports a connection
            // while it is still active, and with "" on a failed connection or request. A missing
            // response key yields "".
            suspendCancellableCoroutine { cor ->
                InnerIpcServiceManager.Holder.getInstance().bind(context) { isConnected, service ->
                    if (isConnected && cor.isActive) {
                        // Catching here means a failing remote call still resumes the coroutine
                        // with an empty string instead of leaving it suspended while holding the
                        // mutex.
                        val resp = try {
                            val result = service?.request(method, params, args)
                            result?.getString("CALL_PROCESS_RESPONSE")
                        } catch (e: Exception) {
                            LogUtils2.e("ProcessRequestImpl", "getResponseWithBind request error! ${e.message}")
                            null
                        }
                        LogUtils2.debug("ProcessRequestImpl", "getResponseWithBind method $method result: $resp")
                        // Checking isActive before each resume means a connect callback that
                        // arrives after resumption or cancellation is ignored, because resuming
                        // twice would throw.
                        cor.resume(resp ?: "")
                    } else if (cor.isActive) {
                        LogUtils2.warn("ProcessRequestImpl", "service connect error!")
                        cor.resume("")
                    }
                }
            }
        }

    override fun clear() {
        LogUtils2.info("ProcessRequestImpl", "clear callbacks")
        synchronized(callbacks) {
            callbacks.forEach {
                InnerIpcServiceManager.Holder.getInstance().unregisterCallback(it)
            }
        }
    }

    private suspend fun requestImpl(method: String, params: String, args: String, callback: ((String) -> Unit)? ): String {
        if (!AppUtils.isMainProcess(context)) {
            val result = try {
                LogUtils2.debug("ProcessRequestImpl", "request method: $method")
                // Pushed results are filtered by method name: for a request on method a, a push of
                // (a, null) invokes callback with an empty string, while a push for any other
                // method is dropped.
                val callbackInner: (String?, String?) -> Unit = { resMethod, data ->
                    LogUtils2.debug("ProcessRequestImpl", "callback with $resMethod, compare: ${resMethod == method},data:$data")
                    if (resMethod == method) {
                        callback?.invoke(data ?: "")
                    }
                }
                // Added before registering so that clear can find and unregister it even if the
                // request below throws.
                synchronized(callbacks) {
                    callbacks.add(callbackInner)
                }
                InnerIpcServiceManager.Holder.getInstance().run {
                    registerCallback(callbackInner)
                    // While a bind is in progress, this waits up to 3 s for it; the request is only
                    // sent if already connected; otherwise "" is returned. With neither a
                    // connection nor a bind in progress, the call binds and waits under the mutex.
                    if (this.connected || this.connecting) {
                        if (this.connecting) {
                            waitForConnection()
                        }
                        // Checked again after waiting, since a bind in progress may end without a
                        // connection.
                        if (this.connected) {
                            val bundle = service?.request(method, params, args)
                            val res = bundle?.getString("CALL_PROCESS_RESPONSE")
                            LogUtils2.debug("ProcessRequestImpl", "request method $method result: $res")
                            res ?: ""
                        } else {
                            LogUtils2.warn("ProcessRequestImpl", "service connect error!")
                            ""
                        }
                    } else {
                        getResponseWithBind(method, params, args)
                    }
                }
            } catch (e: Exception) {
                LogUtils2.e("ProcessRequestImpl", "request process provider error! ${e.message}")
                ""
            }
            LogUtils2.info("ProcessRequestImpl", "request  method $method resp: ${result.length}" )
            return result
        }
        LogUtils2.warn("ProcessRequestImpl", "current process is main, no need to request")
        return ""
    }
}
