/*
 * Handles the auth_request IPC command by routing an action name to one of three AuthService calls
 * and sending each AuthResult back as JSON through the registered IInnerIpcCallback. process only
 * starts the work on a new Dispatchers.Default coroutine and returns an empty string at once. The
 * caller must therefore call setCallback beforehand to receive anything, and results that arrive
 * while no callback is set are dropped.
 */
package com.oplus.carlink.data.interprocess

import com.oplus.carlink.domain.utils.LogUtils2
import com.google.gson.Gson
import com.oplus.carlink.IInnerIpcCallback
import com.oplus.carlink.domain.entity.control.AuthResult
import contract.AuthService
import ipc.IpcProcessor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

internal class BindCarAuthProcessor(private val authService: AuthService) : IpcProcessor {
    private var callback: IInnerIpcCallback? = null
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default

    override fun setCallback(callback: IInnerIpcCallback?) {
        // A null argument is ignored, so the last non-null callback stays registered.
        if (callback is IInnerIpcCallback) {
            this.callback = callback
        }
    }

    override fun process(action: String, requestJson: String): String {
        CoroutineScope(dispatcher).launch {
            // Any action other than the three constants falls through to a single AuthResult(-1,
            // ""), so the caller still gets exactly one reply instead of none.
            val flow: Flow<AuthResult> = when (action) {
                ACTION_BIND_CAR_CONFIRM -> {
                    authService.confirmBindCar(requestJson)
                }

                ACTION_BIND_CAR_CANCEL -> {
                    authService.cancelBindCar(requestJson)
                }

                ACTION_HANDLE_CACHE_AUTH -> {
                    authService.handleCacheAuth(requestJson)
                }

                else -> {
                    flowOf(
                        AuthResult(-1, "")
                    )
                }
            }

            // An exception thrown by the flow or by the callback stops collection and is only
            // logged, and the caller receives no further reply for that request.
            try {
                flow.collect { result ->
                    val resultJson = Gson().toJson(result)
                    LogUtils2.info(TAG, "on auth result: $resultJson")
                    callback?.result(COMMAND, resultJson)
                }
            } catch (e: Exception) {
                // Logs the prefix followed by the message under the given tag
                LogUtils2.logErrorWithTag(TAG, "bind auth result call error: " + e.message)
            }
        }
        return ""
    }

    override fun getCommand(): String {
        return COMMAND
    }

    private companion object {
        private const val TAG = "BindCarAuthProcessor"
        private const val COMMAND = "auth_request"
        private const val ACTION_BIND_CAR_CONFIRM = "bind_car_confirm"
        private const val ACTION_BIND_CAR_CANCEL = "bind_car_cancel"
        private const val ACTION_HANDLE_CACHE_AUTH = "handle_cache_auth"
    }
}
