/*
 * Coordinates user verification for car control commands. showVerifyUi queues pending VerifyData
 * by task id and opens a verify screen once. doVerify then sends the user's input for every
 * pending task to a control service and handles its callbacks, and cancelVerify sends a
 * cancellation and clears the queue. verifyDataMap is shared by callers, service callbacks and
 * background coroutines. verifyUiShown blocks a second screen until the queue empties or is
 * cancelled, and launches target a mini-app activity when the outer screen is current.
 */
package com.heytap.opluscarlink.carcontrol.export

import android.content.Context
import android.content.Intent
import android.content.OplusBaseIntent
import android.net.Uri
import app.CarStatusUtils
import com.google.gson.Gson
import com.heytap.opluscarlink.carcontrol.view.VerifyActivity
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.data.control.ControlFactory
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.control.VerifyData
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.entity.control.VerifyResult
import com.oplus.carlink.domain.utils.LogUtils2
import com.heytap.opluscarlink.commonlayer.utils.ScreenUtils
import com.oplus.carlink.miniapp.view.MiniVerifyActivity
import com.oplus.util.OplusTypeCastingHelper
import app.carinfo.ControlService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.LazyThreadSafetyMode

class VerifyManager {

    /**
     * Pending verifications keyed by taskId: filled by showVerifyUi, drained by code 4 callbacks
     * in doVerify and cleared by cancelVerify.
     */
    val verifyDataMap = ConcurrentHashMap<String, VerifyData>()

    /**
     * Iteration runs over a snapshot, so a listener added during a notify is not called for that
     * notify.
     */
    val listeners = CopyOnWriteArrayList<VerifyListener>()

    /**
     * Replaced on each doVerify with the service created for that company; also used to set
     * control state 8 when verification ends.
     */
    var verifyUi: ControlService? = null

    /**
     * doVerify cancels this job before starting a new one, so only the latest send loop keeps
     * going.
     */
    var verifyJob: Job? = null

    /**
     * While this is null, string results from doVerify callbacks are dropped.
     */
    var resultChannel: Channel<VerifyResult>? = null

    /**
     * True from the first showVerifyUi until the queue empties or cancelVerify runs; while set,
     * new requests only queue their data.
     */
    var verifyUiShown = false

    companion object {
        private const val TAG = "VerifyManager"

        /**
         * Created once on first access under a lock. The getter is renamed because the explicit
         * getInstance below already takes that JVM name.
         */
        @get:JvmName("instanceProp")
        val instance: VerifyManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            VerifyManager()
        }

        @JvmStatic
        fun getInstance(): VerifyManager = instance
    }

    /**
     * Sends input for every pending task. isCancelled marks each task with code -1. It returns
     * early, sending nothing, if the control service cannot be created or nothing is pending.
     */
    fun doVerify(input: String, companyId: String, isCancelled: Boolean) {
        try {
            verifyUi = ControlFactory.create(ControlType.APP, companyId)
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "auth result failed with error : ${e.message}")
            return
        }
        verifyDataMap.let { map ->
            try {
                if (map.isEmpty()) {
                    LogUtils2.logErrorWithTag(
                        TAG,
                        "Verify data is null when do verify with company id $companyId"
                    )
                    return
                }

                // The loop runs over a copy of the map, so tasks added or removed meanwhile don't
                // disturb it. The VerifyData objects are shared, though, so the code, type and
                // data set below also show in verifyDataMap.
                ConcurrentHashMap<String, VerifyData>().apply {
                    putAll(map)
                }.let { copyVerifyDataMap ->
                    verifyJob?.cancel()
                    verifyJob = GlobalScope.launch(Dispatchers.IO) {
                        copyVerifyDataMap.values.forEach { task ->
                            if (isCancelled) task.code = -1
                            // Example: input "biometric_verify_ok:true" gives type "2"; any other
                            // input gives "1".
                            task.type = when (input) {
                                "biometric_verify_ok:true" -> "2"
                                else -> "1"
                            }
                            task.data = input
                            // Each task is sent as its JSON form, and the callback is handled
                            // separately for each task.
                            verifyUi?.let { ui ->
                                ui.listenToCar(Gson().toJson(task)) {
                                    LogUtils2.logDebugLong(
                                        TAG,
                                        "on verify callback. " + it.code
                                    )
                                    // Only string payloads are forwarded to resultChannel; code
                                    // and data are copied into locals before the coroutine is
                                    // launched.
                                    if (it.data is String) {
                                        val code = it.code
                                        val data = it.data as String
                                        GlobalScope.launch(Dispatchers.Default) {
                                            LogUtils2.logInfo(
                                                TAG,
                                                "verify result send: " + code
                                            )
                                            resultChannel?.send(VerifyResult(code, data))
                                        }
                                    }
                                    // On code 4 the payload is parsed as VerifyData and its taskId
                                    // is removed from the live map, not the copy. Once nothing is
                                    // pending, the shown flag resets and the service is set to
                                    // state 8.
                                    if (it.code == 4) {
                                        val verifyData = Gson().fromJson(
                                            it.data as String,
                                            VerifyData::class.java
                                        )
                                        verifyDataMap.remove(verifyData.taskId)
                                        if (verifyDataMap.isEmpty()) {
                                            verifyDataMap.clear()
                                            verifyUiShown = false
                                            verifyUi?.setControlState(8)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                LogUtils2.logErrorWithTag(TAG, "auth result failed with error : ${e.message}")
            }
        }
    }

    /**
     * Order matters. doVerify copies the pending tasks before the map is cleared, and each task
     * reaches listeners through onVerifyData before the clear.
     */
    fun cancelVerify(companyId : String) {
        LogUtils2.logInfo(TAG, "verify canceled")
        doVerify("", companyId,true)
        verifyDataMap.values.forEach { task ->
            listeners.forEach { it.onVerifyData(task) }
        }
        verifyDataMap.clear()
        verifyUiShown = false
        verifyUi?.setControlState(8)
    }

    /**
     * Calls each registered listener on the caller's thread.
     */
    fun notifyVerifyRequest(request: VerifyRequest) {
        listeners.forEach { it.onVerifyRequest(request) }
    }
    /**
     * Device center and quick app sources receive the link as a ControlRequest through listeners.
     * Any other source opens the link directly, in the mini app when the outer screen is current.
     */
    fun startControlInCarApp(link: String, controlId: String, source: CommandSource) {
        LogUtils2.logDebugLong(TAG, "startControlInCarAPP link = $link")
        if (source == CommandSource.SOURCE_DEVICE_CENTER || source == CommandSource.SOURCE_QUICK_APP) {
            val request = ControlRequest(controlId, link, source)
            LogUtils2.logErrorWithTag(TAG, "notifyControlInCarApp: ")
            listeners.forEach { it.onControlRequest(request) }
        } else {
            val application = CarStatusUtils.applicationContext
            when (ScreenUtils.getCurrentScreenType(application)) {
                ScreenUtils.ScreenType.SCREEN_TYPE_OUTER ->
                    ComponentUtils.startActivityInMiniApp(
                        application,
                        IntentFactory.createLinkIntentWithOplusFlags(link)
                    )

                else ->
                    ComponentUtils.startActivitySafely(
                        context = application,
                        intent = IntentFactory.createLinkIntent(link)
                    )
            }
        }
    }
    /**
     * The data is queued before the shown check, so a request arriving while the screen is up is
     * still covered by the next doVerify.
     */
    fun showVerifyUi(
        companyId: String,
        verifyData: VerifyData,
        source: CommandSource
    ) {
        verifyDataMap[verifyData.taskId] = verifyData
        if (verifyUiShown) {
            LogUtils2.logWarning(TAG, "Already show verify UI")
            return
        }
        // shown tells listeners whether this call started a screen itself. It stays false for
        // device center and quick app, where only listeners are told.
        var shown = false
        if (source != CommandSource.SOURCE_DEVICE_CENTER && source != CommandSource.SOURCE_QUICK_APP) {
            val application = CarStatusUtils.applicationContext
            when (ScreenUtils.getCurrentScreenType(application)) {
                ScreenUtils.ScreenType.SCREEN_TYPE_OUTER ->
                    ComponentUtils.startActivityInMiniApp(
                        application,
                        IntentFactory.createVerifyIntent(
                            application,
                            companyId,
                            verifyData,
                            MiniVerifyActivity::class.java
                        )
                    )

                else ->
                    ComponentUtils.startActivitySafely(
                        context = application,
                        intent = IntentFactory.createVerifyIntent(
                            application,
                            companyId,
                            verifyData,
                            VerifyActivity::class.java
                        )
                    )
            }
            shown = true
        }
        notifyVerifyRequest(VerifyRequest(companyId, verifyData, source, shown))
        // This is set even when no activity was started, so later device center or quick app
        // requests also just queue until the flag resets.
        verifyUiShown = true
    }
    /**
     * Unlike showVerifyUi, this neither queues data nor checks verifyUiShown. Device center and
     * quick app are only notified. Breeno is notified and also opens verifyUrl, and other sources
     * open it without notifying; a null verifyUrl opens nothing.
     */
    fun handleVerifyStart(
        companyId: String,
        verifyData: VerifyData,
        source: CommandSource
    ) {
        if (source == CommandSource.SOURCE_DEVICE_CENTER || source == CommandSource.SOURCE_QUICK_APP) {
            notifyVerifyRequest(VerifyRequest(companyId, verifyData, source, true))
        } else {
            if (source == CommandSource.SOURCE_BREENO) {
                notifyVerifyRequest(VerifyRequest(companyId, verifyData, source, true))
            }
            val verifyUrl = verifyData.verifyUrl
            if (verifyUrl != null) {
                val application = CarStatusUtils.applicationContext
                when (ScreenUtils.getCurrentScreenType(application)) {
                    ScreenUtils.ScreenType.SCREEN_TYPE_OUTER ->
                        ComponentUtils.startActivityInMiniApp(
                            application,
                            IntentFactory.createVerifyUrlIntentWithFlags(verifyData)
                        )

                    else ->
                        ComponentUtils.startActivitySafely(
                            application,
                            IntentFactory.createVerifyUrlIntent(verifyData)
                        )
                }
            }
        }
    }
    /**
     * onVerifyRequest fires for each new verification, onVerifyData for each task dropped by
     * cancelVerify, and onControlRequest for links from device center or quick app.
     */
    interface VerifyListener {
        fun onVerifyRequest(request: VerifyRequest)
        fun onVerifyData(data: VerifyData)
        fun onControlRequest(request: ControlRequest)
    }

    /**
     * Every intent here sets FLAG_ACTIVITY_NEW_TASK, which Android requires because callers start
     * them from the application context.
     */
    object IntentFactory {
        fun createVerifyIntent(
            context: Context,
            companyId: String,
            verifyData: VerifyData,
            clazz: Class<*>
        ): Intent {
            return Intent(context, clazz).apply {
                putExtra("oplus.intent.extra.verify_input_type", verifyData.type)
                putExtra("oplus.intent.extra.company_id", companyId)
                putExtra("oplus.intent.extra.security_code_length", verifyData.securityCodeLength)
                // NEW_TASK with CLEAR_TASK clears any existing task for the verify activity before
                // it starts, so an earlier verify screen does not remain beneath it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        }

        /**
         * An implicit intent: the system resolves the handler from verifyUrl, and taskId travels
         * as an extra.
         */
        fun createVerifyUrlIntent(verifyData: VerifyData): Intent {
            return Intent().apply {
                data = Uri.parse(verifyData.verifyUrl)
                putExtra("taskId", verifyData.taskId)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        /**
         * Same as createVerifyUrlIntent plus Oplus launch flags, used when the outer screen is
         * current. If the cast yields null, the intent is returned without those flags.
         */
        fun createVerifyUrlIntentWithFlags(verifyData: VerifyData): Intent {
            return Intent().apply {
                data = Uri.parse(verifyData.verifyUrl)
                putExtra("taskId", verifyData.taskId)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val base = OplusTypeCastingHelper.typeCasting(OplusBaseIntent::class.java, this) as OplusBaseIntent?
                if (base != null) {
                    // Oplus-specific launch flags
                    base.setOplusFlags(0x30000000)
                } else {
                    LogUtils2.logErrorWithTag(
                        TAG,
                        "oplusBaseIntent is null, just return false"
                    )

                }

            }
        }

        /**
         * The link counterpart of createVerifyUrlIntentWithFlags, used when the outer screen is
         * current; without the Oplus cast, the flags are skipped.
         */
        fun createLinkIntentWithOplusFlags(link: String): Intent {
            return Intent().apply {
                data = Uri.parse(link)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK

                val base = OplusTypeCastingHelper.typeCasting(OplusBaseIntent::class.java, this) as OplusBaseIntent?
                if (base != null) {
                    // Oplus-specific launch flags
                    base.setOplusFlags(0x30000000)
                } else {
                    LogUtils2.logErrorWithTag(
                        TAG,
                        "oplusBaseIntent is null, just return false"
                    )

                }
            }
        }

        /**
         * A plain link intent for the normal screen path, with no Oplus flags.
         */
        fun createLinkIntent(link: String): Intent {
            return Intent().apply {
                data = Uri.parse(link)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

        }
    }

}
