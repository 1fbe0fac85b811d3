/*
 * Forwards control requests for one company to a remote ICarCallback as JSON strings, and caches
 * them in a queue while that company's session is disconnected or a call throws. remoteCall is the
 * single path: under a lock it marks the session active, dispatches by CallbackType, caches on
 * failure, and schedules a 15-second job that marks the session inactive. enqueueMessage stores a
 * message and asks the company's third-party app to start. The init callback drains the queue once
 * a connected event for this companyId arrives. Replays run through ControlMessageQueue.send,
 * which hands any synchronous task result back through the saved channel.
 */
package com.oplus.carlink.data.controlsdk

import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.heytap.opluscarlink.ICarCallback
import com.heytap.opluscarlink.commonlayer.utils.CallbackRegistry
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.domain.entity.common.Command
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.entity.control.Inquiry
import com.oplus.carlink.domain.entity.control.InquiryType
import com.oplus.carlink.domain.entity.control.Result
import com.oplus.carlink.domain.entity.control.ResultType
import message.CachedMessage
import message.MessageQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.c_2
import repository.ControlRemoteService
import repository.ControlRepository
import app.CarStatusUtils

/**
 * 控车仓库实现类
 *
 * 负责处理控车相关的操作，包括远程调用、指令执行、状态查询等
 * 实现 ControlRepository 接口
 *
 * @property companyId 车企ID，用于区分不同车企的控车服务
 * @property ioDispatcher IO 协程调度器，用于异步任务
 * @property mMessageQueue 消息队列，用于缓存未发送的消息
 * @property gson JSON 序列化工具
 */
class ControlSdkRepositoryImpl(
    private val companyId: String,
    remoteService: ControlSdkRemoteService
) : ControlRepository {

    /** 远程服务，用于获取车企会话与远程回调 */
    private val remoteService: ControlRemoteService = remoteService

    /** 车企状态变更回调 */
    private var stateCallback: ((String, Boolean) -> Unit)? = null

    /** IO 调度器，用于执行异步任务，如缓存消息处理。 */
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /** 消息队列，用于存储待发送的缓存消息。 */
    private val mMessageQueue: ControlMessageQueue by lazy {
        // Created on first use, from the connect callback or enqueueMessage; limitedParallelism(1)
        // keeps replay and lookup coroutines from running in parallel with each other.
        ControlMessageQueue(this, companyId, ioDispatcher.limitedParallelism(1))
    }

    /** 活跃任务超时 Job */
    private var timeoutJob: Job? = null

    /** JSON 解析器，用于将对象序列化为 JSON 字符串或将 JSON 字符串反序列化为对象。 */
    val gson: Gson by lazy {
        Gson()
    }

    /**
     * Serialises all remote calls across threads and guards reads and writes of timeoutJob.
     */
    private val lock = Any()

    /**
     * 初始化方法
     *
     * 注册车企状态变更回调，当车企服务连接状态发生变化时触发处理
     * 主要用于在车企服务连接成功后发送缓存的消息，确保消息不会丢失
     *
     * 逻辑说明：
     * 1. 监听车企状态变化事件，包括连接和断开连接
     * 2. 仅在车企服务连接成功时触发消息发送逻辑
     * 3. 遍历并发送缓存中的所有消息，清空缓存队列
     * 4. 捕获并处理发送消息时可能发生的异常
     */
    init {
        // 设置车企状态变更回调
        // 当车企服务连接状态发生变化时，会触发此回调
        remoteService.registerStateCallback { cId, connected ->
            LogUtils2.d(TAG, "connected change by $cId, $connected" )
            // State events for other companies, and disconnects, are only logged.
            if (cId == companyId && connected) {
                LogUtils2.i(TAG, "connected send cached message" )
                try {
                    val queue = mMessageQueue
                    // Polls until empty, so messages offered while draining are also replayed.
                    while (queue.messages.isNotEmpty()){
                        queue.messages.poll()?.let {
                            // send only launches a coroutine and returns, so this callback does
                            // not wait for the replays. Replays run one at a time on the queue's
                            // dispatcher, so they reach remoteCall in queue order.
                            mMessageQueue.send(it)
                        }
                    }
                } catch (e: Exception) {
                    // A thrown exception ends the drain and leaves any unpolled messages in the
                    // queue.
                    LogUtils2.e(TAG, "send all message error")
                }
            }
        }
    }

    /**
     * 执行远程控制的回调方法
     *
     * @param type 回调类型，参考 [CallbackType]
     * @param data 回调数据，通常为 JSON 字符串
     * @param channel 用于返回控车任务的协程通道，随缓存消息一起保存
     * @param isCache 调用失败时是否缓存消息，默认为 true
     * @return 远程调用的结果，可能为 null
     *
     * 流程：
     * 1. 将会话标记为活跃，并取消上一次的超时任务
     * 2. 若远程服务未连接，开启缓存的情况下，缓存当前消息
     * 3. 若远程服务已连接，根据回调类型调用对应的远程方法
     * 4. 捕获异常并记录，若需要缓存则缓存消息，否则记录错误日志
     * 5. 最后启动超时任务，15 秒后将会话标记为非活跃
     */
    private fun remoteCall(
        type: CallbackType,
        data: String,
        channel: c_2<ControlTask>? = null,
        isCache: Boolean = true
    ): Bundle? {
        var result: Bundle? = null
        // The session is read before taking the lock, so the connected check below uses this
        // snapshot.
        val session = remoteService.getSession(companyId)
        synchronized(lock) {
            val sessionId = session?.sessionId

            try {
                try {
                    if (sessionId != null) {
                        // Cancelling the previous timeout keeps the session active across
                        // back-to-back calls: calls at 0 s and 10 s leave it inactive only at 25
                        // s.
                        CallbackRegistry.setActive(sessionId, true)

                        timeoutJob?.cancel()
                    }

                    // A null or disconnected session skips the callback and falls through to
                    // caching.
                    if (session != null && session.connected) {
                        val callback = remoteService.getCallback(companyId)
                        // A missing or wrong-typed callback is only logged: the message is neither
                        // sent nor cached.
                        if (callback is ICarCallback) {
                            when (type) {
                                CallbackType.INQUIRE -> {
                                    callback.inquire(data)
                                }

                                CallbackType.INQUIRE_SYNC -> {
                                    // Only this branch assigns result, so INQUIRE, RESULT and
                                    // COMMAND calls always return null.
                                    result = callback.inquireSync(data)
                                }

                                CallbackType.RESULT -> {
                                    callback.result(data)
                                }

                                CallbackType.COMMAND -> {
                                    callback.command(data)
                                }
                            }
                        } else {
                            LogUtils2.e(TAG, "current remote callback is set error or not set")
                        }
                    } else {
                        if (isCache) {
                            // The channel is stored with the message so a later replay can still
                            // deliver a ControlTask to the original caller.
                            enqueueMessage(CachedMessage(type, data, channel))
                        }
                    }
                } catch (e: Exception) {
                    LogUtils2.e(TAG, "remote call error: ${e.message}")
                    if (isCache) {
                        // A message cached after an exception keeps its channel, so replaying it
                        // can still deliver a ControlTask to the original caller.
                        enqueueMessage(CachedMessage(type, data, channel))
                    } else {
                        LogUtils2.e(TAG, "isCache is false! ")
                    }
                }
            } finally {

                // Runs after success, caching or failure alike, whenever the session had an id.
                sessionId?.let { sessionId ->
                    timeoutJob = GlobalScope.launch {
                        delay(15000L)
                        if (isActive) {
                            CallbackRegistry.setActive(sessionId, false)
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Fire-and-forget: the answer, if any, comes back through the remote side, not a return value.
     */
    override fun inquireCarInfo() {
        remoteCall(
            CallbackType.INQUIRE,
            gson.toJson(Inquiry(InquiryType.INQUIRY_CAR_INFO, "inquire car info"))
        )
    }

    override fun executeInstruction(
        instruction: ControlInstruction,
        channel: c_2<ControlTask>
    ): ControlTask? {
        val instructionValue = instruction.instructionValue
        // Only "OPEN" and "CLOSE" are mapped, to status 1 and 0; any other value leaves the status
        // unchanged.
        when (instructionValue) {
            "OPEN" -> {
                instruction.setStatus(1)
            }

            "CLOSE" -> {
                instruction.setStatus(0)
            }

            else -> {
                LogUtils2.d(TAG, "No need to convert specific values")
            }
        }
        // The instruction is serialised to JSON and nested as a string inside the Inquiry JSON.
        val result = remoteCall(
            CallbackType.INQUIRE_SYNC,
            gson.toJson(
                Inquiry(
                    InquiryType.INQUIRY_CAR_INSTRUCTION,
                    "inquire car instruction",
                    gson.toJson(instruction)
                )
            ),
            channel
        )
        // Bundle.getLong yields 0 when the key is absent, so a result without a timeout gives
        // ControlTask(taskId, 0).
        result?.let {
            val taskId = it.getString("keyTaskId")
            val timeout = it.getLong("keyTaskTimeout")
            LogUtils2.i(TAG, "control task id: ${taskId}, timeout: $timeout")
            return ControlTask(taskId, timeout)
        } ?: run {
            LogUtils2.e(TAG, "control task result null!")
        }

        // Null is also returned when the call was cached; the task then arrives later through
        // channel, once the queue is replayed.
        return null
    }

    override fun inquireCarStatus() {
        remoteCall(
            CallbackType.INQUIRE,
            gson.toJson(Inquiry(InquiryType.INQUIRY_CAR_STATUS, "inquire car status"))
        )
    }

    override fun notifyTaskComplete() {
        // Completion always reports code 0.
        remoteCall(CallbackType.RESULT, gson.toJson(Result(0, ResultType.COMPLETE, "on complete")))
    }

    override fun notifyAuthResult(resultCode: Int) {
        remoteCall(CallbackType.RESULT, gson.toJson((Result(resultCode, ResultType.AUTH))))
    }

    override fun notifyVerifyResult(result: String) {
        // Verification always reports code 1 with an empty message and puts the caller's string in
        // the last field.
        remoteCall(CallbackType.RESULT, gson.toJson((Result(1, ResultType.VERIFY, "", result))))
    }

    override fun notifyUnbind(resultCode: Int) {
        remoteCall(CallbackType.RESULT, gson.toJson(Result(resultCode, ResultType.UNBIND, "on unbind")))
    }

    /**
     * No channel is passed, so if this call is cached, its replay's ActiveTask has no way back to
     * the caller.
     */
    override fun activateCars(carIds: List<String>): ActiveTask? {
        val result = remoteCall(
            CallbackType.INQUIRE_SYNC,
            gson.toJson(
                Inquiry(
                    InquiryType.ACTIVE_CAR,
                    "activate car",
                    gson.toJson(carIds),
                )
            )
        )
        result?.let {
            val timeout = it.getLong("keyTaskTimeout")
            LogUtils2.i(TAG, "control task timeout: ${timeout}")

            return ActiveTask(timeout)
        } ?: run {
            LogUtils2.e(TAG, "activate task result null!")
        }

        return null
    }

    /**
     * 通过远程回调发送绑定激活命令。
     */
    override fun notifyBinderActive() {
        remoteCall(CallbackType.COMMAND, gson.toJson(Command(4, "on binder active")))
    }

    /**
     * 将缓存消息加入队列。
     *
     * 将消息加入消息队列后，查找当前车企对应的三方应用包名，并通过广播通知其初始化 SDK。
     * 如果加入队列失败，会记录错误日志。
     *
     * @param message 待缓存的消息
     */
    fun enqueueMessage(message: CachedMessage) {
        LogUtils2.d(TAG, "enqueue cached message: $message")
        try {
            val queue = mMessageQueue
            // The message is queued before the app lookup, so it stays queued even when no package
            // is found below.
            queue.messages.offer(message)

            // A fresh scope per call: enqueueMessage returns immediately, and each cached message
            // triggers its own lookup, app start and broadcast.
            CoroutineScope(queue.ioDispatcher).launch {
                val companyList = CompanyInfoManager.instance.getCompanyList()
                LogUtils2.i(TAG, "companyList: $companyList, ${queue.companyId}")
                // Takes the first company whose companyId matches this queue's.
                val thirdpartyPkg = companyList.firstOrNull { it.companyId == queue.companyId }?.thirdpartyPkg
                // Without a package nothing is started or broadcast; the message waits for a
                // connect event from elsewhere.
                if (thirdpartyPkg.isNullOrEmpty()) {
                    LogUtils2.e(TAG, "pkg is empty")
                    return@launch
                }
                if (CarStatusUtils.applicationContext == null) {
                    LogUtils2.d("ApplicationHelper", "current application context is null")
                }
                CarStatusUtils.applicationContext?.let {
                    // The app is started directly when a context exists, and the broadcast below
                    // is sent as well.
                    ComponentUtils.startCarApp(it, thirdpartyPkg)
                }
                if (thirdpartyPkg.isEmpty()) {
                    LogUtils2.e("ComponentUtils", "start car app empty package name")
                } else {
                    LogUtils2.i("ComponentUtils", "start car app by receiver. $thirdpartyPkg")
                    val intent = Intent()
                    // The receiver is addressed by explicit package and class name.
                    intent.setClassName(thirdpartyPkg, "com.coloros.ocs.carlink.inner.OplusCarReceiver")
                    intent.setAction("oppo.intent.action.opluscarlink.INIT_OPLUS_SDK")
                    // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even when it
                    // is in the stopped state; FLAG_RECEIVER_FOREGROUND runs the receiver at
                    // foreground priority.
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                    intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                    if (CarStatusUtils.applicationContext == null) {
                        LogUtils2.d("ApplicationHelper", "current application context is null")
                    }
                    val context = CarStatusUtils.applicationContext
                    if (context == null) {
                        LogUtils2.d("ComponentUtils", "Send broadcast, context is null")
                    } else {
                        try {
                            // A null permission means receivers need no permission to get this
                            // broadcast.
                            context.sendBroadcast(intent, null)
                        } catch (e: Exception) {
                            LogUtils2.e("ComponentUtils", "sendBroadcastSafely error: start broadcast")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils2.e(TAG, "enqueue message error!")
        }
    }

    /**
     * 释放资源，当前仅记录日志。
     */
    override fun release() {
        LogUtils2.d(TAG, "release.")
    }

    /**
     * 回调类型枚举类，用于定义不同类型的回调操作。
     */
    enum class CallbackType {
        /**
         * The four kinds map one-to-one to inquire, inquireSync, result and command on
         * ICarCallback.
         */
        INQUIRE,
        INQUIRE_SYNC,
        RESULT,
        COMMAND
    }

    /**
     * 消息队列内部类，用于管理待发送的中控控制消息。
     *
     * @property messages 消息队列，存储待发送的消息。
     */
    class ControlMessageQueue(
        val repository: ControlSdkRepositoryImpl,
        val companyId: String,
        val ioDispatcher: CoroutineDispatcher
    ) : MessageQueue(){

        /**
         * 发送指定消息。
         *
         * 在协程中异步调用远程控制方法，并处理调用结果。
         *
         * @param message 待发送的消息
         */
        fun send(message: CachedMessage) {
            try {
                // Launched on the single-parallelism dispatcher, so the caller does not wait for
                // the remote call or channel delivery.
                CoroutineScope(ioDispatcher).launch {
                    LogUtils2.i(TAG, "send cached message: ${message.type}")
                    when (message.type) {
                        is CallbackType -> {
                            // Replays pass isCache = false, so a replay that fails again is logged
                            // and dropped rather than queued a second time.
                            val result = repository.remoteCall(
                                message.type,
                                message.data as String,
                                null,
                                false
                            )
                            // Only synchronous replays that still hold a channel and got a Bundle
                            // back deliver a task; other replays discard their result.
                            if (message.channel != null && message.type == CallbackType.INQUIRE_SYNC && result is Bundle) {
                                result.let {
                                    val taskId = it.getString("keyTaskId")
                                    val timeout = it.getLong("keyTaskTimeout")
                                    LogUtils2.i(TAG, "control task id: ${taskId}, timeout: $timeout")
                                    // send suspends in this coroutine, not in the state callback
                                    // that queued the replay.
                                    message.channel?.send(ControlTask(taskId, timeout))
                                }
                            }
                        }

                        else -> {
                            // Messages whose type is not a CallbackType are dropped with a
                            // warning.
                            LogUtils2.w(TAG, "type is not CallbackType")
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils2.e(TAG, "send message error: ${e.message}")
            }
        }
    }

    /**
     * TAG is shared with the nested queue, so its log lines carry the repository's tag.
     */
    companion object {
        /** 日志标签 */
        const val TAG = "ControlSdkRepositoryImpl"
    }
}
