/*
 * Drives a car-control capsule shown through the Seedling card service, with a system notification
 * as the fallback when the capsule switch query does not return 0, and keeps the air-conditioner
 * timing text in that capsule current. showFluidCloud sends a START intent. Once the service
 * reports success, the car status picks one of two modes: a countdown of the remaining AC minutes
 * with auto-close, or a running time measured from the moment the card opened. updateFluidCloud
 * pushes rebuilt data into the existing card, and dismissFluidCloud sends END; on success it
 * resets all timing state, shows the single queued capsule if there is one, and drops the screen
 * listener. A screen-on listener, registered after a successful START, recomputes the timers from
 * stored start times rather than trusting the pending coroutine delays alone.
 */
package com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import app.CarStatusUtils
import capsule.CapsuleInfo
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexHelper
import com.heytap.opluscarlink.carcontrol.breeno.NotificationReceiver
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.inteligient.IntelligentCarData
import com.heytap.opluscarlink.carcontrol.inteligient.notifiction.ControlNotificationManager
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.heytap.opluscarlink.commonlayer.utils.ScreenUtils
import com.oplus.carlink.utils.CarActivityUtils
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.intelligent.IntelligentData
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * A class to handle the smart controls of fluid cloud and breeno.
 */
class SmartControlManager private constructor(private val context: Context) {

    /**
     * Lifecycle marker of the capsule: -1 before any show, 0 after a START succeeded and 2 after
     * an END succeeded. A value of 1 makes showFluidCloud queue data instead of showing it.
     */
    internal val showState = AtomicInteger(-1)

    internal val cloudActive = AtomicBoolean(false)

    /**
     * True while the fallback notification is the visible surface; dismissFluidCloud uses it to
     * replace that notification with one that has no action button.
     */
    private val notificationShowing = AtomicBoolean(false)

    /**
     * Texts of voice-assistant suggestions currently shown. Duplicates are kept, and a non-empty
     * list keeps the countdown alive when the capsule is dismissed.
     */
    private val isShowBreenoSuggestion = CopyOnWriteArrayList<String>()

    private val lock = AtomicBoolean(false)

    /** Whether the running control came from a voice-assistant suggestion. */
    val isBreenoSuggest = AtomicBoolean(false)

    /** Whether the running control is the timed auto close of the air conditioner. */
    val isAutoClose = AtomicBoolean(false)

    /**
     * Holds at most one capsule waiting for the current one to end, because showFluidCloud adds
     * only when the list is empty. All access is synchronized on the list itself.
     */
    private val cacheFluidControlDataList = ArrayList<CapsuleInfo>()

    /**
     * Last capsule data shown or pushed. The timer text updates rebuild from it, and the
     * notification fallback reads from it.
     */
    var fluidCloudData: CapsuleInfo? = null
        private set

    internal var seedlingCard: SeedlingCard? = null

    internal var intelligentCarData: IntelligentCarData? = null

    /**
     * SupervisorJob keeps one failing timer coroutine from cancelling the others, and
     * Dispatchers.Main runs every timer body on the main thread.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal var countdownTimer: Job? = null

    /**
     * Elapsed-realtime start of the countdown. A value of 0 means no countdown is running, and
     * startCountdownTimer relies on that to refuse a second start.
     */
    @Volatile
    internal var countdownStartTime: Long = 0L

    @Volatile
    internal var countdownTargetDuration: Long = 0L

    /**
     * Car whose status is checked when the countdown expires. An empty value means none, and
     * checkAndResumeTimer then falls back to other car ids.
     */
    @Volatile
    private var countdownCarId: String = ""

    /**
     * Elapsed minutes already subtracted from initialMinutes, so that repeated screen-on checks
     * subtract only the minutes that are new.
     */
    @Volatile
    private var appliedCountdownMinutes: Int = 0

    /**
     * Remaining AC minutes shown in the countdown text. It is set from the car status when the
     * capsule opens and lowered on each screen-on check.
     */
    internal val initialMinutes = AtomicLong(0L)

    internal var acTempTimer: Job? = null

    /**
     * Elapsed-realtime start and target of the auto-close timer. A restart after screen-on keeps
     * both values, so later checks still measure from the first start.
     */
    @Volatile
    internal var acTempStartTime: Long = 0L

    @Volatile
    internal var acTempTargetDuration: Long = 0L

    @Volatile
    private var insideTemperature: String? = null

    internal var runningTimeTimer: Job? = null

    /**
     * Wall-clock millis when running-time mode began. A value of 0 means countdown mode or a
     * closed capsule, and the screen-on running-time check is then skipped.
     */
    @Volatile
    private var acTempOpenTime: Long = 0L

    /**
     * Running minutes last rendered. Screen-on compares the current value against it so that an
     * update is pushed only when the shown text would change.
     */
    @Volatile
    private var lastDisplayedRunningMinutes: Long = 0L

    /**
     * Screen state listener for ScreenUtils
     */
    private val screenStateListener = object : ScreenUtils.ScreenListener {
        override fun onScreenOn() {
            LogUtils2.logDebugLong(TAG, "Screen ON (from ScreenUtils)")
            // Each check returns early when its own mode is inactive, so calling all three on
            // every screen-on does nothing for the idle ones.
            checkAndResumeTimer()
            checkAndResumeAcTempTimer()
            checkAndUpdateRunningTime()
        }

        override fun onScreenOff() {
            LogUtils2.logDebugLong(TAG, "Screen OFF (from ScreenUtils) - timers will continue tracking via elapsedRealtime")
        }
    }

    /**
     * 应用退出登录时，关闭灵动卡片
     */
    init {
        // This listener stays registered, so every logout in the same process dismisses.
        AccountManager.getInstance().addLogoutCallback(object : AccountManager.LogoutCallback {
            override fun onLogout() {
                // Passing null keeps the stored capsule data, which dismissFluidCloud needs to
                // rebuild the fallback notification.
                dismissFluidCloud(null)
            }
        })

        // 当前车切换时关闭灵动云
        CarActivityUtils.registerCarListener(object : CarActivityUtils.CarListener {
            // This listener also stays registered for every car change.
            override fun onCurrentCarChange(oldCarId: String, currentCarId: String) {
                dismissFluidCloud(null)
            }
        })
    }

    /**
     * Dismiss breeno view
     *
     */
    fun dismissBreenoSuggestion(reason: Int) {
        LogUtils2.logErrorWithTag(TAG, "isShowBreenoSuggestion.get() ${isShowBreenoSuggestion.size} ")
        val isShowBreenoSuggestion = isShowBreenoSuggestion
        // With no suggestion recorded there is nothing to withdraw, so neither the exit data nor
        // the statistics event is sent.
        if (isShowBreenoSuggestion.isEmpty()) {
            return
        }
        val nowTime = System.currentTimeMillis()
        val cardOptions = JSONObject()
        cardOptions.put(
            "serviceProvider",
            "com.heytap.opluscarlink.carcontrol.inteligient.inteligient.IntelligentControlProvider"
        )
        cardOptions.put("intent_id", "111020001")
        cardOptions.put("is_exited", true)
        cardOptions.put("service_id", 536878733) // 服务 ID
        cardOptions.put("sub_domain", "smart_car_control") // 子领域值为"smart_car_control"
        cardOptions.put("policy_name", "RECEOMMENDED_AIR_CONDITIONER")
        val suggestResult = IntelligentData(
            nowTime, 20104, "INTENT", cardOptions, null
        )
        LogUtils2.logDebugLong(TAG, "disMissBreenoSuggestion: $suggestResult")
        // The data is published before the statistics upload, so a missing default car only blanks
        // the ids in the report and does not stop the withdrawal.
        SeedlingTool.updateIntelligentData(context, suggestResult)

        val carInfo = CarStateManager.instance.getDefaultCarInfo()
        val companyId = carInfo?.companyId
        val carId = carInfo?.carId
        val reportParams = HashMap<String, String>()
        // A missing default car reports empty strings for both ids instead of skipping the upload.
        reportParams["company_id"] = companyId ?: ""
        reportParams["car_id"] = carId ?: ""
        reportParams["breeno_dismiss_reason"] = reason.toString()
        StatisticsUtils.upload("3039613", "303961302", reportParams)
    }

    /**
     *   Dismiss the fluid cloud view
     *
     *   @param data The state data to configure the fluid cloud
     */

    fun dismissFluidCloud(data: CapsuleInfo?) {
        LogUtils2.logDebugLong(
            TAG,
            "disMissFluidCloud isShowFluid:${showState.get()} data: ${data?.toJson()}"
        )
        if (data != null) {
            // A null argument keeps the previously stored data, which the logout, car-change and
            // auto-close paths rely on.
            fluidCloudData = data
        }
        if (notificationShowing.get()) {
            if (fluidCloudData != null) {
                // The notification is reissued under the same id with isDisplay false, so it has
                // no action button. The title is the quoted licenseNumber followed by
                // messageOnSuccess: A123 and "opened" give "A123" directly followed by opened. The
                // key becomes the content text.
                val subText = "\"" + fluidCloudData?.licenseNumber + "\"" + fluidCloudData?.messageOnSuccess
                val leftButtonText = fluidCloudData?.key.orEmpty()
                val rightButtonText = fluidCloudData?.messageInLoadingState.orEmpty()
                showNotification(context, false, subText, leftButtonText, rightButtonText)
                fluidCloudData = null
                // The flag is cleared only after showNotification, because that method itself sets
                // it to true.
                notificationShowing.set(false)
            }
        }
        // An END is sent in every other state, including -1 before any show.
        if (showState.get() == 2) {
            LogUtils2.logErrorWithTag(TAG, "isShowFluid is false, don't need dismiss fluid cloud ")
            return
        }
        val endIntent = SeedlingIntent(
            action = "pantanal.intent.business.app.REMOTE_CAR_CONTROL",
            flag = SeedlingIntentFlagEnum.END
        )
        // All cleanup runs only in this success callback. On any other result code, the state,
        // timers and screen listener stay as they were.
        SeedlingTool.sendSeedling(context, endIntent, object : IIntentResultCallBack {
            override fun onIntentResultCodeCallBack(action: String, intentFlag: Int, resultCode: Int) {
                LogUtils2.logDebugLong(
                    TAG,
                    "onIntentResultCodeCallBack action:$action flag:$intentFlag resultCode:$resultCode "
                )
                if (resultCode == SeedlingTool.DECISION_RESULT_SUCCEED) {
                    showState.set(2)
                    fluidCloudData = null
                    
                    // Only stop countdown timer if no breeno suggestion is showing
                    if (isShowBreenoSuggestion.isEmpty()) {
                        // The countdown's expiry is what withdraws a voice-assistant suggestion,
                        // through checkAndResumeTimer(carId), so the countdown is kept while a
                        // suggestion is still listed.
                        stopCountdownTimer()
                    }
                    
                    // Clearing these fields returns both countdown mode and running-time mode to
                    // inactive, so the screen-on checks do nothing until the next START.
                    initialMinutes.set(0L)
                    insideTemperature = null
                    runningTimeTimer?.cancel()
                    runningTimeTimer = null
                    acTempOpenTime = 0L
                    lastDisplayedRunningMinutes = 0L

                    // 检查缓存队列，如果有数据则显示
                    synchronized(cacheFluidControlDataList) {
                        val nextCacheData =
                            cacheFluidControlDataList.firstOrNull()
                        if (nextCacheData == null) {
                            LogUtils2.logDebugLong(
                                TAG,
                                " cacheFluidControlDataList is empty! "
                            )
                        } else {
                            // showState is 2 at this point, so the queued data takes the full
                            // START path instead of being queued again. It is removed from the
                            // queue after the call.
                            showFluidCloud(nextCacheData)
                            cacheFluidControlDataList.remove(nextCacheData)
                        }
                    }
                    
                    // Unregister screen state listener
                    synchronized(ScreenUtils.lock) {
                        val listeners = ScreenUtils.listeners
                        listeners.remove(screenStateListener)
                        LogUtils2.logDebugLong("ScreenUtils", "Screen state listener unregistered, remaining: ${listeners.size}")
                        // The shared screen receiver is unregistered only when no other listener
                        // still needs it.
                        if (listeners.isEmpty()) {
                            ScreenUtils.unregisterScreenReceiver()
                        }
                    }
                }
            }
        })
    }

    /**
     *  Set the state data to configure the breeno view
     *
     *  @param text The text of the suggestion
     *  @param shouldRemove Whether the suggestion should be removed
     */
    fun setShowBreenoSuggestion(text: String, shouldRemove: Boolean) {
        if (shouldRemove) {
            // Only one occurrence is removed, so a text added twice needs two removals.
            isShowBreenoSuggestion.remove(text)
        } else {
            isShowBreenoSuggestion.add(text)
        }
        LogUtils2.logDebugLong(TAG, "setShowBreenoSuggestion: $text, shouldRemove: $shouldRemove, size: ${isShowBreenoSuggestion.size}")
        
        // Each added suggestion restarts the countdown for the current car. The stop must come
        // first, because startCountdownTimer refuses to start while countdownStartTime is nonzero.
        if (!shouldRemove) {
            val carId = CarActivityUtils.getCurrentCarId()
            stopCountdownTimer()
            countdownCarId = carId
            coroutineScope.launch {
                startCountdownTimer(carId)
            }
        }
    }

    /**
     * 显示灵动云
     */
    fun showFluidCloud(data: CapsuleInfo) {
        LogUtils2.logDebugLong(TAG, "showFluidCloud: $data isShowFluid:${showState.get()}")
        // Data arriving in state 1 is queued only if the queue is empty, so later arrivals in that
        // state are dropped.
        if (showState.get() == 1) {
            synchronized(cacheFluidControlDataList) {
                LogUtils2.logDebugLong(
                    TAG,
                    "Has been showed fluid cloud, cacheFluidControlDataList.size: ${cacheFluidControlDataList.size} "
                )
                if (cacheFluidControlDataList.isEmpty()) {
                    cacheFluidControlDataList.add(data)
                }
            }
            return
        }
        // In state 0 the card already exists, so the new data is pushed into it without touching
        // the status bar host or the timers.
        if (showState.get() == 0) {
            LogUtils2.logDebugLong(TAG, "Has showed FluidCloud")
            updateFluidCloud(data, false)
            return
        }
        // A result of 0 from the switch query selects the capsule. Any other value goes to the
        // notification fallback below.
        if (CalnoMexHelper.getFluidCloudSwitchState(context, "268452019") == 0) {
            // The data is stored before sending, so that text updates started by the success
            // callback can build on it.
            fluidCloudData = data
            val params = JSONObject()
            params.put("initData", data.toJson())
            val seedlingCardOption = SeedlingCardOptions(
                hasHeader = true,
                grade = 5,
                priority = 12
            )
            val startIntent = SeedlingIntent(
                action = "pantanal.intent.business.app.REMOTE_CAR_CONTROL",
                flag = SeedlingIntentFlagEnum.START,
                data = data.toJson(),
                options = params,
                cardOptions = seedlingCardOption
            )
            SeedlingTool.sendSeedling(context, startIntent, object : IIntentResultCallBack {
                override fun onIntentResultCodeCallBack(
                    action: String,
                    intentFlag: Int,
                    resultCode: Int
                ) {
                    LogUtils2.logDebugLong(
                        TAG,
                        "onIntentResultCodeCallBack action:$action flag:$intentFlag " + "resultCode:$resultCode " + "SeedlingTool.DECISION_RESULT_SUCCEED ${SeedlingTool.DECISION_RESULT_SUCCEED} "
                    )
                    if (resultCode == SeedlingTool.DECISION_RESULT_SUCCEED) {
                        // START succeeded, and the car status now chooses the mode. A positive
                        // acTempDuration means countdown mode with auto-close; otherwise
                        // running-time mode is used.
                        showState.set(0)
                        val carStatus = CarStateManager.instance.getCarStatus(data.carId)
                        val durationTime = carStatus?.acTempDuration
                        if (durationTime != null && durationTime > 0L) {
                            val initMinutes = durationTime
                            val insideTemp = carStatus?.insideTemperature
                            initialMinutes.set(initMinutes)
                            insideTemperature = insideTemp
                            LogUtils2.logDebugLong(TAG, "initCountdownParams: initialMinutes=$initMinutes, insideTemperature=$insideTemp")
                            acTempTimer?.cancel()
                            acTempTimer = null
                            coroutineScope.launch {
                                // Minutes are converted to milliseconds: a duration of 20 gives 20
                                // * 60 * 1000 = 1,200,000 ms until closeAcTempFluidCloud. The old
                                // timer is cancelled and nulled just above, because
                                // startAcTempTimer refuses to start while one exists.
                                startAcTempTimer(initMinutes * 60 * 1000L)
                            }
                        } else {
                            val insideTemp = carStatus?.insideTemperature
                            runningTimeTimer?.cancel()
                            runningTimeTimer = null
                            acTempOpenTime = 0L
                            lastDisplayedRunningMinutes = 0L
                            // Running time is measured in wall-clock millis, so it keeps counting
                            // through device sleep but shifts if the system clock is changed.
                            acTempOpenTime = System.currentTimeMillis()
                            insideTemperature = insideTemp
                            LogUtils2.logDebugLong(TAG, "startRunningTimeTimer: acTempOpenTime=$acTempOpenTime, insideTemperature=$insideTemp")
                            coroutineScope.launch {
                                // Renders the first text at once. Under 30 minutes the running
                                // part is empty, so only the inside temperature appears, if it is
                                // known.
                                startRunningTimeTimer()
                            }
                        }

                        val currentCarId = data.carId
                        // The countdown restarts for the shown car in both modes;
                        // startCountdownTimer does nothing when the car reports no positive
                        // duration.
                        stopCountdownTimer()
                        countdownCarId = currentCarId
                        coroutineScope.launch {
                            startCountdownTimer(currentCarId)
                        }
                        
                        // Register screen state listener
                        synchronized(ScreenUtils.lock) {
                            val listeners = ScreenUtils.listeners
                            // The contains check keeps repeated successful STARTs from adding the
                            // same listener twice.
                            if (!listeners.contains(screenStateListener)) {
                                listeners.add(screenStateListener)
                                LogUtils2.logDebugLong("ScreenUtils", "Screen state listener registered, total: ${listeners.size}")
                            }
                            if (ScreenUtils.screenReceiver == null) {
                                ScreenUtils.registerScreenReceiver(context.applicationContext)
                            }
                        }
                    }
                }
            })
        } else {
            LogUtils2.logErrorWithTag(TAG, "Not support fluid or switch is closed! ")
            // Stored so that a later dismissFluidCloud can rebuild the notification. Here the key
            // is the content text and the loading message is the action label, and the action
            // appears only when isCarCanBeControlledImmediately is true.
            fluidCloudData = data
            val subText = "\"" + data.licenseNumber + "\"" + data.messageOnSuccess
            val leftButtonText = data.key
            val rightButtonText = data.messageInLoadingState

            showNotification(context, data.isCarCanBeControlledImmediately, subText, leftButtonText, rightButtonText)
        }
    }

    /**
     * Posts or replaces the single control notification. The fixed id 3 serves both as the
     * notification id and as the PendingIntent request code, so each call replaces the earlier
     * notification and, through FLAG_UPDATE_CURRENT, the earlier intent extras.
     */
    fun showNotification(
        context: Context,
        isDisplay: Boolean,
        title: String,
        content: String,
        buttonText: String
    ) {
        notificationShowing.set(true)
        val resultIntent = Intent(context, NotificationReceiver::class.java).apply {
            action = "oplus.intent.action.carlink.SMART_CONTROL_NOTIFICATION"
            putExtra("notification_id", 3)
        }
        // FLAG_IMMUTABLE states the mutability that PendingIntents must declare on Android 12 and
        // later.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            3,
            resultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notificationManager = ControlNotificationManager(context)

        LogUtils2.logDebugLong(
            "ControlNotificationManager",
            "showNotification: $title $content $buttonText $pendingIntent $isDisplay"
        )
        var notification: Notification? = null
        // The two builders differ only in the action that fires the broadcast to
        // NotificationReceiver, which is added just when isDisplay is true.
        if (isDisplay) {
            val builder = NotificationCompat.Builder(context, "car_control_channel")
                .setSmallIcon(R.drawable.ic_carlink)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .addAction(0, buttonText, pendingIntent)
                .setAutoCancel(true) // 点击后自动取消
                .setPriority(Notification.PRIORITY_DEFAULT)
            
            notification = builder.build()
        } else {
            val builder = NotificationCompat.Builder(context, "car_control_channel")
                .setSmallIcon(R.drawable.ic_carlink)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true) // 点击后自动取消
                .setPriority(Notification.PRIORITY_DEFAULT)
            
            notification = builder.build()
        }

        notificationManager.notificationManager.notify(3, notification)
    }

    /**
     * 更新灵动卡片
     *
     * @param data 状态数据
     * @param needShowStatusBar 是否需要显示状态栏
     * @return 更新结果，true 表示更新成功，false 表示更新失败
     */
    fun updateFluidCloud(data: CapsuleInfo, needShowStatusBar: Boolean): Boolean {
        // The card is updated only when a card reference is held; without one the method returns
        // false and fluidCloudData is left unchanged.
        if (seedlingCard != null) {
            LogUtils2.logDebugLong(
                TAG,
                "updateFluidCloud: needShowStatusBar：$needShowStatusBar ${data.toJson()}"
            )
            val hostOptions: Map<SeedlingHostEnum, Boolean> =
                mapOf(SeedlingHostEnum.StatusBar to needShowStatusBar)
            val seedlingCardOption = SeedlingCardOptions(
                hasHeader = true,
                grade = 5,
                supportedHosts = hostOptions
            )
            fluidCloudData = data
            // The elvis return covers seedlingCard being cleared between the check and this read,
            // since it is a mutable property. In that case fluidCloudData has already taken the
            // new data.
            SeedlingTool.updateAllCardData(seedlingCard ?: return false, data.toJson(), seedlingCardOption)
            return true
        }
        return false
    }

    /**
     * Stop countdown timer
     */
    private fun stopCountdownTimer() {
        // Resets every countdown field to its inactive value, so a following startCountdownTimer
        // may run and screen-on checks treat the countdown as stopped.
        LogUtils2.logDebugLong(TAG, "stopTimer")
        countdownTimer?.cancel()
        countdownTimer = null
        countdownStartTime = 0L
        countdownTargetDuration = 0L
        countdownCarId = ""
    }

    /**
     * Start countdown timer for the given car
     * @param carId The car ID to track
     */
    private suspend fun startCountdownTimer(carId: String) {
        // 0 is the not-running sentinel. setShowBreenoSuggestion and the START callback call
        // stopCountdownTimer first to clear it.
        if (countdownStartTime != 0L) {
            LogUtils2.logDebugLong(TAG, "countdown timer has already been started")
            return
        }

        LogUtils2.logDebugLong(TAG, "startCountdownTimer, carId: $carId")

        try {
            val carStatus = CarStateManager.instance.getCarStatus(carId)
            val remainingMinutes = carStatus?.acTempDuration

            if (remainingMinutes != null && remainingMinutes > 0) {
                // For example, an acTempDuration of 15 gives 15 * 1000 * 60 = 900,000 ms.
                // appliedCountdownMinutes is reset so that screen-on subtraction starts from zero
                // for this run.
                val durationMs = remainingMinutes * 1000L * 60L

                countdownStartTime = SystemClock.elapsedRealtime()
                appliedCountdownMinutes = 0
                countdownTargetDuration = durationMs

                // On expiry this only rechecks the car status; closing the capsule is left to the
                // auto-close timer.
                countdownTimer = coroutineScope.launch {
                    delay(durationMs)
                    checkAndResumeTimer(carId)
                }
            }
        } catch (ex: Exception) {
            LogUtils2.logErrorWithTag(TAG, "Failed to start countdown timer: ${ex.message}")
            // A failure leaves every countdown field reset instead of half set.
            stopCountdownTimer()
        }
    }

    /**
     * Start timer to close the AC temperature fluid cloud after specified duration
     * @param durationMs Duration in milliseconds before closing
     */
    private suspend fun startAcTempTimer(durationMs: Long) {
        // Only one auto-close timer may exist, so callers that want a new duration cancel and null
        // acTempTimer first.
        if (acTempTimer != null) {
            LogUtils2.logDebugLong(TAG, "AC temp timer already running")
            return
        }
        
        LogUtils2.logDebugLong(TAG, "startAcTempTimer, duration: ${durationMs}ms")
        
        acTempStartTime = SystemClock.elapsedRealtime()
        acTempTargetDuration = durationMs
        
        acTempTimer = coroutineScope.launch {
            delay(durationMs)

            LogUtils2.logDebugLong(TAG, "AC temp timer expired, closing fluid cloud")
            // Closes through dismissFluidCloud(null), so the END intent and the full cleanup
            // follow.
            closeAcTempFluidCloud()
        }
    }

    private fun closeAcTempFluidCloud() {
        LogUtils2.logDebugLong(TAG, "closeAcTempFluidCloud")
        dismissFluidCloud(null)
    }

    /**
     * Running-time mode has no periodic job here: the text is rendered once now, and again only
     * from checkAndUpdateRunningTime on screen-on.
     */
    private fun startRunningTimeTimer() {
        updateRunningTimeText()
    }

    /**
     * Update running time and inside temperature on fluid cloud
     */
    internal fun updateRunningTimeText() {
        // Without stored capsule data there is nothing to rebuild, so no update is sent.
        val originalFluidData = fluidCloudData ?: return
        
        // Whole minutes since acTempOpenTime, truncated and capped at 600.
        val runningMinutes = if (acTempOpenTime != 0L) {
            val diffMs = System.currentTimeMillis() - acTempOpenTime
            val minutes = diffMs / (60 * 1000)
            if (minutes > 600) 600 else minutes
        } else {
            0L
        }
        
        lastDisplayedRunningMinutes = runningMinutes
        
        val insideTemp = insideTemperature
        val context = context
        // Examples: 20 minutes gives empty text, 45 gives the over-30-minutes string, 95 gives
        // hours 1 and 130 gives hours 2. A value of 700 is capped at 600 and gives the hours
        // string with 10.
        val subText = when {
            runningMinutes < 30 -> {
                ""
            }
            runningMinutes >= 600 -> {
                context.getString(R.string.actemp_running_over_hours, 10)
            }
            else -> {
                val hours = (runningMinutes / 60).toInt()
                if (hours < 1) {
                    context.getString(R.string.actemp_running_over_30_minutes)
                } else {
                    context.getString(R.string.actemp_running_over_hours, hours)
                }
            }
        }

        // The inside temperature is joined with " | " only when both parts exist. With neither
        // part, the text is empty.
        val finalSubText = if (insideTemp.isNullOrEmpty()) {
            subText
        } else if (subText.isNotEmpty()) {
            val insideTempString = context.getString(R.string.actemp_inside_temp, insideTemp)
            "$insideTempString | $subText"
        } else {
            context.getString(R.string.actemp_inside_temp, insideTemp)
        }
        // The constructor takes the stored data's values with the composed text as the fifth
        // argument. updateFluidCloud then stores this copy as the new fluidCloudData.
        val newFluidData = CapsuleInfo(
            originalFluidData.isCarCanBeControlledImmediately,
            originalFluidData.licenseNumber,
            originalFluidData.titleOnSuccess,
            originalFluidData.messageOnSuccess,
            finalSubText,
            originalFluidData.messageInLoadingState,
            originalFluidData.imageUrl,
            originalFluidData.profileImageUrl,
            originalFluidData.carId
        )
        
        LogUtils2.logDebugLong(TAG, "updateRunningTimeText: runningMinutes=$runningMinutes, subText=$finalSubText")
        updateFluidCloud(newFluidData, false)
    }

    /**
     * Screen-on path for the countdown. It compares the elapsed realtime since the start with the
     * target instead of relying only on the pending delay.
     */
    private fun checkAndResumeTimer() {
        val timer = countdownTimer
        if (timer == null || countdownStartTime == 0L) {
            return
        }
        
        val elapsedTime = SystemClock.elapsedRealtime() - countdownStartTime
        LogUtils2.logDebugLong(
            TAG,
            "checkAndResumeTimer: elapsed=${elapsedTime}ms, target=${countdownTargetDuration}ms"
        )
        
        // Example: a target of 900,000 ms with 960,000 ms elapsed gives 16 minutes. These are
        // applied to the shown minutes before the car status is rechecked.
        if (elapsedTime >= countdownTargetDuration) {
            LogUtils2.logDebugLong(TAG, "Timer already expired during screen off, executing now")
            val elapsedMinutes = (elapsedTime / (60 * 1000)).toInt()
            updateCountdownOnScreenOn(elapsedMinutes)
            
            var carId = countdownCarId
            if (carId.isEmpty()) {
                // The car id is taken from the countdown's own car, then the stored capsule's car,
                // then the default car. If all are missing, the recheck is skipped.
                carId = fluidCloudData?.carId ?: CarStateManager.instance.getDefaultCarInfo()?.carId ?: ""
            }
            LogUtils2.logDebugLong(TAG, "checkAndResumeTimer: timerCarId=$countdownCarId, carId=$carId")
            
            if (carId.isNotEmpty()) {
                coroutineScope.launch {
                    checkAndResumeTimer(carId)
                }
            }
        } else {
            // Before expiry only whole minutes count, so a screen-on within the first minute
            // changes nothing.
            val elapsedMinutes = (elapsedTime / (60 * 1000)).toInt()
            if (elapsedMinutes > 0) {
                updateCountdownOnScreenOn(elapsedMinutes)
            }
        }
    }

    /**
     * Update countdown text when screen turns on
     * @param elapsedMinutes Minutes elapsed while screen was off
     */
    private fun updateCountdownOnScreenOn(elapsedMinutes: Int) {
        val currentInitialMinutes = initialMinutes.get()
        // Only the minutes not yet applied are subtracted. Example: initialMinutes 30 with 12
        // elapsed and 0 applied gives 18, with 12 applied; a later check at 20 elapsed subtracts 8
        // more, giving 10.
        val newMinutes = elapsedMinutes - appliedCountdownMinutes
        if (currentInitialMinutes > 0 && newMinutes > 0) {
            var remainingMinutes = currentInitialMinutes - newMinutes
            if (remainingMinutes < 0) {
                remainingMinutes = 0
            }
            initialMinutes.set(remainingMinutes)
            appliedCountdownMinutes = elapsedMinutes
            
            LogUtils2.logDebugLong(
                TAG,
                "updateCountdownOnScreenOn: elapsedMinutes=$elapsedMinutes, remainingMinutes=$remainingMinutes"
            )
            
            // The text is pushed only while the capsule is shown and time remains. Reaching 0
            // updates the stored minutes without touching the card.
            if (remainingMinutes > 0 && showState.get() == 0) {
                updateCountdownText()
            }
        }
    }

    /**
     * Update countdown text on fluid cloud
     */
    internal fun updateCountdownText() {
        val originalFluidData = fluidCloudData ?: return
        
        val remainingMinutes = initialMinutes.get()
        val insideTemp = insideTemperature
        
        val context = context
        // The countdown string receives the remaining minutes. The temperature prefix here is a
        // fixed text with °C, while running-time mode uses the actemp_inside_temp resource.
        var subText = context.getString(R.string.actemp_autoClosed_text, remainingMinutes)
        if (!insideTemp.isNullOrEmpty()) {
            val insideTempString = "车内 $insideTemp°C"
            subText = "$insideTempString | $subText"
        }
        
        val newFluidData = CapsuleInfo(
            originalFluidData.isCarCanBeControlledImmediately,
            originalFluidData.licenseNumber,
            originalFluidData.titleOnSuccess,
            originalFluidData.messageOnSuccess,
            subText,
            originalFluidData.messageInLoadingState,
            originalFluidData.imageUrl,
            originalFluidData.profileImageUrl,
            originalFluidData.carId
        )
        
        LogUtils2.logDebugLong(TAG, "updateCountdownText: subText=$subText")
        updateFluidCloud(newFluidData, false)
    }

    /**
     * Handle the expired countdown timer for the given car
     */
    private suspend fun checkAndResumeTimer(carId: String) {
        // Runs once the countdown has expired. No positive remaining minutes on the car means the
        // AC is finished, so the countdown state is cleared, the auto-close timer is cancelled and
        // any voice suggestion is withdrawn with reason -1. A positive value leaves everything
        // unchanged.
        LogUtils2.logDebugLong(TAG, "checkAndResumeTimer: carId=$carId")
        try {
            val carStatus = CarStateManager.instance.getCarStatus(carId)
            val remainingMinutes = carStatus?.acTempDuration
            
            if (remainingMinutes == null || remainingMinutes <= 0) {
                LogUtils2.logDebugLong(TAG, "No remaining minutes, AC temp already closed")
                countdownStartTime = 0L
                countdownTargetDuration = 0L
                countdownCarId = ""
                // Cancelling the auto-close timer here means that timer will no longer close the
                // capsule.
                acTempTimer?.cancel()
                acTempTimer = null
                
                dismissBreenoSuggestion(-1)
            }
        } catch (e: Exception) {
            // Failures are only logged, and the countdown fields then keep their values.
            LogUtils2.logErrorWithTag(TAG, "Failed to check and resume timer: ${e.message}")
        }
    }

    /**
     * Check if AC temp timer has expired and close the fluid cloud if needed
     */
    private fun checkAndResumeAcTempTimer() {
        // Screen-on path for auto-close; it returns unless a timer is pending.
        val timer = acTempTimer
        if (timer == null || acTempStartTime == 0L) {
            return
        }
        
        val elapsedTime = SystemClock.elapsedRealtime() - acTempStartTime
        LogUtils2.logDebugLong(
            TAG,
            "checkAndResumeAcTempTimer: elapsed=${elapsedTime}ms, target=${acTempTargetDuration}ms"
        )
        
        // Already past the target, so the capsule closes now, in a new coroutine on the main
        // dispatcher.
        if (elapsedTime >= acTempTargetDuration) {
            LogUtils2.logDebugLong(TAG, "AcTemp timer already expired during screen off, closing now")
            timer.cancel()
            acTempTimer = null
            acTempStartTime = 0L
            coroutineScope.launch {
                closeAcTempFluidCloud()
            }
        } else {
            // Example: a target of 1,200,000 ms with 500,000 ms elapsed leaves 700,000 ms for the
            // new delay. The start time and target stay, so the next check still measures from the
            // original start.
            val remainingTime = acTempTargetDuration - elapsedTime
            LogUtils2.logDebugLong(TAG, "AcTemp timer has $remainingTime ms remaining, restarting delay")
            timer.cancel()
            acTempTimer = null
            coroutineScope.launch {
                restartAcTempTimerWithRemaining(remainingTime)
            }
        }
    }

    private suspend fun restartAcTempTimerWithRemaining(remainingTime: Long) {
        // The new delay job becomes acTempTimer, so a later screen-on check or a START can cancel
        // it.
        acTempTimer = coroutineScope.launch {
            delay(remainingTime)
            LogUtils2.logDebugLong(TAG, "AC temp timer expired after resume, closing fluid cloud")
            closeAcTempFluidCloud()
        }
    }

    private fun checkAndUpdateRunningTime() {
        // Screen-on path for running-time mode; it is skipped when acTempOpenTime is 0.
        if (acTempOpenTime == 0L) {
            return
        }
        
        val currentRunningMinutes = if (acTempOpenTime != 0L) {
            val diffMs = System.currentTimeMillis() - acTempOpenTime
            val minutes = diffMs / (60 * 1000)
            if (minutes > 600) 600 else minutes
        } else {
            0L
        }
        
        LogUtils2.logDebugLong(
            TAG,
            "checkAndUpdateRunningTime: lastDisplayed=$lastDisplayedRunningMinutes, current=$currentRunningMinutes"
        )
        
        // An update is due when the rendered text changes. Examples: last 20 and now 35 is true;
        // last 70 and now 110 are both hour 1, so false; now 125 is hour 2, so true; last 45 and
        // now 60 crosses into hour 1, so true.
        val shouldUpdate = when {
            lastDisplayedRunningMinutes < 30L && currentRunningMinutes >= 30L -> true
            currentRunningMinutes >= 30L -> (lastDisplayedRunningMinutes / 60) != (currentRunningMinutes / 60)
            else -> (currentRunningMinutes / 30) != (lastDisplayedRunningMinutes / 30)
        }
        
        if (shouldUpdate && showState.get() == 0) {
            // updateRunningTimeText also sets this value. Setting it here first keeps it current
            // even if that method returns early for missing data.
            lastDisplayedRunningMinutes = currentRunningMinutes
            updateRunningTimeText()
        }
    }

    companion object {
        private const val TAG = "SmartControlManager"

        @Volatile
        private var instance: SmartControlManager? = null

        /**
         * Double-checked locking over the volatile field creates one instance per process, bound
         * to the application context from CarStatusUtils, so the listeners registered in init are
         * added once.
         */
        fun getInstance(): SmartControlManager {
            return instance ?: synchronized(this) {
                instance ?: SmartControlManager(CarStatusUtils.applicationContext).also { instance = it }
            }
        }
    }
}
