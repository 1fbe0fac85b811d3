/*
 * Exposes a bound Binder endpoint that lets outside apps join the car-link control flow, checking
 * each caller against a stored pid-to-uid record before doing any work. The service owns one
 * SdkConnector, and clears every registered agent and callback both when it is created and when it
 * is destroyed. A client normally sends its app info (which creates an agent), connects a
 * Messenger for replies, registers a callback, and then sends requests and responses. Agents,
 * callbacks and processors are keyed by the caller's pid, taken from Binder at call time and not
 * from the caller's data.
 */
package com.heytap.opluscarlink.car

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import androidx.core.util.CommonUtils
import app.CarStatusUtils.applicationContext
import app.carlink.CarlinkContext
import app.carlink.MessageSender
import app.carlink.MessengerDeathRecipient
import app.carlink.ProcessorManager
import com.google.gson.Gson
import com.heytap.opluscarlink.ICarCallback
import com.heytap.opluscarlink.IConnector
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.data.control.ControlCallbackManager
import com.oplus.carlink.data.control.ControlServiceManager
import com.oplus.carlink.data.controlsdk.RemoteAgentsManager
import com.oplus.carlink.data.controlsdk.RemoteAgentsManagerKt
import com.oplus.carlink.data.controlsdk.RemoteProcessor
import com.oplus.carlink.data.notice.CarLinkProcessManager
import com.oplus.carlink.domain.entity.control.AppInfo
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.control.SwitchCarResult
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import h7.RusUtils
import agent.AgentEventListener
import domain.mapper.AppInfoMapper

/**
 * Bound-only service: onBind hands out the same connector for every client, so all clients share
 * its agent registry.
 */
class OplusSdkService : Service() {

    val connector = SdkConnector()

    override fun onBind(intent: Intent): IBinder {
        return connector.asBinder()
    }

    /**
     * Agents are cleared before the running flag is set, so agents from an earlier run cannot
     * survive into this one.
     */
    override fun onCreate() {
        super.onCreate()
        LogUtils2.logDebugLong("OplusSdkService", "onCreate")
        connector.clearAgents()
        CarLinkProcessManager.setRunningFlag(1)
        CommonUtils.reportBackgroundLaunch()
    }

    /**
     * Clears the same state as onCreate and drops running flag 1, which mirrors the flag set on
     * creation.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logInfo("OplusSdkService", "onDestroy")
        connector.clearAgents()
        CarLinkProcessManager.CarLinkProcessAccessor.getInstance().clearRunningFlag(1)
    }

    /**
     * Binder stub whose methods run on Binder threads. Each method except request checks
     * authorization first, and each one reads the caller's pid straight from Binder.
     */
    class SdkConnector : IConnector.Stub() {

        /**
         * Built lazily on first use, then reused by every call that registers, looks up or removes
         * agents.
         */
        val mAgentProvider by lazy { RemoteAgentsManagerKt() }

        /**
         * Each agent's controlCallbacks are emptied before the map itself is cleared. Without that
         * step, a listener list still held elsewhere would keep firing for a removed agent.
         */
        fun clearAgents() {
            val manager = RemoteAgentsManager.getInstance()
            LogUtils2.logInfo("RemoteAgentsManager", "clear agents and listener.")
            val agents = manager.agents
            for ((_, agent) in agents) {
                agent.controlCallbacks.clear()
            }
            agents.clear()
            manager.callbacks.clear()
        }

        /**
         * Takes the first registered agent whose pid matches and wraps it in a new RemoteProcessor
         * on every call. Returns null when no agent has that pid, and callers then skip their
         * work.
         */
        fun getProcessorForPid(pid: Int): RemoteProcessor? {
            return mAgentProvider.getAgents().firstOrNull { it.pid == pid }?.let {
                RemoteProcessor(it)
            }
        }

        /**
         * The caller is authorized only when its uid maps to a non-empty package name and SpUtils
         * returns exactly that uid for the key made from its pid. For example, pid 4312 with uid
         * 10150 passes only if "4312" yields 10150.
         */
        fun isCallerAuthorized(): Boolean {
            val pid = Binder.getCallingPid()
            val uid = Binder.getCallingUid()
            val packageName =
                applicationContext.packageManager.getNameForUid(uid)
            LogUtils2.logVerbose(
                "OplusSdkService",
                "Remote pid = $pid, uid = $uid, packageName = $packageName"
            )
            if (packageName.isNullOrEmpty()) {
                LogUtils2.logErrorWithTag("OplusSdkService", "Remote package name is empty")
                return false
            }
            return CarlinkContext.Factory.getInstance(applicationContext).run {
                SpUtils.getInt(context, -1, "carlink_authed_apps", pid.toString()) == uid
            }
        }

        /**
         * Creates and registers an agent for the caller. If the JSON is null or parses to null,
         * nothing happens; any exception is logged and swallowed.
         */
        override fun carAppInfo(jsonStr: String?) {
            if (!isCallerAuthorized()) {
                LogUtils2.logInfo("OplusSdkService", "remote app is not authenticated, carAppInfo return")
                return
            }
            try {
                val info = Gson().fromJson(jsonStr, AppInfo::class.java)

                info?.let {
                    // The pid from the JSON is overwritten with the Binder caller's pid, so the
                    // agent is always keyed to the process that made the call.
                    it.pid = Binder.getCallingPid()
                    val app = AppInfoMapper.toExportApp(it)
                    LogUtils2.logInfo("OplusSdkService", "create agent: $app")
                    app.controlCallbacks.add(object : AgentEventListener {
                        override fun onCarControlConnected() {
                            LogUtils2.logInfo("OplusSdkService", "connected by ${it.companyId}")
                            // The agent id comes from the company id and the APP control type, and
                            // it may differ from the key the agent was registered under.
                            val agentId = RusUtils.resolveCarControlCompanyId(it.companyId.toString(), ControlType.APP.type)
                            val manager = RemoteAgentsManager.getInstance()
                            val agent = manager.agents[agentId]
                            val previous = agent?.connected
                            agent?.connected = true
                            agent?.controlCallbacks?.add(ControlCallbackManager.instance.getOrCreateCallback(agentId))
                            LogUtils2.logDebugLong("RemoteAgentsManager", "set agent connected? true, previous: $previous")
                            // Status listeners are told only when the agent changes from not
                            // connected (null or false) to connected, so a repeat connect event
                            // notifies nobody. The agent still gets another control callback added
                            // each time.
                            if (previous != true) {
                                // Iterating while holding the listeners lock keeps the list from
                                // changing while it is read.
                                synchronized(manager.listeners) {
                                    for (statusListener in manager.listeners) {
                                        statusListener.invoke(agentId, true)
                                    }
                                }
                            }
                        }

                        override fun onCarStatus(o: CarStatus) {}

                        override fun onCarStatusList(o: List<CarStatus>) {}

                        override fun onCarInfo(o: CarInfo) {}

                        override fun onCarInfoList(o: List<CarInfo>) {}

                        override fun onControlMessage(o: ControlMessage) {}

                        override fun onSubscribe() {}

                        override fun onSwitchCarResult(o: SwitchCarResult) {}

                        override fun onUnbind() {}

                        override fun onAuth() {}

                        override fun onAccountExpired() {}


                    })
                    // The agent is registered only after its listener is attached, so the first
                    // connect event can reach it.
                    mAgentProvider.registerAgent(app)
                    ControlServiceManager.bind(ControlServiceManager.instance)
                }
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag("OplusSdkService","handle car app info error: ${e.message}")
            }
        }

        /**
         * Returns false only for a null messenger or an unauthorized caller. It also returns true
         * when the package name is null or no processor exists, even though nothing is set up in
         * those cases.
         */
        override fun connect(messenger: Messenger?): Boolean {
            val callingPid = Binder.getCallingPid()
            val uid = Binder.getCallingUid()
            val packageName =
                applicationContext.packageManager.getNameForUid(uid)
            val remoteMessenger = messenger
            if (remoteMessenger == null) {
                LogUtils2.logErrorWithTag("OplusSdkService", "Remote messenger is null from $callingPid")
                return false
            }

            if (!isCallerAuthorized() ) {
                LogUtils2.logInfo("OplusSdkService", "remote app is not authenticated, connect return")
                return false
            }


            ProcessorManager.getInstance(applicationContext).apply {
                if (packageName != null) {
                    // Inside this block, handler, connector, list and the other bare names belong
                    // to the processor found for the caller's package, not to this SdkConnector.
                    getOrCreateProcessor(packageName)?.apply {
                        val localHandler = handler
                        connector.apply {
                            synchronized(list) {
                                // One sender per pid: a repeat connect from the same process
                                // returns at once and skips the wake-lock, cache-replay and
                                // statistics steps below.
                                if (list.any { it.pid == callingPid }) {
                                    LogUtils2.logInfo("MessageSenderExecutor", "Sender already exists for $callingPid")
                                    return true
                                }
                                val sender = MessageSender()
                                val deathRecipient = MessengerDeathRecipient(sender)
                                sender.pid = callingPid
                                sender.messenger = remoteMessenger
                                sender.listener = this
                                try {
                                    // If linkToDeath fails, the sender is still added; only the
                                    // death notice for it is lost.
                                    remoteMessenger.binder.linkToDeath(deathRecipient, 0)
                                } catch (e: Exception) {
                                    LogUtils2.logInfo("CarKey.OplusSdkSender", "Exception occur when observe remote binder.")
                                }
                                list.add(sender)
                                LogUtils2.logInfo("MessageSenderExecutor", "Add sender successfully for $callingPid")
                            }
                            // Any wake lock still held is released and cleared. needWakeLock is
                            // set so that a later stage can take the lock again.
                            synchronized(this) {
                                LogUtils2.logInfo("MessageSenderExecutor", "releaseWakeLock")
                                val lock = wakeLock
                                if (lock != null && lock.isHeld) {
                                    lock.release()
                                }
                                wakeLock = null
                                needWakeLock = true
                            }
                            // A message with what 0 carries the processor's handler as replyTo, so
                            // the client learns where to send its answers.
                            val msg = Message.obtain()
                            msg.what = 0
                            msg.replyTo = Messenger(localHandler)
                            dispatchMessage(msg)
                            // This records whether a message with what 4 was queued before replay,
                            // because a successful replay clears the queue. A null queue counts as
                            // false.
                            val existsState = synchronized(lock) {
                                cachedMessages?.any { it.what == 4 }
                            } ?: false
                            val cachedSendResult = synchronized(lock) {
                                // map dispatches every cached message before all is checked, so a
                                // failure does not stop later sends. For example, with results
                                // [true, false] the queue is kept and the result is false. An
                                // empty queue gives true and is cleared.
                                cachedMessages?.map {
                                    val ret = dispatchMessage(it)
                                    LogUtils2.logInfo("MessageSenderExecutor","send cached message ${it.what}: $ret")
                                    ret
                                }?.all { it }
                                    ?.also { if (it) cachedMessages?.clear() } ?: false.also { LogUtils2.logInfo("MessageSenderExecutor","Cache list is null.") }
                            }
                            connectionState = 2
                            // A running connect timer means this service started the app, so the
                            // success flag and the elapsed time since timestamp are uploaded and
                            // the timer is cancelled. Otherwise the start is reported as
                            // self-launched with code "3".
                            if (connectTimer != null) {
                                StatisticsUtils.ScanStatistics.uploadScanResult(
                                    "0",
                                    remotePackageName,
                                    cachedSendResult && existsState,
                                    System.currentTimeMillis() - timestamp,
                                    connectionMode
                                )
                                LogUtils2.logDebugLong(
                                    "MessageSenderExecutor",
                                    "start app " + remotePackageName + " successfully in " + (System.currentTimeMillis() - timestamp)
                                )
                                connectTimer?.cancel()
                                connectTimer = null
                            } else {
                                // app自行启动，上传此事件
                                StatisticsUtils.ScanStatistics.uploadScanResult("3", remotePackageName, false, 0, connectionMode)
                                LogUtils2.logDebugLong("MessageSenderExecutor", "start app $remotePackageName actively ")
                            }
                        }
                    }
                }
            }
            return true
        }

        /**
         * A null callback is ignored. A second registration from the same pid replaces the first.
         */
        override fun registerCallback(callback: ICarCallback?) {
            if (!isCallerAuthorized()) {
                LogUtils2.logInfo("OplusSdkService", "remote app is not authenticated, register callback return")
                return
            }

            callback?.let { cb ->
                val pid = Binder.getCallingPid()
                LogUtils2.logInfo("OplusSdkService", "register callback, pid: $pid")

                RemoteAgentsManager.getInstance().callbacks[pid.toString()] = cb
            }
        }

        /**
         * Returns a Bundle holding KEY_RESULT_CODE as an int when the processor returns a
         * non-empty code. For example, "0" yields KEY_RESULT_CODE=0. In every other case,
         * including unsupported devices, a null jsonStr or a non-numeric code, it returns an empty
         * Bundle.
         */
        override fun request(jsonStr: String?): Bundle {
            LogUtils2.logInfo("OplusSdkService", "request json: $jsonStr")
            // The installed-app and feature checks run before authorization, so on unsupported
            // devices even authorized callers get an empty Bundle.
            if (!AppUtils.isAppInstalled(applicationContext, "com.coloros.assistantscreen")) {
                LogUtils2.logWarning("OplusSdkService", "Assistantscreen is not installed, os not support car control.")
                return Bundle()
            }
            if (!AppUtils.isFeatureEnabled(applicationContext, "os.carlink.carcontrol", true)) {
                LogUtils2.logWarning("OplusSdkService", "Car control feature value is false, os not support car control.")
                return Bundle()
            }
            if (!isCallerAuthorized()) {
                LogUtils2.logInfo("OplusSdkService", "remote app is not authenticated, request return")
                return Bundle()
            }
            return try {
                getProcessorForPid(Binder.getCallingPid())
                    ?.handleRequest(jsonStr!!)
                    ?.get("KEY_RESULT_CODE")
                    ?.takeIf { it.isNotEmpty()}
                    ?.let {
                        Bundle().apply {
                            putInt("KEY_RESULT_CODE", it.toInt())
                        }
                    }?: Bundle()
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag("OplusSdkService", "handle request error! ${e.message}")
                Bundle()
            }
        }

        /**
         * If the caller has no agent, the response is dropped silently. Exceptions from the
         * handler are logged and not passed back to the caller.
         */
        override fun response(type: Int, jsonStr: String?) {
            LogUtils2.logDebugLong("OplusSdkService", "response type: $type")
            if (!isCallerAuthorized()) {
                LogUtils2.logInfo("OplusSdkService", "remote app is not authenticated, response return")
                return
            }
            try {
                // 仅在鉴权通过后，才允许根据 PID 获取对应程序处理器
                getProcessorForPid(Binder.getCallingPid())?.handleResponse(type, jsonStr)

            } catch (e: Exception) {
                LogUtils2.logErrorWithTag("OplusSdkService", "handle response error! ${e.message}")
            }
        }

        /**
         * The callback argument is not used: the agent registered under the caller's pid is
         * removed instead, and a null result is logged as false.
         */
        override fun unregisterCallback(callback: ICarCallback?) {
            if (!isCallerAuthorized()) {
                LogUtils2.logInfo("OplusSdkService", "remote app is not authenticated, unregister callback return")
                return
            }

            try {
                mAgentProvider.apply {
                    val pid = Binder.getCallingPid()
                    val removed = unregisterAgent(pid.toString())
                    LogUtils2.logInfo("OplusSdkService", "remove callback, pid: $pid, remove success? ${removed ?: false}")
                }
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag("OplusSdkService", "remove agent error!")
            }
        }
    }

}
