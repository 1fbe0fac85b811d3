/*
 * Sends a vehicle control instruction to a cloud API, then polls on a timer for the task's result
 * and hands the final result to the single registered listener. `sendInstruction` starts the
 * chain. On success it acquires a wake lock and schedules the first poll; each poll runs
 * `inquiryControlResult` and either reschedules itself or ends by calling `releaseResources`. Both
 * request methods reuse the same `requestBeanProvider` bean and share `retryCount`.
 * `setMessageListener` must be called before a task finishes for its result to be delivered, and
 * `setControlState` can silence a running task.
 */
package com.oplus.carlink.data.control

import android.content.Context
import android.os.PowerManager
import app.CarStatusUtils.applicationContext
import app.CarStatusUtils
import app.carinfo.ControlService
import app.remote.api.CarApi
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.utils.CallbackTimerTask
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.request.RequestBeanProvider
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.exception.HttpException
import com.oplus.carlink.domain.utils.logDebugLong
import com.oplus.carlink.domain.utils.logInfo
import com.oplus.networklib.NetworkMonitor
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class CloudControl(
    private val context: Context,
    private val api: CarApi,
    private val requestBeanProvider: RequestBeanProvider
) : ControlService {

    private var callback: ((ControlMessage) -> Unit)? = null

    private var wakeLock: PowerManager.WakeLock? = null

    private lateinit var mTimer: Timer

    private var retryCount = 0

    @Volatile
    private var cancelled: Boolean = false

    override suspend fun sendInstruction(
        instruction: ControlInstruction,
        channel: Channel<ControlTask>?
    ): ControlTask? {
        // The network check comes before any account or bean work, so offline calls fail fast with
        // code 6003 and a localized message.
        if (!NetworkMonitor.isNetworkAvailable(context)) {
            throw HttpException(6003, context.getString(R.string.no_network_v2))
        }

        // Token and device id are reloaded from the account manager on every call, so a token
        // refreshed by the 1003 branch is used on the retry.
        val accountManager = AccountManager.instance
        requestBeanProvider.setToken(accountManager.getToken())
        requestBeanProvider.setDeviceId(accountManager.getDeviceId())
        // Fields are written onto the shared request bean, which `encrypt` serializes after
        // `setApId`, so these steps must come before the API call.
        with(requestBeanProvider.requestBean) {
            carId = instruction.carId
            commandCode = listOf(instruction)
        }
        requestBeanProvider.setApId()
        val resp = api.startCloudControl(requestBeanProvider.encrypt())
        logDebugLong("CloudControl", "controlTask resp : $resp")
        return when (resp.code) {
            0 -> {
                // Resetting the counter on success lets a later expired token be retried again.
                retryCount = 0
                val cloudControlTask = resp.data
                // Null `data` gives a null task, which is returned without polling or a wake lock.
                val controlTask = cloudControlTask?.run {
                    ControlTask(taskId, timeout)
                }

                // Polling starts only for a non-empty `taskId`, and `cancelled` is cleared so an
                // earlier cancellation does not silence this task.
                if (controlTask != null && !controlTask.taskId.isNullOrEmpty()) {
                    cancelled = false
                    val timeout = controlTask.timeoutSeconds
                    // The wake lock times itself out after the task timeout, for example 60 s
                    // becomes 60000 ms, even if polling never releases it.
                    wakeLock = (CarStatusUtils.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager)
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CarLink:CloudControl")
                        .apply { acquire(timeout * 1000L) }

                    // The start time is captured once here, and each later poll measures its
                    // backoff and timeout from it.
                    scheduleInquiry(1000L, controlTask, System.currentTimeMillis())
                }

                controlTask
            }
            1003 -> {
                // Token expired: refresh it and retry once
                accountManager.refreshToken()
                // Only one retry is allowed. A second 1003 resets the counter and throws 10001,
                // and the retry's result becomes this call's result.
                if (retryCount < 1) {
                    retryCount += 1
                    sendInstruction(instruction, null)
                } else {
                    retryCount = 0
                    throw HttpException(10001, "retry times exceed")
                }
            }
            else -> {
                throw HttpException(resp.code, resp.msg ?: "")
            }
        }
    }

    override fun setControlState(i: Int) {
        logInfo("CloudControl", "on clear flag: $i")
        // Only bit 0 of `i` is tested, so 1 or 3 cancels a task but 2 does not.
        if (i.and(1) == 1) {
            cancelled = true
            releaseResources()
        }
    }

    override suspend fun listenToCar(
        taskId: String,
        l: (ControlMessage) -> Unit
    ) {

    }

    override fun setMessageListener(l: (ControlMessage) -> Unit) {
        // Only one listener is kept, and a new one replaces the old.
        callback = l
    }

    override suspend fun startControl(list: ArrayList<*>, l: (List<CarStatus>) -> Unit): Any? {
        return null
    }

    /**
     * Each call creates a new one-shot `Timer` and stores it in `mTimer`, so `releaseResources`
     * cancels only the latest timer in the chain.
     */
    private fun scheduleInquiry(delay: Long, controlTask: ControlTask, time: Long) {
        mTimer = Timer().apply {
            schedule(CallbackTimerTask {
                CoroutineScope(Dispatchers.IO).launch {
                    val message = try {
                        inquiryControlResult(controlTask.taskId)
                    } catch (e: Exception) {
                        // Every failure becomes a status-2 message: `HttpException` keeps its
                        // code, retrofit errors map to 6008 and anything else to 1000. Because its
                        // code is non-zero, the chain ends through the final-result branch.
                        when (e) {
                            is HttpException -> {
                                ControlMessage(
                                    2,
                                    "",
                                    ControlMessage.ControlData(controlTask.taskId, e.code)
                                )
                            }
                            is retrofit2.HttpException -> {
                                ControlMessage(
                                    2,
                                    "",
                                    ControlMessage.ControlData(controlTask.taskId, 6008)
                                )
                            }
                            else -> {
                                ControlMessage(
                                    2,
                                    "",
                                    ControlMessage.ControlData(controlTask.taskId, 1000)
                                )
                            }
                        }
                    }

                    // A null message or code 0 counts as still pending.
                    if (message == null || message.code == 0) {
                        // Poll less often the longer the task has been running
                        val diff = System.currentTimeMillis() - time
                        // The timeout check comes first. Otherwise elapsed time sets the next
                        // delay, for example 20000 ms gives a 2 s delay and 45000 ms gives a 4 s
                        // delay.
                        when {
                            (diff >= (controlTask.timeoutSeconds * 1000)) -> {
                                logInfo(TAG, "control timeout")
                                ControlMessage(
                                    2,
                                    "control timeout",
                                    ControlMessage.ControlData(controlTask.taskId, 1023)
                                ).let {
                                    // The timeout message is skipped when cancelled, but resources
                                    // are released either way.
                                    if (!cancelled) {
                                        callback?.invoke(it)
                                    }
                                }
                                releaseResources()
                            }
                            diff > 30000 -> {
                                scheduleInquiry(4000L, controlTask, time)
                            }
                            diff in 15000..30000 -> {
                                scheduleInquiry(2000L, controlTask, time)
                            }
                            diff in 0..15000 -> {
                                scheduleInquiry(1000L, controlTask, time)
                            }
                        }
                    } else if (message != null) {
                        // A non-zero code is the final result, delivered at most once because no
                        // further poll is scheduled.
                        if (!cancelled) {
                            callback?.invoke(message)
                        }
                        releaseResources()
                    }
                }
            }, delay)
        }
    }

    /**
     * Mirrors `sendInstruction`, but it puts `taskId` on the bean and calls `reportControlResult`.
     * Its offline exception carries 6008, which the polling code passes on in the message.
     */
    suspend fun inquiryControlResult(taskId: String): ControlMessage? {
        if (!NetworkMonitor.isNetworkAvailable(context)) {
            throw HttpException(6008, context.getString(R.string.no_network_v2))
        }
        val accountManager = AccountManager.instance
        requestBeanProvider.setToken(accountManager.getToken())
        requestBeanProvider.setDeviceId(accountManager.getDeviceId())

        requestBeanProvider.requestBean.taskId = taskId
        requestBeanProvider.setApId()
        val resp = api.reportControlResult(requestBeanProvider.encrypt())
        logDebugLong(TAG, "inquiryControlResult resp : $resp")
        return when (resp.code) {
            0 -> {
                // `retryCount` is the same counter `sendInstruction` uses.
                retryCount = 0
                val channelControlResult = resp.data
                // The result's `controlStatus`, `msg` and `code` map to a `ControlMessage`, and
                // null `data` returns null, which polling treats as pending.
                channelControlResult?.run {
                    ControlMessage(
                        controlStatus,
                        msg,
                        ControlMessage.ControlData(taskId, code)
                    )
                }
            }
            1003 -> {
                // Token expired: refresh it and retry once
                accountManager.refreshToken()
                if (retryCount < 1) {
                    retryCount += 1
                    inquiryControlResult(taskId)
                } else {
                    retryCount = 0
                    throw HttpException(10001, "retry times exceed")
                }
            }
            else -> {
                throw HttpException(resp.code, resp.msg ?: "")
            }
        }
    }

    /**
     * The timer is cancelled inside the wake lock block, so it happens only once a wake lock has
     * been created.
     */
    private fun releaseResources() {
        wakeLock?.run {
            if (isHeld) {
                release()
            }

            mTimer.cancel()
        }
    }

    companion object{

        private const val TAG = "CloudControl"
    }
}
