/*
 * Sends a method name, params and args as strings to the universal IPC service and returns its
 * string reply, optionally also passing it to a callback. Both public calls share one path, run on
 * the IO dispatcher, that first gets the shared binder from UniversalServiceManager.
 */
package com.oplus.carlink.data.fusion

import android.app.Application
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import bridge.ProcessRequest

/**
 * 通过通用进程通信(ipc)的形式进行跨进程数据的传输
 */
class UniversalProcessRequest(application: Application) : ProcessRequest {
    private val context: Context = application

    override suspend fun requestWithCallback(
        method: String,
        params: String,
        args: String,
        callback: ((String) -> Unit)?
    ) {
        requestImpl(method, params, args, callback)
    }

    override suspend fun request(
        method: String,
        params: String,
        args: String
    ): String {
        return requestImpl(method, params, args, null)
    }

    override fun clear() {

    }

    private suspend fun requestImpl(
        method: String,
        params: String,
        args: String,
        callback: ((String) -> Unit)?
    ): String =
        withContext(Dispatchers.IO) {
            // Suspends until the service is bound, or throws the cached bind failure; a call after
            // a failure tries to bind again.
            val binder = UniversalServiceManager.getUniversalIpcInterface(context)
            val result = binder.request(method, params, args)
            // The callback runs on the IO thread, before the same value is returned.
            callback?.invoke(result)
            return@withContext result
        }
}
