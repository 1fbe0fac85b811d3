/*
 * Handles the bind_rke_car IPC command: only the action bind_rke_car_action reaches
 * RkeService.bindRkeCar, and every result that flow emits is serialized with JsonCacheManager and
 * sent to the registered callback under the same command. process launches the work on a fresh
 * Dispatchers.Default coroutine and returns an empty string immediately, so replies arrive only
 * asynchronously through the callback set by setCallback.
 */
package com.oplus.carlink.data.interprocess

import app.cache.JsonCacheManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.IInnerIpcCallback
import com.oplus.carlink.domain.entity.control.AuthResult
import ipc.IpcProcessor
import contract.RkeService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

internal class BindRkeCarProcessor(private val rkeService: RkeService) : IpcProcessor {
    private var callback: IInnerIpcCallback? = null
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default

    override fun setCallback(callback: IInnerIpcCallback?) {
        if (callback is IInnerIpcCallback) {
            this.callback = callback
        }
    }

    override fun process(action: String, requestJson: String): String {
        CoroutineScope(dispatcher).launch {
            // Any other action yields one AuthResult(-1, "") instead of calling the service.
            val flow:Flow<AuthResult> =  if (action == ACTION_BIND_RKE_CAR) {
                rkeService.bindRkeCar(requestJson)
            } else {
                flowOf(AuthResult(-1, ""))
            }
            try {
                flow.collect { result ->
                    val resultJson =  JsonCacheManager.toJson(result)
                    LogUtils2.info(TAG, "on auth result: $resultJson")
                    callback?.result(COMMAND, resultJson)
                }
            } catch (e: Exception) {
                // Failures are logged at info level and no reply is sent, so the caller hears
                // nothing further for this request.
                LogUtils2.info(TAG, "bind rke car failed: ${e.message}")
            }
        }
        return ""
    }

    override fun getCommand(): String  = COMMAND

    private companion object {
        private const val TAG = "BindRkeCarProcessor"
        private const val COMMAND = "bind_rke_car"
        private const val ACTION_BIND_RKE_CAR = "bind_rke_car_action"
    }
}
