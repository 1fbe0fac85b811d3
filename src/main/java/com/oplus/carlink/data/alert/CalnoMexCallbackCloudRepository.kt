/*
 * Reports reminder lists to a remote API and answers whether the server accepted them. Each
 * remindCallback call wraps its work in a Task and queues it on an unbounded channel. One
 * coroutine started in init takes tasks off in turn, runs them and resumes the waiting caller. The
 * work needs an accepted user statement and a live network, then sends a signed, encrypted request
 * built on the shared request provider, retrying once after a token refresh on code 1003.
 */
package com.oplus.carlink.data.alert

import android.content.Context
import app.remote.api.CarApi
import app.remote.api.buildSignedParams
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.request.RequestBeanProvider
import com.oplus.carlink.domain.entity.calnomex.CalnoMexRemind
import com.oplus.carlink.domain.entity.response.BaseResponse
import repository.CarAlertCallbackRepository
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.networklib.NetworkMonitor
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class CalnoMexCallbackCloudRepository(
    private val context: Context,
    private val api: CarApi,
    private val requestBeanProvider: RequestBeanProvider,
    coroutineScope: CoroutineScope,
) : CarAlertCallbackRepository {
    /**
     * Pairs a suspended caller with the work to run for it; execute catches any throwable from
     * block, so the caller resumes with either the value or the failure.
     */
    class Task<R>(val continuation: CancellableContinuation<R>, val block: suspend () -> R) {
        suspend fun execute() {
            val result = runCatching { block() }
            continuation.resumeWith(result)
        }
    }

    /**
     * Unlimited capacity means trySend is never refused for lack of room.
     */
    private val taskChannel = Channel<Task<*>>(Channel.UNLIMITED)

    init {
        // Tasks are run one after another, in the order they were queued.
        coroutineScope.launch {
            // The next receive waits until the current task finishes, so two requests never share
            // the mutable request provider at once.
            while (true) {
                taskChannel.receive().execute()
            }
        }
    }

    /**
     * Suspends until the worker has run the task; true only when the final response code is 0.
     */
    override suspend fun remindCallback(calnoMexReminds: ArrayList<CalnoMexRemind>): Boolean = suspendCancellableCoroutine {
        taskChannel.trySend(Task(it) {
            when {
                // Either failed precondition yields false without any network call.
                !MultiProcessSpManager.getInstance().isStatementAcceptedDefault() -> {
                    LogUtils2.logDebugLong(TAG, "remindCallback isAgreeUserStatement false")
                    false
                }

                !NetworkMonitor.isNetworkConnected(context) -> {
                    LogUtils2.logDebugLong(TAG, "remindCallback isNetworkConnected false")
                    false
                }

                else -> {
                    try {
                        var response = sendRemind(calnoMexReminds)
                        // On code 1003 the token is refreshed and the request sent once more.
                        repeat(1) {
                            LogUtils2.logError("CarControlApi", "code = $response")
                            if (response.code != 1003) {
                                return@repeat
                            }
                            AccountManager.instance.refreshToken()
                            response = sendRemind(calnoMexReminds)
                        }
                        LogUtils2.logDebugLong(TAG, "remindCallback result: $response")
                        return@Task response.code == 0
                    } catch (e: Throwable) {
                        LogUtils2.logErrorWithThrowable(TAG, "remindCallback error", e)
                        false
                    }
                }
            }
        })
    }

    private suspend fun sendRemind(calnoMexReminds: ArrayList<CalnoMexRemind>): BaseResponse<String> {
        val targetAccount = AccountManager.instance
        // The provider is mutated in place, so token and device ID are set before data is attached
        // and the bean is encrypted.
        val requestBean = requestBeanProvider.apply {
            setToken(targetAccount.getToken())
            setDeviceId(targetAccount.getDeviceId())
        }.setApId().apply {
            setData(mapOf("list" to calnoMexReminds))
        }.encrypt()
        val headers = buildSignedParams(requestBean)
        LogUtils2.logDebugLong(TAG, "calnoMexReminds: $calnoMexReminds")
        LogUtils2.logDebugLong(TAG, "encryptRequestBean: $requestBean")
        LogUtils2.logDebugLong(TAG, "headers: $headers")
        return api.sendRemindCallback(requestBean, headers)
    }

    private companion object {
        private const val TAG = "CalnoMexCallbackCloudRepository"
    }
}
