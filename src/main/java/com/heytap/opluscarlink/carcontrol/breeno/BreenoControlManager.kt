/*
 * Turns a JSON control request into a command for the current RKE-capable car and returns a JSON
 * tip string for the caller. onControl checks OS support and user statement acceptance under a 9.5
 * s timeout. executeControl then picks the car and matches the request against its cached status,
 * then either sends a command through CarStateManager and waits on ControlCallback, or opens a
 * deep link in the company's car app. pendingResults marks cars with a command in flight, while
 * isQuit and resultFlow let a timed-out request be reported later through a notification or
 * broadcast. onUserAuthentication runs a separate authentication-grace-period query for the same
 * car.
 */
package com.heytap.opluscarlink.carcontrol.breeno

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.IBinder
import android.util.Log

import androidx.core.content.ContextCompat

import app.CarStatusUtils

import com.google.gson.Gson
import com.heytap.opluscarlink.CarLinkCarControlCenter
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.VerifyManager
import com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud.SmartControlManager
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoUseCase
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.OplusSystemUtils
import com.oplus.carlink.data.carinfo.CarInfoDbRepositoryImpl
import com.oplus.carlink.data.companyinfo.CarAppChecker
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.domain.entity.channel.CommandCode
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.InstructionType
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.exception.ControlException
import com.oplus.carlink.domain.exception.HttpException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.UriUtil
import com.oplus.networklib.NetworkMonitor

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import app.cache.JsonCacheManager

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.Dispatchers

/**
 * Singleton reached through instance or getInstance, so every field below is shared by all
 * requests.
 */
class BreenoControlManager {
    companion object {
        private const val TAG = "BreenoControlManager"
        /**
         * Total budget in milliseconds for onControl's blocking work; the time spent copying
         * extras is subtracted before withTimeout starts.
         */
        private const val TIMEOUT = 9500L
        /**
         * Gives the Kotlin property getter another JVM name so it does not clash with the explicit
         * getInstance below.
         */
        @get:JvmName("instanceProp")
        val instance: BreenoControlManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            BreenoControlManager()
        }

        @JvmStatic
        fun getInstance(): BreenoControlManager = instance
    }

    /**
     * Reset at the start of each onControl and set only when a request times out;
     * showControlResultNotification returns at once while it is false.
     */
    internal var isQuit = false
    internal val carStateManager = CarStateManager.getInstance()
    /**
     * Created on the first phone notification and reused after that.
     */
    private var carControlChannel: NotificationChannel? = null
    /**
     * Read by networkListener to decide whether a network loss happened during a control request;
     * cleared whenever onControl or onUserAuthentication fails.
     */
    private val activeCommands = CopyOnWriteArrayList<String>()

    /**
     * Keyed by car id and holding the instruction in flight; an entry exists only while
     * executeControl waits on ControlCallback.
     */
    private val pendingResults = ConcurrentHashMap<String, Any>()
    /**
     * Created with no replay buffer, so an emitted result reaches only a collector that is already
     * waiting in getExceptionResult.
     */
    private val resultFlow = MutableSharedFlow<String?>()

    /**
     * Resolves a command JSON into the instruction the car currently offers, without sending it; a
     * missing car, missing cached status, empty conversion or any thrown exception gives null.
     */
    fun buildControlInstruction(companyId: String, keyId: String, commands: String): ControlInstruction? {
        return runCatching {
            val carInfo = CarStateManager.getInstance().getCarInfoById(keyId, companyId) ?: return@runCatching null
            val carStatus = CarStateManager.getInstance().getCarStatusCached(keyId) ?: return@runCatching null
            val controlInstructions = convertCommands(carInfo, commands)?.takeIf { it.isNotEmpty() } ?: return@runCatching null
            // Returns a copy of the car status entry that carries the requested value; see
            // matchInstruction.
            matchInstruction(carStatus, controlInstructions)
        }.getOrNull()
    }

    /**
     * Acts only on NO_NETWORK, and uploads the statistics event only while activeCommands is
     * non-empty.
     */
    internal val networkListener: NetworkMonitor.NetStateListener = object : NetworkMonitor.NetStateListener {
        override fun onStateChange(state: NetworkMonitor.NetworkType) {
            LogUtils2.logInfo(TAG, "onStateChange state :$state")
            if (state == NetworkMonitor.NetworkType.NO_NETWORK) {
                LogUtils2.logInfo(TAG, "network lost")
                if (activeCommands.isNotEmpty()) {
                    LogUtils2.logInfo(TAG, "network lost when breeno control")
                    StatisticsUtils.upload(
                        "3039608",
                        "303960801",
                        null
                    )
                }
            }
        }
    }

    /**
     * Locking the shared list makes the empty check, the monitor start and the add one step for
     * any code that locks the same list, so two callers cannot both see an empty list and both
     * start the monitor.
     */
    fun startNetStateListen() {
        val context = CarStatusUtils.applicationContext
        LogUtils2.logDebugLong(TAG, "startNetStateListen()")
        val listeners = NetworkMonitor.netStateListeners
        synchronized(listeners) {
            // The first listener starts the network monitoring
            if (listeners.isEmpty()) {
                NetworkMonitor.startMonitor(context)
            }
            Log.d("NetWorkMonitor", "addNetStateListener :" + listeners.add(networkListener))
        }
    }

    /**
     * Runs inside onControl's timeout, so every suspension below counts against the 9.5 s budget.
     * Each early return is a tip string from getControlResult. An empty string from the watch
     * check means the request may go on; the final value comes from ControlCallback or from the
     * deep-link branch.
     */
    private suspend fun executeControl(device:String?,commands: String,extras: Bundle?,callback: ((CarInfo.Instruction, ControlInstruction) -> Unit)?): String? {
        val context = CarStatusUtils.applicationContext
        val carInfoRepository = CarInfoUseCase(CarInfoDbRepositoryImpl(CarLinkDatabase.getInstance(context).carInfoDao()))
        val carInfoList = carInfoRepository.getCarInfoList()
        // Checks run in this order: no cars gives 5200, then no current car with feature bit 1
        // gives 5500.
        if (carInfoList.isNullOrEmpty()) {
            return getControlResult(5200, "No car bounded.")
        }
        val carInfo = findRkeCar(carInfoList) ?: return getControlResult(5500, "Not support Breeno control.")
        LogUtils2.logDebugLong(TAG, "onControlInternal $carInfo")

        // An RKE car also needs the OS feature flag, and its RKE processor is prepared before any
        // command is built.
        if (carInfo.isRke) {
            val isOsFeatValue = AppUtils.isFeatureEnabled(context, "os.carlink.ccc.rke", true)
            if (!isOsFeatValue) {
                LogUtils2.logDebugLong(TAG, "CCC RKE car control feature value is false, os not support CCC RKE car control.")
                return getControlResult(6010, "Os not support car control")
            }
            carStateManager.rkeSdkProcessor.prepare(carInfo.carId)
        }

        // A car without feature bit 2 is refused while any car has a command in flight, so for
        // such cars only one request runs at a time.
        if (!carInfo.isFeatureSupport(2) && pendingResults.isNotEmpty()) {
            return getControlResult(1100, "not_support_multi_instruction")
        }

        val carStatus = carStateManager.getCarStatusCached(carInfo.carId) ?: return getControlResult(2001, "Can't get car status.")
        LogUtils2.logDebugLong(TAG, "carStatus.availableControlInstructions:" + carStatus.availableControlInstructions)
        LogUtils2.logDebugLong(TAG, "commands:$commands")
        // A parse failure and an empty instruction list both come back as null and give 2001.
        val controlInstructions = convertCommands(carInfo, commands) ?: return getControlResult(2001, "Convert instruction failed")
        val controlInstruction = matchInstruction(carStatus, controlInstructions) ?: return getControlResult(1014, "Command not support")
        // The car's own instruction list is searched apart from the status list. matchInstruction
        // picks what is sent, and this entry supplies the link and the display name. For a request
        // [A, B] where only B is in the car's list, this picks B.
        val carInfoInstruction = controlInstructions.firstNotNullOfOrNull { instruction ->
            carInfo.instructionList.filter {
                instruction.instruction == it.instruction
            }.firstOrNull()
        } ?: return getControlResult(1014, "Command not support")

        // Setting an AC temperature turns off SmartControlManager's isAutoClose before the command
        // goes out.
        if (carInfoInstruction.instruction == InstructionType.AC_TEMP.instructionName) {
            SmartControlManager.getInstance().isAutoClose.set(false)
        }
        // The callback gets the chosen pair before the watch check, so it runs even when that
        // check later stops the request.
        callback?.let { it(carInfoInstruction,controlInstruction) }
        LogUtils2.logDebugLong(TAG, "carInfoInstruction:$carInfoInstruction,$controlInstruction")

        // Watch requests go ahead only if the key asks for no user authentication (UaDataCallback).
        // Phone requests always resume with "" and go ahead.
        val result = suspendCancellableCoroutine<String> { continuation ->
            if (device == "WATCH") {
                try {
                    // Read inside the try, so a failure here also ends in the 2001 "get ua data
                    // error" result.
                    val notSupportStr = context.getString(R.string.breeno_not_support_when_need_verify)
                    // A key with user authentication on needs a verification the watch cannot
                    // give: UaDataCallback then answers with the tip; otherwise "" lets it go ahead.
                    CarLinkCarControlCenter.requestCarInfo(
                        carInfo.carId, UaDataCallback(continuation, notSupportStr, this@BreenoControlManager)
                    )
                } catch (e: Throwable) {
                    LogUtils2.logErrorWithThrowable(TAG, "get ua data error", e)
                    // The callback may already have resumed this continuation, and a second resume
                    // would throw, so every resume is guarded by isActive.
                    if (continuation.isActive) {
                        continuation.resume(getControlResult(2001, "get ua data error"))
                    }
                }
            } else {
                if (continuation.isActive) {
                    continuation.resume("")
                }
            }
        }
        // Any non-empty text is a finished tip, such as the verify-not-supported message, and goes
        // back to the caller unchanged.
        if (!result.isNullOrEmpty()) {
            return result
        }

        // An instruction without a link is sent to the car as a command; one with a link is handed
        // to the company's car app instead.
        val itemConfig = when (carInfoInstruction.link.isNullOrEmpty()) {
            true -> {
                // The command carries exactly one CommandCode, built from the matched instruction
                // and its requested value.
                val command = ControlCommand(carInfo.carId, initCommands(controlInstruction))
                // Added before the command is sent and removed in finally, so the entry goes away
                // on success, failure, timeout or cancellation.
                pendingResults[carInfo.carId] = controlInstruction
                try {
                    suspendCancellableCoroutine<String> { continuation ->
                        // ControlCallback answers with the voice tip for the result, or the verify /
                        // jump-to-app response, and then stops observing.
                        carStateManager.addObserver(
                            ControlCallback(continuation, this@BreenoControlManager, device ?: "", controlInstruction, carInfo.carId)
                        )
                        // The observer is registered before the command is executed so that it is
                        // in place when the result comes back.
                        carStateManager.executeControl(command, CommandSource.SOURCE_BREENO)
                    }
                } finally {
                    pendingResults.remove(carInfo.carId)
                }
            }
            else -> {
                // The link cannot be opened without the company's app, so a missing app gives
                // 6001.
                val isCarAppInstalled = CarAppChecker(null).checkCarAppIsInstalled(carInfo.companyId)
                if (!isCarAppInstalled) {
                    getControlResult(6001, "app is not installed.")
                } else {
                    // The link comes from UriUtil.parseLinkParams using the car id, the
                    // instruction's link and the extras. The request is logged through uploadError
                    // before the empty check, and an empty link gives 10018.
                    val link = UriUtil.parseLinkParams(carInfo.carId, carInfoInstruction.link, extras, false)
                    val logInfo = "breenoControl:params:$extras,newLink:$link"
                    StatisticsUtils.uploadError(TAG, carInfo.companyId, carInfo.carId, logInfo)
                    if (link.isNullOrEmpty()) {
                        getControlResult(10018, "Command not support")
                    } else {
                        VerifyManager.instance.startControlInCarApp(link, carInfo.companyId, CommandSource.SOURCE_BREENO)
                        // Without a callback, the caller gets the normal success tip for code 0.
                        // With a callback, it gets a -20000 Response whose content tells the user
                        // to finish in the app, worded for watch or phone.
                        if (callback == null) {
                            val successResult = BreenoMessageHelper.getBreenoTipsByCode(0, context, controlInstruction, "")
                            LogUtils2.logInfo(TAG, "getControlSuccessResult:$successResult")
                            successResult
                        } else {
                            val tipsContent = if (device == "WATCH") {
                                context.getString(R.string.breeno_tips_code_car_link_control_deeplink_watch)
                            } else {
                                context.getString(R.string.breeno_jump_to_finish_control_car, carInfoInstruction.name)
                            }
                            val response = ResponseData(tipsContent)
                            val json = Response((-20000).toString(), "", response)
                            Gson().toJson(json)
                        }
                    }
                }
            }
        }
        return itemConfig
    }

    /**
     * Only RKE cars are checked, and other cars get 22016. The framework's answer 0, 1 or 2 gives
     * 22016, 22014 or 22015; anything else or an error gives 22017 (ResultCallback).
     */
    private suspend fun getUserAuthentication(): String {
        val context = CarStatusUtils.applicationContext
        val carInfoRepository = CarInfoUseCase(CarInfoDbRepositoryImpl(CarLinkDatabase.getInstance(context).carInfoDao()))
        val carInfoList = carInfoRepository.getCarInfoList()
        if (carInfoList.isNullOrEmpty()) {
            return getControlResult(5200, "No car bounded.")
        }
        val carInfo =
            findRkeCar(carInfoList) ?: return getControlResult(
                5500,
                "Not support Breeno control."
            )
        LogUtils2.logDebugLong(TAG, "onControlInternal $carInfo")

        if (!carInfo.isRke) {
            return getControlResult(22016, "")
        }
        // The RKE processor is prepared before the framework query, as in executeControl.
        carStateManager.rkeSdkProcessor.prepare(carInfo.carId)
        return suspendCancellableCoroutine<String> { continuation ->
            // ResultCallback turns the framework's answer (0, 1, 2 or an error) into the tip.
            DigitalKeyFrameworkManager.getInstance().checkUserAuthenticationGracePeriod(
                carInfo.carId, ResultCallback(this@BreenoControlManager, continuation)
            )
        }
    }

    /**
     * Waits for the first non-null result on resultFlow. The only emitter in this class is the
     * watch branch of showControlResultNotification, so the wait ends only once that has run.
     */
    private suspend fun getExceptionResult(): String {
        return resultFlow.filterNotNull().first().let {
            LogUtils2.logInfo(TAG, "waitWatchResult: " + it)
            resultFlow.resetReplayCache()
            it
        }
    }

    /**
     * Blocking entry point that always returns a JSON tip string. Keys in extras that end in _type
     * are copied into params without that suffix, and mode_type is renamed to type. Only params,
     * not the raw extras, reach executeControl. Example: {air_type: 1, mode_type: cool} becomes
     * {air: "1", type: "cool"}.
     */
    @Suppress("CheckResult")
    fun onControl(device:String?,commands: String,extras: Bundle?,callingModule:IBinder?,callback: ((CarInfo.Instruction, ControlInstruction) -> Unit)?): String {
        val params = Bundle()
        extras?.keySet()?.forEach { key ->
            if (key.endsWith("_type")) {
                // Each key gets its own runCatching, so one bad value is skipped without losing
                // the others.
                runCatching {
                    val value = extras.get(key)?.toString() ?: ""
                    val newKey = key.substring(0, key.length - "_type".length)
                    if (newKey == "mode") {
                        params.putString("type", value)
                    } else {
                        params.putString(newKey, value)
                    }
                }
            }
        }
        // The timeout budget starts here, after the extras have been copied.
        val startTime = System.currentTimeMillis()
        LogUtils2.logInfo(TAG, "onControl, commands: $commands")
        isQuit = false
        var result: String? = null
        runCatching {
            OplusSystemUtils.requestKeepAlive(CarStatusUtils.applicationContext, true)
            runBlocking {
                // 获取剩余可用时间
                val remainingTime = TIMEOUT - (System.currentTimeMillis() - startTime)
                // When time runs out, withTimeout throws TimeoutCancellationException and
                // runCatching catches it below. The suspended control call is cancelled, and its
                // finally clears pendingResults.
                withTimeout(remainingTime) {
                    // Gates run in order: the required package must be installed, the car-control
                    // feature flag must be on, and the user statement must be accepted. The first
                    // failure gives 6010, 6010 or 6009, and executeControl is never reached.
                    val checkAndExecute = suspend {
                        val context = CarStatusUtils.applicationContext
                        if (!AppUtils.isAppInstalled(context, "com.coloros.assistantscreen")) {
                            LogUtils2.logDebugLong(TAG, "Assistantscreen is not installed, os not support car control.")
                            getControlResult(6010, "Os not support car control")
                        } else {
                            val isOsFeatValue = AppUtils.isFeatureEnabled(context, "os.carlink.carcontrol", true)
                            if (!isOsFeatValue) {
                                LogUtils2.logDebugLong(TAG, "Car control feature value is false, os not support car control.")
                                getControlResult(6010, "Os not support car control")
                            } else {
                                val isAgree = MultiProcessSpManager.getInstance().isStatementAcceptedDefault()
                                if (!isAgree) {
                                    getControlResult(
                                        6009,
                                        "Not agree user statement"
                                    )
                                } else {
                                    executeControl(device,commands, params, callback)
                                }
                            }
                        }
                    }
                    checkAndExecute()
                }
            }
        }.onSuccess {
            result = it
        }.onFailure { e ->
            LogUtils2.logErrorWithTag(TAG, "Exception when control the car. " + e.message)
            // Every failure empties activeCommands, so networkListener stops reporting for this
            // request.
            activeCommands.clear()
            result = when (e) {
                is TimeoutCancellationException -> {
                    LogUtils2.logDebugLong(TAG, "command execution timeout:$device")
                    LogUtils2.logDebugLong(TAG, "onQuit()")
                    isQuit = true
                    // A watch caller blocks again, with no timeout, until a result arrives on
                    // resultFlow. A phone caller gets a Response with code 22208 and empty
                    // content.
                    if (device == "WATCH") {
                        // 等待watch端的结果
                        runBlocking {
                            getExceptionResult()
                        }
                    } else {
                        val response = ResponseData("")
                        val json = Response(22208.toString(), "", response)
                        Gson().toJson(json)
                    }
                }
                is HttpException -> {
                    getControlResult(e.code, e.msg)
                }
                is AccountException -> {
                    getControlResult(e.code, e.msg)
                }
                is ControlException -> {
                    getControlResult(e.code, e.msg)
                }
                is retrofit2.HttpException -> {
                    getControlResult(6008, "network error")
                }
                else -> {
                    null
                }
            }
        }
        OplusSystemUtils.requestKeepAlive(CarStatusUtils.applicationContext, false)
        result?:let {
            LogUtils2.logInfo(TAG, "Result is null, return the default error message.")
            result = getControlResult(2001, "command execution failure")
        }
        LogUtils2.logDebugLong(TAG, "Control result $result")
        // Called when the request timed out or the calling process's binder no longer answers.
        // showControlResultNotification still returns early unless isQuit is true.
        if (isQuit || (callingModule != null && !callingModule.pingBinder())) {
            showControlResultNotification(result,device)
        }
        // result is non-null here because a null result was replaced with 2001 above.
        return result!!
    }

    /**
     * Blocks without a timeout until getUserAuthentication answers. An exception or a null result
     * gives 22017, and startTime is used only for the log.
     */
    fun onUserAuthentication(): String?{
        LogUtils2.logDebugLong(TAG, "onUserAuthentication")
        val startTime = System.currentTimeMillis()
        var result: String? = null

        try {
            result = runBlocking {
                getUserAuthentication()
            }
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "Exception when check ua the car. " + e.message)
            activeCommands.clear()
            result = getControlResult(22017, "")
        }
        result?:let {
            LogUtils2.logInfo(TAG, "Result is null, return the default error message.")
            result = getControlResult(22017, "command execution ua failure")
        }
        LogUtils2.logDebugLong(TAG, "onUserAuthentication excute time:" + (System.currentTimeMillis() - startTime))
        LogUtils2.logDebugLong(TAG, "onUserAuthentication result $result}")
        return result
    }


    /**
     * Returns the first car that is current and has bit 1 of feature set, or null if there is
     * none. For example, feature 3 qualifies and feature 2 does not.
     */
    fun findRkeCar(carInfoList: List<CarInfo>): CarInfo? {
        return carInfoList.find {
            it.isCurrentCar && (it.feature and 1) == 1
        }
    }

    /**
     * Returns null when the JSON does not parse as ControlCommand or yields no instructions, so
     * callers never receive an empty list.
     */
    fun convertCommands(carInfo: CarInfo, commands: String): List<ControlInstruction>? {
        val command = JsonCacheManager.fromJson(ControlCommand::class.java, commands) ?: return null
        return command.toControlInstruction(carInfo.carId)?.takeIf { it.isNotEmpty() }
    }

    /**
     * Walks the requested instructions in order and returns the first one the car status lists as
     * available. The status entry is cloned, so the requested value and car id are written to a
     * copy rather than to the status entry. Example: request [A=1, B=2] with only B in the status
     * gives a copy of the status B with value 2.
     */
    private fun matchInstruction(carStatus: CarStatus, controlInstructions: List<ControlInstruction>): ControlInstruction? {

        return controlInstructions.firstNotNullOfOrNull { instruction ->
            carStatus.availableControlInstructions.filter { instruction.instruction == it.instruction }.let {
                when (it.isNotEmpty()) {
                    true -> {
                        // availableControlInstructions里的数据需要赋值给instructionValue
                        (it[0].clone() as ControlInstruction).apply {
                            instructionValue = instruction.instructionValue // 回写值
                            carId = instruction.carId
                        }
                    }
                    false -> null
                }
            }
        }
    }

    /**
     * Every error path uses this to turn a code and message into the caller's tip string through
     * BreenoMessageHelper, with no instruction attached.
     */
    internal fun getControlResult(code: Int, msg: String): String {
        LogUtils2.logInfo(TAG, "getControlResult, code $code,msg : $msg")
        val context = CarStatusUtils.applicationContext
        return BreenoMessageHelper.getBreenoTipsByCode(code, context, null, msg)
    }


    /**
     * Does nothing unless isQuit is set, the result is non-empty, and it parses to a Response with
     * non-empty data content; that content becomes the title. Phone requests get a local
     * notification. Watch requests get a broadcast to a fixed package plus an emit on resultFlow.
     */
    internal fun showControlResultNotification(result: String?, device:String?) {
        LogUtils2.logDebugLong(TAG, "showControlResultNotification: $result, device = $device,isQuit = $isQuit")
        if (!isQuit) {
            return
        }
        val context = CarStatusUtils.applicationContext
        if (result.isNullOrEmpty()) {
            LogUtils2.logWarning(TAG, "result is invalid")
            return
        }
        val responseBean = JsonCacheManager.fromJson(Response::class.java, result)
        val responseData = responseBean?.data
        val title = responseData?.content
        if (title.isNullOrEmpty()) {
            LogUtils2.logWarning(TAG,"title is invalid")
            return
        }
        val content = context.getString(R.string.notification_car_control_view_detail)
        if (device != "WATCH") {
            // A fixed id of 1 means each new phone result replaces the previous notification; the
            // same id goes to the receiver and is the PendingIntent request code.
            val notificationId = 1
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // createNotificationChannel runs on every call; the platform accepts a channel id that
            // already exists.
            carControlChannel = carControlChannel ?: NotificationChannel("channel_car_control", "Breeno Control", NotificationManager.IMPORTANCE_HIGH)
            carControlChannel?.let {
                notificationManager.createNotificationChannel(it)
            }
            val intent = Intent(context, NotificationReceiver::class.java)
            intent.action = "oplus.intent.action.carlink.USER_CLICK_NOTIFICATION"
            intent.putExtra("notification_id", notificationId)
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code, and FLAG_IMMUTABLE stops its receiver from changing the intent.
            val pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            val notification = Notification.Builder(context, "channel_car_control")
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_carlink)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .build()

            notificationManager.notify(notificationId, notification)
        } else {
            // Id 2 keeps watch results separate from the phone notification's id.
            val notificationId = 2
            var bitmap: Bitmap? = null
            val drawableVertical = ContextCompat.getDrawable(context, R.drawable.ic_carlink)
            if (drawableVertical != null) {
                // The icon drawable is rendered into a 64x64 ARGB bitmap because the Bundle sent
                // below can carry a Bitmap but not a Drawable.
                bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap!!)
                drawableVertical.setBounds(0, 0, canvas.width, canvas.height)
                drawableVertical.draw(canvas)
            }
            val bundle = Bundle()
            bundle.putInt("id", notificationId)
            bitmap?.let {
                bundle.putParcelable("icon", it)
            }
            bundle.putString("title", title)
            bundle.putString("content", content)
            val intent = Intent("com.heytap.health.CAR_LINK_RESULT")
            intent.setPackage("com.heytap.health")
            intent.putExtras(bundle)
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            LogUtils2.logDebugLong(TAG, "sendResultBroadcast: $intent")
            try {
                // Only receivers holding this permission get the broadcast. A send failure is only
                // logged, and the emit below still happens.
                context.sendBroadcast(intent, "com.oplus.permission.safe.CAR_LINK")
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag("ComponentUtils", "sendBroadcastSafely error: start broadcast")
            }
            // Emitting on an IO coroutine keeps this thread from suspending. With no replay, the
            // result reaches only a getExceptionResult that is already waiting, such as onControl
            // after a watch timeout.
            CoroutineScope(Dispatchers.IO).launch {
                resultFlow.emit(result)
            }
        }
    }

    /**
     * Wraps the matched instruction as the single-element list that ControlCommand takes.
     */
    private fun initCommands(controlInstruction: ControlInstruction): ArrayList<CommandCode> {
        return arrayListOf(
            CommandCode(controlInstruction.instruction, controlInstruction.instructionValue)
        )
    }

    /**
     * Errors from updateCarStatus are logged and not rethrown.
     */
    private fun notifyCarStatusChanged(carInfo: CarInfo) {
        try {
            carStateManager.updateCarStatus(carInfo.carId)
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "getCarStatus error, message = " + e.message)
        }
    }

}
