/*
 * Turns vehicle alert events into the content of a live card and takes the card down once nothing
 * is left to show. The listener registered in onCreate stores each event's service type and passes
 * the event to handleCalnoMexChange on a background coroutine scope. The public
 * updateDefaultSeedlingCard turns an UpdateCalnoMexInfo into texts, colours and a logo path. The
 * private overload then builds either FluidCloud2BusinessData JSON (API 35 and up) or a flat JSON
 * object and pushes it with SeedlingTool.updateData. When a render has no alerts, one delayed job
 * kept in an AtomicReference sends a cancel event after DELAY_TIME, and each new delay replaces
 * the one before it.
 */
package com.heytap.opluscarlink.carcontrol.alert

import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.annotation.Keep
import app.CarStatusUtils
import com.google.gson.Gson
import com.heytap.opluscarlink.AppInitializer
import com.heytap.opluscarlink.R
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.entity.calnomex.UrgencyType
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.intelligent.IntelligentData
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import java.security.MessageDigest
import java.util.Formatter
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import app.cache.JsonCacheManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * 车辆告警的流体云卡片
 */
class CalnoMexSeedlingCardWidgetProvider : SeedlingCardWidgetProvider() {
    /**
     * Resolves to the CalnoMexManager object the first time it is read; the lazy wrapper only
     * defers that lookup.
     */
    internal val calnoMexProcessor: CalnoMexManager by lazy { CalnoMexManager }

    @Keep
    data class UpdateCalnoMexInfo(
        val bodySha256: String,
        val needUpdateSeedlingCard: Boolean,
        val dismissSourceType: DismissSourceType,
        val oldCarAlerts: List<CalnoMex>,
        val carAlerts: List<CalnoMex>,
        val dismissUrgencyType: UrgencyType,
        val companyId: String?,
        val subType: String?
    )

    /**
     * Registered with CarControlManager in subscribeOplusCarLib and held here for the provider's
     * lifetime.
     */
    private val callback = CalnoMexControlCallback()

    /**
     * The factory is passed as the lazy initializer, so it is invoked once on first access and its
     * result is reused.
     */
    private val calnoMexControl: CalnoMexControl by lazy(CalnoMexControlFactory)

    private val isObserved = MutableStateFlow(false)
    internal val gson: Gson by lazy { Gson() }

    /**
     * 延迟取消任务
     */
    private val job = AtomicReference<Job?>(null)
    /**
     * SupervisorJob means one failed alert handler or delayed cancel does not cancel the scope's
     * other coroutines; work runs on the Default dispatcher, off the caller's thread.
     */
    private val coroutineScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Default + SupervisorJob())
    }

    /**
     * Copied from the config on every render and read here only for the size-change log.
     */
    private val isNotifyMessage = AtomicBoolean(true)
    /**
     * Starts at SIZE_CAPSULE and is overwritten with the height that the host reports in
     * onSizeChanged.
     */
    internal val seedlingCardSize = AtomicInteger(SIZE_CAPSULE)
    /**
     * Holds "car_notify_normal" until the first alert event arrives; after that it holds the
     * service type of the latest event.
     */
    internal val serviceType = AtomicReference("car_notify_normal")

    internal val oldCalnoMexInfo = MutableStateFlow<UpdateCalnoMexInfo?>(null)

    /**
     * Subscribes before delegating to super.onCreate, so alert listeners are in place before the
     * provider reports that it was created.
     */
    override fun onCreate(): Boolean {
        subscribeOplusCarLib()
        return super.onCreate()
    }

    private fun subscribeOplusCarLib() {
        // The provider's context can be null, so the application context from CarStatusUtils is
        // used instead; control is initialised before the callback is added.
        val appContext = context ?: CarStatusUtils.applicationContext
        // 添加车控连接监听回调
        AppInitializer.initControl(appContext)
        CarControlManager.getInstance().addControlCallback(callback)
        // serviceType is set on the listener's own thread before the coroutine starts, so a
        // handler sees at least its own event's type. Handlers run concurrently, so two quick
        // events can be handled in either order.
        calnoMexControl.seedlingCardListeners.add { event ->
            serviceType.set(event.serviceType)
            coroutineScope.launch {
                handleCalnoMexChange(event.dismissTips, event)
            }
        }
    }

    override fun onCardCreate(context: Context, card: SeedlingCard) {
        // runBlocking holds the host's callback thread until the suspending onCardCreate finishes,
        // so the card has its data before this method returns.
        runBlocking { onCardCreate(card) }
    }

    override fun onSubscribed(context: Context, card: SeedlingCard) {
        LogUtils2.d(TAG, "onSubscribed: ${card.cardId}")
    }

    override fun onUnSubscribed(context: Context, card: SeedlingCard) {
        LogUtils2.d(TAG, "onUnSubscribed: ${card.cardId}")
    }

    override fun onCardObserve(context: Context, cards: List<SeedlingCard>) {
        // Logs only the card ids, not the card contents.
        val list = cards.map { it.cardId }
        LogUtils2.d(TAG, "onCardObserve: $list")
    }

    override fun onDestroy(context: Context, card: SeedlingCard) {
        LogUtils2.d(TAG, "onDestroy: ${card.cardId}")
    }

    override fun onUpdateData(context: Context, card: SeedlingCard, data: Bundle) {
        // Blocks the callback thread in the same way until updateData completes.
        runBlocking { updateData(card, context, data) }
    }

    // card显示的回调
    override fun onShow(context: Context, card: SeedlingCard) {
        LogUtils2.d(TAG, "onShow: ${card.cardId} ${card.host}")
    }

    // card隐藏的回调
    override fun onHide(context: Context, card: SeedlingCard) {
        LogUtils2.d(TAG, "onHide: ${card.cardId} ${card.host}")
    }

    /**
     * 更新卡片
     */
    internal fun updateDefaultSeedlingCard(
        context: Context,
        card: SeedlingCard,
        updateCalnoMexInfo: UpdateCalnoMexInfo,
        forceUpdate: Boolean,
        btnTextAction: String? = null
    ) {
        // With exactly one alert, firstCalnoMex is that alert; with zero or several it is null.
        // Example: 3 alerts give a null firstCalnoMex, so isFlagSet is false, the summary is
        // reminder_messages formatted with 3, and the button reads look_over.
        val carAlerts = updateCalnoMexInfo.carAlerts
        val companyId =
            updateCalnoMexInfo.companyId ?: CalnoMexHelper.getCommonCompanyId(carAlerts)
        val urgencyType = CalnoMexHelper.getMostUrgentType(carAlerts)
        val firstCalnoMex = if (carAlerts.size == 1) carAlerts.lastOrNull() else null
        val isFlagSet = firstCalnoMex?.let { CalnoMexHelper.isFlagSet(it) } ?: false
        val hasCarAlerts = carAlerts.isNotEmpty()
        val textBtnColor = CalnoMexColors.getNormalColor(context, "buttonTypeColor")
        // A non-empty btnTextAction wins. Otherwise the dismissal's urgency picks alert_dismiss
        // for severe and alert_close for anything else. This text becomes both title and subtitle
        // when no alerts remain.
        val closeAlert =
            btnTextAction?.takeIf { it.isNotEmpty() }
                ?: if (CalnoMexHelper.isSevere(updateCalnoMexInfo.dismissUrgencyType)) {
                    context.getString(R.string.alert_dismiss)
                } else {
                    context.getString(R.string.alert_close)
                }
        val appName =
            CalnoMexHelper.getCompanyName(context, companyId)
                ?: context.getString(R.string.my_car_card)
        val appNameBgColor = CalnoMexColors.getNormalColor(context, "carAppNameColor")
        // The elvis sits inside the true branch: with alerts, the single alert's title or the
        // generic abnormality text is used; without alerts, closeAlert is used.
        val alertTitle =
            if (hasCarAlerts) firstCalnoMex?.message?.messageTitle
                ?: context.getString(R.string.vehicle_abnormality_alarm) else closeAlert
        val alertTitleBgColor =
            if (hasCarAlerts) CalnoMexColors.getColor(context, "calnoMexTypeColor", urgencyType) else textBtnColor
        val alertSubTitle =
            if (hasCarAlerts) firstCalnoMex?.message?.subTypeName
                ?: context.getString(R.string.vehicle_abnormality_alarm) else closeAlert
        val alertSubTitleBgColor = textBtnColor
        val alertSummary =
            firstCalnoMex?.message?.messageContent ?: context.getString(
                R.string.reminder_messages,
                carAlerts.size
            )
        val alertSummaryBgColor = CalnoMexColors.getNormalColor(context, "calnoMexInfoColor")
        val btnText =
            if (firstCalnoMex != null && isFlagSet) if (CalnoMexHelper.isSevere(urgencyType)) {
                context.getString(R.string.remove_alert)
            } else {
                context.getString(R.string.close_alert)
            } else {
                context.getString(R.string.look_over)
            }
        val powerMenuBgColor = CalnoMexColors.getNormalColor(context, "buttonTypeColor")
        // The company-specific image is kept only when companyId is non-null and resolves to a
        // non-empty name. Example: an id with no name falls back to CarLink.png, as does a null
        // id.
        var demoLogo = "assets/images/CarCompanyImage/${companyId}.png"
        if (companyId != null) {
            val companyName = CalnoMexHelper.getCompanyName(context, companyId)
            if (companyName == null || companyName.isEmpty()) {
                demoLogo = "assets/images/CarCompanyImage/CarLink.png"
            }
        } else {
            demoLogo = "assets/images/CarCompanyImage/CarLink.png"
        }
        // Arguments are positional: the title lands in calnoMexType, the subtitle in
        // calnoMexSubType, the summary in calnoMexInfo, the button text in buttonType, the logo in
        // carAppImage, and hasCarAlerts in isNotifyMessage.
        updateDefaultSeedlingCard(
            context,
            card,
            carAlerts,
            SeedlingCardConfig(
                appName,
                appNameBgColor,
                alertTitle,
                alertTitleBgColor,
                alertSubTitle,
                alertSubTitleBgColor,
                alertSummary,
                alertSummaryBgColor,
                btnText,
                powerMenuBgColor,
                demoLogo,
                hasCarAlerts
            ),
            updateCalnoMexInfo.dismissSourceType,
            updateCalnoMexInfo,
            forceUpdate,
            btnTextAction
        )
    }

    /**
     * Several alerts always use default.png. Otherwise the subtype comes from the single alert,
     * then from the update, then from the first old alert, then default. Example: an empty list,
     * no update subtype and an old alert with subtype A gives "A.png".
     */
    private fun calculateTypePath(list: List<CalnoMex>, updateCalnoMexInfo: UpdateCalnoMexInfo): String {
        return if (list.size > 1) {
            "$PATH_DEFAULT.png"
        } else {
            val subType = list.firstOrNull()?.message?.subType
                ?: updateCalnoMexInfo.subType
                ?: updateCalnoMexInfo.oldCarAlerts.firstOrNull()?.message?.subType
                ?: PATH_DEFAULT
            "$subType.png"
        }
    }

    private fun createFluidCloud2BusinessData(
        context: Context,
        list: List<CalnoMex>,
        seedlingCardConfig: SeedlingCardConfig,
        updateCalnoMexInfo: UpdateCalnoMexInfo,
        btnTextAction: String?
    ): FluidCloud2BusinessData {
        // An empty list has no alerts to rank, so the urgency of the dismissal is used instead.
        val urgencyType = if (list.isNotEmpty()) {
            CalnoMexHelper.getMostUrgentType(list)
        } else {
            updateCalnoMexInfo.dismissUrgencyType
        }
        val firstCalnoMex = list.firstOrNull()
        val isFlagSet = firstCalnoMex?.let { CalnoMexHelper.isFlagSet(it) } ?: false
        LogUtils2.d(
            TAG,
            "updateDefaultSeedlingCard isSupportFluidCloud2 ${list.size} ${updateCalnoMexInfo.oldCarAlerts.size} " +
                "$urgencyType ${seedlingCardConfig.isNotifyMessage} $isFlagSet"
        )
        val controlButton = firstCalnoMex?.carInfo?.controlButton
        // An unflagged or missing first alert shows look_over. A flagged alert shows its own
        // control button text if it has one, and otherwise remove_alert or close_alert by
        // severity.
        val centerButtonText = if (!isFlagSet) {
            context.getString(R.string.look_over)
        } else if (!controlButton.isNullOrEmpty()) {
            controlButton
        } else if (CalnoMexHelper.isSevere(urgencyType)) {
            context.getString(R.string.remove_alert)
        } else {
            context.getString(R.string.close_alert)
        }
        val typePath = calculateTypePath(list, updateCalnoMexInfo)
        val isSevere = CalnoMexHelper.isSevere(urgencyType)
        // Background is one of two constants, picked only by whether the urgency counts as severe.
        val bgColor = if (isSevere) BG_SEVERE else BG_OTHER
        // The first alert's car name wins over the company name chosen earlier.
        val carAppName = list.firstOrNull()?.carInfo?.carName ?: seedlingCardConfig.carAppName
        // 非通知状态且已处理时使用关闭后的图标
        val alertIconPath =
            if (!seedlingCardConfig.isNotifyMessage && !btnTextAction.isNullOrEmpty()) {
                "$PATH_CLOSED_TYPES/$typePath"
            } else {
                "$PATH_TYPES/$typePath"
            }
        val isShowAlertInfo = seedlingCardConfig.isNotifyMessage && list.isNotEmpty()
        // The detail button needs exactly one alert with a deeplink; the centre button appears
        // only for two or more alerts.
        val isShowDetailButton = list.size == 1 && !firstCalnoMex?.message?.deeplink.isNullOrEmpty()
        val isShowCenterButton = list.size > 1
        // A non-empty control button text wins; otherwise the text follows severity, as with the
        // centre button.
        val leftButtonText = controlButton?.takeIf { it.isNotEmpty() }
            ?: context.getString(if (isSevere) R.string.remove_alert else R.string.close_alert)
        // Taken from the last alert; for a one-alert list that is the same alert as firstCalnoMex.
        val rightButtonText = list.lastOrNull()?.message?.deeplinkButton?.takeIf { it.isNotEmpty() }
            ?: context.getString(R.string.cat_alert_detail)
        val serialAlerts: String = JsonCacheManager.toJson(list)
        // Bottom buttons show for zero or one alert, but only while the card is notifying.
        val isShowBottomButton = list.size <= 1 && seedlingCardConfig.isNotifyMessage
        val isSupportHandleEvent = !controlButton.isNullOrEmpty()
        // Positional: capsuleTitle receives the subtitle, isShowCapsuleText the notify flag, and
        // isShowFinishIcon is fixed to false. instruction and iconPath are sent empty.
        return FluidCloud2BusinessData(
            bgColor,
            carAppName,
            seedlingCardConfig.carAppImage,
            seedlingCardConfig.calnoMexSubType,
            seedlingCardConfig.isNotifyMessage,
            false,
            alertIconPath,
            seedlingCardConfig.calnoMexType,
            seedlingCardConfig.calnoMexInfo,
            isShowAlertInfo,
            isShowDetailButton,
            isShowCenterButton,
            centerButtonText,
            leftButtonText,
            rightButtonText,
            serialAlerts,
            "",
            "",
            isShowBottomButton,
            isSupportHandleEvent
        )
    }

    /**
     * Records the notify flag, builds the payload for the running API level, pushes it to the card
     * and, when nothing remains to show, schedules the card's removal.
     */
    private fun updateDefaultSeedlingCard(
        context: Context,
        card: SeedlingCard,
        list: List<CalnoMex>,
        seedlingCardConfig: SeedlingCardConfig,
        dismissSourceType: DismissSourceType,
        updateCalnoMexInfo: UpdateCalnoMexInfo,
        forceUpdate: Boolean,
        btnTextAction: String? = null
    ) {
        isNotifyMessage.set(seedlingCardConfig.isNotifyMessage)
        LogUtils2.d(TAG, "updateDefaultSeedlingCard ${card.upkVersionCode} $seedlingCardConfig")
        // API 35 及以上使用 FluidCloud2BusinessData
        val params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            createFluidCloud2BusinessData(context, list, seedlingCardConfig, updateCalnoMexInfo, btnTextAction).toJson()
        } else {
            // The alerts go in as a JSON string, not a nested array.
            val serialAlerts: String = JsonCacheManager.toJson(list)
            JSONObject().apply {
                put("carAppName", seedlingCardConfig.carAppName)
                put("carAppNameColor", seedlingCardConfig.carAppNameColor)
                put("calnoMexType", seedlingCardConfig.calnoMexType)
                put("calnoMexTypeColor", seedlingCardConfig.calnoMexTypeColor)
                put("calnoMexSubType", seedlingCardConfig.calnoMexSubType)
                put("calnoMexSubTypeColor", seedlingCardConfig.calnoMexSubTypeColor)
                put("calnoMexInfo", seedlingCardConfig.calnoMexInfo)
                put("calnoMexInfoColor", seedlingCardConfig.calnoMexInfoColor)
                put("buttonType", seedlingCardConfig.buttonType)
                put("buttonTypeColor", seedlingCardConfig.buttonTypeColor)
                put("carAppImage", seedlingCardConfig.carAppImage)
                put("carAlerts", serialAlerts)
                put("isNotifyMessage", seedlingCardConfig.isNotifyMessage)
            }
        }
        LogUtils2.d(
            TAG,
            "SeedlingCardOptions: ${dismissSourceType != DismissSourceType.DETAILS_PAGE}, ${JsonCacheManager.toJson(params)}"
        )
        // The fourth option is false only when the dismissal came from the details page;
        // forceUpdate is passed through unchanged.
        SeedlingTool.updateData(
            card,
            params,
            SeedlingCardOptions(
                "pages/index",
                null,
                true,
                dismissSourceType != DismissSourceType.DETAILS_PAGE,
                forceUpdate,
                5
            )
        )

        // On the public path isNotifyMessage is true exactly when the list is non-empty, so an
        // empty list leads here and starts the removal countdown.
        if (!seedlingCardConfig.isNotifyMessage && list.isEmpty()) {
            delayCancelSeedlingCard(context)
        }
    }

    /**
     * Only the reported height is stored; the width is logged and ignored.
     */
    override fun onSizeChanged(context: Context, card: SeedlingCard, width: Int, height: Int) {
        super.onSizeChanged(context, card, width, height)
        LogUtils2.d(
            TAG,
            "onSizeChanged ${card.cardId} ${card.host} ${card.size} $width, $height ${isNotifyMessage.get()}"
        )
        seedlingCardSize.set(height)
    }

    /**
     * Clears any pending job, launches a new one that cancels the card after DELAY_TIME (4000 ms),
     * then swaps it in. Any job another thread stored in between is cancelled, so at most one
     * countdown is kept. Calling again within four seconds restarts the wait.
     */
    internal fun delayCancelSeedlingCard(context: Context) {
        cancelDelayCancelSeedlingCard()
        val previous = AtomicBoolean(false)
        LogUtils2.d(TAG, "delayCancelSeedlingCard cancel")
        val job = coroutineScope.launch {
            delay(DELAY_TIME)
            cancelSeedlingCard(context)
        }
        this.job.getAndSet(job)?.cancel()
    }

    internal fun cancelSeedlingCard(context: Context) {
        // The stored policy name defaults to empty. Any name missing from channelByAlertKey maps
        // to car_notify_normal; the serviceType field is not consulted here.
        val policyName = SpUtils.getString(context, SP_NAME, "policy_name", "") ?: ""
        // 下线卡片
        val policyId = CalnoMexHelper.channelByAlertKey.getOrDefault(policyName, "car_notify_normal")
        LogUtils2.d(TAG, "cancelSeedlingCard policyName = $policyName, serviceType = $policyId")
        val updateSeedlingCardType = CalnoMexHelper.UpdateSeedlingCardType.CANCEL
        val carAlerts = ArrayList<CalnoMex>()
        val dismissSourceType = DismissSourceType.SERVER
        val dismissUrgencyType = UrgencyType.OTHER
        LogUtils2.d("CalnoMexHelper", "updateSeedlingCard: $updateSeedlingCardType, $policyId")
        // The empty list serialises to an empty JSON array, which is parsed back so eventBody
        // holds a real array rather than a string.
        val serialAlerts = Gson().toJson(carAlerts)
        val timestamp = System.currentTimeMillis()
        val params = JSONObject().apply {
            put("serviceProvider", context.packageName)
            put("serviceInstanceId", System.currentTimeMillis().toString())
            put("serviceType", policyId)
            put("eventType", updateSeedlingCardType.eventType)
            put("eventBody", JSONObject().apply {
                put("carAlerts", JSONArray(serialAlerts))
                put("dismissSourceType", dismissSourceType)
                // nanoTime is a monotonic counter, not wall-clock time, unlike the millisecond
                // timestamp used for the data envelope.
                put("timestamp", System.nanoTime())
                put("dismissUrgencyType", dismissUrgencyType)
            })
        }
        // Unlike regular updates, this one passes CancelPanelActionConfigEnum.Disappear as the
        // panel's cancel action.
        val options = SeedlingCardOptions(
            "pages/index",
            null,
            true,
            true,
            false,
            5,
            null,
            null,
            null,
            CancelPanelActionConfigEnum.Disappear
        )
        val data = IntelligentData(timestamp, 14101, "COMMON_NET_EVENT", params, null, options)
        LogUtils2.d("CalnoMexHelper", "cancelSeedlingCard: $data")
        // Sent as intelligent data rather than a card update, so it reaches the host without
        // needing a SeedlingCard instance.
        SeedlingTool.updateIntelligentData(context, data)
    }

    /**
     * Called first by delayCancelSeedlingCard; afterwards the reference stays empty until the new
     * job is stored.
     */
    private fun cancelDelayCancelSeedlingCard() {
        LogUtils2.d(TAG, "cancelDelayCancelSeedlingCard")
        // Take and clear in one step, so the reference never drops a job that is still running.
        job.getAndSet(null)?.cancel()
    }

    /**
     * Always produces an empty hash with needUpdateSeedlingCard set to true; the urgency argument
     * becomes dismissUrgencyType.
     */
    internal fun createUpdateCalnoMexInfo(
        urgencyType: UrgencyType,
        dismissSourceType: DismissSourceType,
        oldAlerts: List<CalnoMex>,
        newAlerts: List<CalnoMex>,
        companyId: String? = null,
        subType: String? = null
    ): UpdateCalnoMexInfo {
        return UpdateCalnoMexInfo(
            bodySha256 = "",
            needUpdateSeedlingCard = true,
            dismissSourceType = dismissSourceType,
            oldCarAlerts = oldAlerts,
            carAlerts = newAlerts,
            dismissUrgencyType = urgencyType,
            companyId = companyId,
            subType = subType
        )
    }

    /**
     * Each digest byte becomes two lowercase hex digits, so a successful result is 64 characters.
     * Any failure, including an unknown algorithm name, returns the input unchanged.
     */
    internal fun sha256(input: String): String {
        return try {
            MessageDigest.getInstance(SHA_256)
                .digest(input.toByteArray())
                .fold(Formatter()) { formatter, b ->
                    formatter.format("%02x", b)
                }.toString()
        } catch (e: Throwable) {
            input
        }
    }

    /**
     * DELAY_TIME sets the removal countdown, SIZE_CAPSULE the initial card size, and the PATH and
     * BG values feed the icon paths and background colours.
     */
    companion object {
        const val TAG = "CalnoMexSeedlingCardWidgetProvider"
        private const val SHA_256 = "sha256"
        private const val SP_NAME = "car_alert"
        private const val DELAY_TIME = 4000L
        private const val DELAY_TIME_100 = 100L
        private const val DELAY_TIME_2000 = 2000L
        private const val SIZE_DEFAULT = 0
        private const val SIZE_CAPSULE = 7
        private const val SIZE_PANEL = 9
        private const val PATH_DEFAULT = "default"
        private const val BG_SEVERE = "#33FF0000"
        private const val BG_OTHER = "#33FFBB00"
        private const val PATH_TYPES = "assets/images/types"
        private const val PATH_CLOSED_TYPES = "assets/images/closedTypes"
    }

    /**
     * Payload for API 35 and up; toJson writes each property under a key of the same name.
     */
    data class FluidCloud2BusinessData(
        val bgColor: String,
        val carAppName: String,
        val carAppImage: String,
        val capsuleTitle: String,
        val isShowCapsuleText: Boolean,
        val isShowFinishIcon: Boolean,
        val alertIconPath: String,
        val calnoMexType: String,
        val calnoMexInfo: String,
        val isShowAlertInfo: Boolean,
        val isShowDetailButton: Boolean,
        val isShowCenterButton: Boolean,
        val centerButtonText: String,
        val leftButtonText: String,
        val rightButtonText: String,
        val carAlerts: String,
        val instruction: String,
        val iconPath: String,
        val isShowBottomButton: Boolean,
        val isSupportHandleEvent: Boolean
    ) {
        /**
         * Key names are what the card page receives, so renaming a key here changes the data the
         * card gets.
         */
        fun toJson(): JSONObject {
            return JSONObject().apply {
                put("bgColor", bgColor)
                put("carAppName", carAppName)
                put("carAppImage", carAppImage)
                put("capsuleTitle", capsuleTitle)
                put("isShowCapsuleText", isShowCapsuleText)
                put("isShowFinishIcon", isShowFinishIcon)
                put("alertIconPath", alertIconPath)
                put("calnoMexType", calnoMexType)
                put("calnoMexInfo", calnoMexInfo)
                put("isShowAlertInfo", isShowAlertInfo)
                put("isShowDetailButton", isShowDetailButton)
                put("isShowCenterButton", isShowCenterButton)
                put("centerButtonText", centerButtonText)
                put("leftButtonText", leftButtonText)
                put("rightButtonText", rightButtonText)
                put("carAlerts", carAlerts)
                put("instruction", instruction)
                put("iconPath", iconPath)
                put("isShowBottomButton", isShowBottomButton)
                put("isSupportHandleEvent", isSupportHandleEvent)
            }
        }
    }

    /**
     * Field names do not match their contents: calnoMexType holds the title, calnoMexInfo the
     * summary, buttonType the button text, and isNotifyMessage is true when alerts exist.
     */
    private data class SeedlingCardConfig(
        val carAppName: String,
        val carAppNameColor: String,
        val calnoMexType: String,
        val calnoMexTypeColor: String,
        val calnoMexSubType: String,
        val calnoMexSubTypeColor: String,
        val calnoMexInfo: String,
        val calnoMexInfoColor: String,
        val buttonType: String,
        val buttonTypeColor: String,
        val carAppImage: String,
        val isNotifyMessage: Boolean
    )

    /**
     * Unless set, the dismissal source defaults to the details page and the urgency to OTHER;
     * carAlerts must always be supplied.
     */
    @Keep
    data class EventBody(
        val dismissSourceType: DismissSourceType = DismissSourceType.DETAILS_PAGE,
        val dismissUrgencyType: UrgencyType = UrgencyType.OTHER,
        val carAlerts: List<CalnoMex>
    )
}
