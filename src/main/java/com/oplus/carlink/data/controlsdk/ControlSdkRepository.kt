/*
 * Sends inquiry, result and command JSON to the remote agent registered for one companyId, through
 * the callback that RemoteAgentsManagerKt returns for that company. When the agent is absent or
 * disconnected, or the call throws, remoteCall stores the message in ControlMessageQueue, and
 * enqueueCachedMessage broadcasts to the company's third-party package to wake it. The listener
 * registered in init drains that queue once this company reports connected, resending each message
 * with caching off. Around every call the agent package is kept alive, and a delayed job turns
 * keep-alive off after 15 seconds unless a later call cancels it first.
 */
package com.oplus.carlink.data.controlsdk

import android.content.Intent
import android.os.Bundle
import app.CarStatusUtils
import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.utils.OplusSystemUtils
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.entity.control.Inquiry
import com.oplus.carlink.domain.entity.control.InquiryType
import com.oplus.carlink.domain.entity.control.Result
import com.oplus.carlink.domain.entity.control.ResultType
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import messagequeue.ControlMessage
import messagequeue.MessageQueue

private const val LOG_TAG = "ControlSdkRepositoryImpl"

class ControlSdkRepository(
    private val companyId: String,
    private val controlManager: RemoteAgentsManagerKt
) {
    /**
     * this is callback type
     * [INQUIRE] is used to send inquiry to remote
     * [INQUIRE_SYNC] is used to send inquiry to remote synchronous
     * [RESULT] is used to send result to remote
     * [COMMAND] is used to send command to remote
     */
    enum class CallbackType {
        INQUIRE,
        INQUIRE_SYNC,
        RESULT,
        COMMAND
    }

    /**
     * Holds the pending keep-alive-off job; it is read and replaced only inside the lock, so a
     * call made within 15 seconds cancels the previous timer and starts its own.
     */
    private var remoteJob : Job? = null
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Lazy so the queue can take this repository as a reference while the instance is still being
     * built.
     */
    val messageQueue : ControlMessageQueue by lazy{ ControlMessageQueue(this, companyId, ioDispatcher)}
    val gson : Gson by lazy { Gson() }
    private val lock = Any()
    /**
     * Ignores other companies and disconnect events. Each polled message is resent with isCache
     * false, so a message that fails again during the drain is logged and dropped instead of being
     * queued a second time.
     */
    private val stateChangeCallback: (String, Boolean) -> Unit = { cId, isConnected ->
        LogUtils2.logInfo(LOG_TAG, "connected change by $cId, $isConnected")
        if(cId == companyId && isConnected){
            LogUtils2.logDebugLong(LOG_TAG, "connected send cached message")
            try {
                while (messageQueue.queue.isNotEmpty()) {
                    messageQueue.queue.poll()?.let { messageQueue.send(it) }
                }
            } catch(e: Exception) { LogUtils2.logErrorWithTag(LOG_TAG, "send all message error") }
        }
    }

    class ControlMessageQueue(val repo: ControlSdkRepository, val companyId: String, val ioDispatcher: CoroutineDispatcher): MessageQueue(){
        /**
         * Returns at once; the remote call runs on the IO dispatcher. Messages whose type is not a
         * CallbackType are logged and skipped.
         */
        override fun send(message: ControlMessage) {
            try {
                CoroutineScope(ioDispatcher).launch {
                    LogUtils2.logDebugLong(LOG_TAG, "send cached message: ${message.type}")
                    if (message.type is CallbackType) {
                        val res = repo.remoteCall(
                            message.type as CallbackType,
                            message.data as String,
                            false
                        )
                        // Only a sync inquiry with a reply channel gets an answer. keyTaskTimeout
                        // reads as 0 when absent, and a null result sends nothing, so the receiver
                        // gets no ControlTask from this path.
                        if (message.channel != null && message.type == CallbackType.INQUIRE_SYNC) {
                            res?.let {
                                if(res is Bundle) {
                                    val taskId = res.getString("keyTaskId")
                                    val taskTimeout = res.getLong("keyTaskTimeout")
                                    LogUtils2.logDebugLong(LOG_TAG, "control task id: $taskId, timeout: $taskTimeout")
                                    message.channel?.send(ControlTask(taskId, taskTimeout))
                                }
                            }
                        }
                    } else {
                        LogUtils2.logWarning(LOG_TAG, "type is not CallbackType")
                    }
                }
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag(LOG_TAG, "send message error: ${e.message}")
            }
        }
    }

    init {
        controlManager.addListener(stateChangeCallback)
    }

    /**
     * for control sdk as server, send callback to remote
     *
     * @param messageType - type of message
     * @param jsonData - json data
     * @param isCache - is cache or not
     * @param channel - channel for communication
     */
    fun remoteCall(messageType: CallbackType, jsonData: String, isCache : Boolean = true, channel: Channel<ControlTask>? = null) : Bundle?{
        // The agent comes from RemoteAgentsManager while the callback comes from controlManager;
        // both are keyed by companyId. Only INQUIRE_SYNC on a connected agent can return a Bundle;
        // every other path returns null.
        val agent = RemoteAgentsManager.getInstance().agents[companyId]
        // Serialises remote calls and remoteJob handling across threads; a blocking inquireSync
        // holds the lock until the remote answers.
        synchronized(lock) {
            try {
                agent?.packageName?.let {
                    OplusSystemUtils.setKeepAliveConfig(it, true)
                    remoteJob?.cancel()
                }
                // With the default isCache, the caller's channel is stored in the message, so a
                // later resend can still deliver the sync reply.
                if (agent == null || !agent.connected) {
                    if (isCache) {
                        val message =
                            ControlMessage(messageType, jsonData, channel)
                        enqueueCachedMessage(message)
                    }
                    return null
                }
                val remoteCallback = controlManager.getCallbackByCompanyId(companyId)
                when (messageType) {
                    CallbackType.INQUIRE -> remoteCallback.inquire(jsonData)
                    // Returning from inside try still runs finally, so the keep-alive timer is
                    // scheduled for sync inquiries too.
                    CallbackType.INQUIRE_SYNC -> return remoteCallback.inquireSync(jsonData)
                    CallbackType.RESULT -> remoteCallback.result(jsonData)
                    CallbackType.COMMAND -> remoteCallback.command(jsonData)
                }
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag(LOG_TAG, "remote call error: ${e.message}")
                // Messages cached after an exception carry a null channel, so a sync inquiry that
                // failed here has no reply channel when it is resent.
                if(isCache) {
                    val message = ControlMessage(messageType, jsonData, null)
                    enqueueCachedMessage(message)
                } else {
                    LogUtils2.logErrorWithTag(LOG_TAG, "isCache is false! ")
                }
            } finally {
                agent?.packageName?.let { pkg ->
                    remoteJob = GlobalScope.launch {
                        // 15 * 1000 ms = 15 seconds of keep-alive after the most recent call.
                        // isActive skips the reset when a newer call has cancelled this job.
                        delay(15 * 1000)
                        if (isActive) {
                            OplusSystemUtils.setKeepAliveConfig(
                                pkg,
                                false
                            )
                        }
                    }
                }
            }
            return null
        }
    }

    fun sendAuthResult(code : Int) {
        // Uses the default caching, so an auth result sent while disconnected is delivered once
        // the agent connects.
        remoteCall(CallbackType.RESULT, gson.toJson(Result(code, ResultType.AUTH)))
    }

    fun inquireCarInfo() {
        remoteCall(CallbackType.INQUIRE, gson.toJson(Inquiry(InquiryType.INQUIRY_CAR_INFO, "inquire car info")))
    }

    /**
     * Queues first, then looks up the package asynchronously, so the message is stored even when
     * the company list has no entry or the broadcast fails.
     */
    fun enqueueCachedMessage(message: ControlMessage) {
        LogUtils2.logInfo(LOG_TAG, "enqueue cached message: $message")
        try {
            messageQueue.queue.offer(message)
            CoroutineScope(ioDispatcher).launch {
                val companyList =  CompanyInfoManager.getInstance().getCompanyInfoList()
                LogUtils2.logDebugLong(LOG_TAG, "companyList: ${companyList}, $companyId")
                // Takes the first entry matching companyId; null or empty thirdpartyPkg skips
                // waking the app.
                val pkg = companyList.find { it.companyId == companyId }?.thirdpartyPkg
                if(!pkg.isNullOrEmpty()){
                    // Unfreezing before the broadcast gives the receiver a chance to run in an app
                    // that is currently frozen.
                    OplusSystemUtils.unfreezeAppIfNeeded(
                        CarStatusUtils.applicationContext,
                        pkg
                    )
                    // wake the car app through its SDK receiver
                    if (pkg.isEmpty()) {
                        LogUtils2.logErrorWithTag("ComponentUtils", "start car app empty package name")
                    } else {
                        LogUtils2.logDebugLong("ComponentUtils", "start car app by receiver. $pkg")
                        val intent = Intent()
                        intent.setClassName(pkg, "com.coloros.ocs.carlink.inner.OplusCarReceiver")
                        intent.action = "oppo.intent.action.opluscarlink.INIT_OPLUS_SDK"
                        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach an app in the
                        // stopped state, and FLAG_RECEIVER_FOREGROUND delivers it with foreground
                        // priority.
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                        try {
                            // A failed broadcast is only logged; the message stays queued until
                            // the connection callback drains it.
                            CarStatusUtils.applicationContext.sendBroadcast(intent, null)
                        } catch (e: Exception) {
                            LogUtils2.logErrorWithTag("ComponentUtils", "sendBroadcastSafely error: start broadcast")
                        }
                    }
                } else {
                    LogUtils2.logErrorWithTag(LOG_TAG, "pkg is empty")
                }
            }
        }catch (e: Exception) {
            LogUtils2.logErrorWithTag(LOG_TAG, "enqueue message error!")
        }
    }
}
