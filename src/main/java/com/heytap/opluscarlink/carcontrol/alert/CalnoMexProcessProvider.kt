/*
 * Receives click and release events from a card host through call(), and ignores the standard
 * query, insert, update and delete requests. Each event carries a JSON alert list as the "message"
 * string in the extras. A card click opens the detail screen with that raw string. A button click
 * first tries to parse the string and chooses what to do from the result. A release parses the
 * list on a GlobalScope coroutine, may push default data to every seedling card with a loading
 * icon, and then dismisses the alerts. If anything there throws, it pushes the card data again
 * without the icon.
 */
package com.heytap.opluscarlink.carcontrol.alert

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import app.CarStatusUtils.applicationContext
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.carcontrol.view.alert.CalnoMexDetailActivity
import com.heytap.opluscarlink.dismissCarAlerts
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Process provider
 */
class CalnoMexProcessProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        LogUtils2.logDebugLong(TAG, "onCreate: ")
        return true
    }

    /**
     * Only the parse outcome matters and the parsed list is thrown away. Any exception selects
     * DISMISS_CARD. A parse that returns without throwing, even one that yields null, selects
     * GOTO_ACTIVITY, so OTHER never comes from here.
     */
    private fun getClickTypeByAlertList(message: String): CLickType {
        return try {
            val typeToken = object : TypeToken<List<CalnoMex>>() {}.type
            // 解析失败时关闭卡片，解析成功则跳转详情页
            Gson().fromJson<List<CalnoMex>>(message, typeToken)
            CLickType.GOTO_ACTIVITY
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "e:${e.message}")
            CLickType.DISMISS_CARD
        }
    }

    /**
     * A null parse result fails the !! and lands in the catch. Malformed JSON and a JSON null both
     * give an empty list rather than an exception.
     */
    internal fun getIntentData(message: String): List<CalnoMex> {
        return try {
            val typeToken = object : TypeToken<List<CalnoMex>>() {}.type
            val dataList: List<CalnoMex>? = Gson().fromJson(message, typeToken)
            dataList!!
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "e:${e.message}")
            emptyList()
        }
    }

    /**
     * The provider serves no data through the CRUD interface, and these methods return null or 0
     * unconditionally. call() is the only working entry point.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context, not from an activity. The message goes through unparsed under KEY_ALERT_EXTRAS.
     * call() has already checked that context is non-null, so the component is explicit.
     */
    private fun goToCalnoMexActivityWithExtras(message: String) {
        val context = context
        val intent = Intent().apply {
            component = if (context != null) ComponentName(context, CalnoMexDetailActivity::class.java) else null
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(KEY_ALERT_EXTRAS, message)
        }
        applicationContext.startActivity(intent)
    }

    private fun notifyCarlinkAndDismissCard() {}

    /**
     * Precondition: extras must hold a String under "message". A null bundle or a missing key
     * makes the cast throw on the caller's thread.
     */
    private fun handleUpkButtonClick(bundle: Bundle?) {
        val message = (bundle?.get("message") as String)
        when (getClickTypeByAlertList(message)) {
            CLickType.DISMISS_CARD -> notifyCarlinkAndDismissCard()
            CLickType.GOTO_ACTIVITY -> goToCalnoMexActivityWithExtras(message)
            else -> LogUtils2.logErrorWithTag(TAG, "Wrong click type!")
        }
    }

    private fun handleUpkCardClick(bundle: Bundle?) {
        val message = (bundle?.get("message") as String)
        goToCalnoMexActivityWithExtras(message)
    }

    /**
     * The work runs on GlobalScope, so call() returns before the alerts are dismissed. A failed
     * cast or dismissal is raised inside the coroutine, not to the caller.
     */
    private fun handleUpkReleaseClick(bundle: Bundle?) {
        GlobalScope.launch {
            val message = (bundle?.get("message") as String)
            val alertList = getIntentData(message)
            LogUtils2.logDebugLong(TAG, "handleUpkReleaseClick: $bundle")
            try {
                // The flag is true only for "true", ignoring case, so "TRUE" gives true and "yes"
                // gives false. A null bundle gives a null string, which toBoolean() turns into
                // false.
                val isSupportHandleEvent = bundle?.getString("isSupportHandleEvent", "false").toBoolean()
                if (isSupportHandleEvent) {
                    updateDefaultSeedlingCard(bundle!!, true)
                }
                dismissCarAlerts(DismissSourceType.CARD, alertList)
            } catch (e: Throwable) {
                // On any failure the card is refreshed with isSupportHandleEvent=false, which
                // pushes an empty icon path instead of the loading image.
                updateDefaultSeedlingCard(bundle!!, false)
            }
        }
    }

    /**
     * The context check runs first, so the handlers can rely on a non-null context. The known
     * methods return the base ContentProvider.call result, which by default is null. Unknown
     * methods are logged and also give null.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        LogUtils2.logDebugLong(TAG, "method: $method ")
        if (context == null) {
            LogUtils2.logErrorWithTag(TAG, "Provider context is null, just return!")
            return null
        }
        // 1. 点击事件分发
        when (method) {
            METHOD_UPK_CARD_CLICK -> {
                handleUpkCardClick(extras)
                return super.call(method, arg, extras)
            }

            METHOD_UPK_BUTTON_CLICK -> {
                handleUpkButtonClick(extras)
                return super.call(method, arg, extras)
            }

            METHOD_UPK_RELEASE -> {
                handleUpkReleaseClick(extras)
                return super.call(method, arg, extras)
            }
            else -> LogUtils2.logErrorWithTag(TAG, "no such method,just return")
        }
        return null
    }

    // 点击类型
    enum class CLickType {
        DISMISS_CARD,   // 关闭卡片
        GOTO_ACTIVITY,  // 跳转Activity
        OTHER
    }

    /**
     * 卡片更新函数：在点击事件处理的时候，重新更新默认数据（所有字段都必填上）
     */
    internal fun updateDefaultSeedlingCard(bundle: Bundle, isSupportHandleEvent: Boolean) {
        // Every field falls back to "" or "false", so the card always gets a complete data set.
        // The boolean fields become true only when the stored string equals "true", ignoring case.
        LogUtils2.logDebugLong(TAG, "updateDefaultSeedlingCard: $bundle")
        val isSystemMainStyle = bundle.getString("bgColor", "")
        val carAppName = bundle.getString("carAppName", "")
        val carAppImage = bundle.getString("carAppImage", "")
        val summaryTitle = bundle.getString("capsuleTitle", "")
        val isShowSummaryInfo = bundle.getString("isShowCapsuleText", "false").toBoolean()
        val isShowSuccessFlag = bundle.getString("isShowFinishIcon", "false").toBoolean()
        val calnoMexIconPath = bundle.getString("alertIconPath", "")
        val calnoMexType = bundle.getString("calnoMexType", "")
        val calnoMexInfo = bundle.getString("calnoMexInfo", "")
        val isShowCalnoMexInfo = bundle.getString("isShowAlertInfo", "false").toBoolean()
        val isShowManagerButton = bundle.getString("isShowDetailButton", "false").toBoolean()
        val isShowSingleButton = bundle.getString("isShowCenterButton", "false").toBoolean()
        val singleButtonInfo = bundle.getString("centerButtonText", "")
        val goToDetailPageButtonInfo = bundle.getString("leftButtonText", "")
        val deleteButtonInfo = bundle.getString("rightButtonText", "")
        val carAlerts = bundle.getString("carAlerts", "")
        // Only the parameter picks the icon. The local on the next line shadows the parameter, so
        // the card's isSupportHandleEvent field always comes from the bundle. For example, the
        // failure path passes false with a bundle holding "true", which gives an empty icon but a
        // true field.
        val fluidCloudIconPath = if (isSupportHandleEvent) "assets/images/res/loading.webp" else ""
        val isShowMultiAlertInfo = bundle.getString("isShowBottomButton", "false").toBoolean()
        val isSupportHandleEvent = bundle.getString("isSupportHandleEvent", "false").toBoolean()

        val businessData = CalnoMexSeedlingCardWidgetProvider.FluidCloud2BusinessData(isSystemMainStyle, carAppName, carAppImage, summaryTitle, isShowSummaryInfo,
            isShowSuccessFlag, calnoMexIconPath, calnoMexType, calnoMexInfo, isShowCalnoMexInfo, isShowManagerButton, isShowSingleButton,
            singleButtonInfo, goToDetailPageButtonInfo, deleteButtonInfo, carAlerts, bundle.getString("instruction", ""), fluidCloudIconPath, isShowMultiAlertInfo, isSupportHandleEvent)

        val content = businessData.toJson()
        LogUtils2.logDebugLong(TAG, "updateDefaultSeedlingCard ${content}")
        val seedlingCardMap = SeedlingTool.getSeedlingCardMap()
        // The map values are flattened, so the same content and options go to every card in every
        // entry. An empty map sends nothing.
        for (seedlingCard in seedlingCardMap.entries.asSequence().map { it.value }.flatten()) {
            val option = SeedlingCardOptions(declaredComponent = "pages/index", isCache = true, isQueue = true, priority = 5)
            SeedlingTool.updateData(seedlingCard, content, option)
        }
    }

    companion object {
        /**
         * The method names must match the strings the host passes as call()'s method argument.
         * KEY_ALERT_EXTRAS is the intent extra that carries the raw alert JSON to the detail
         * activity.
         */
        const val TAG = "CalnoMexProcessProvider"

        // 按钮点击事件
        private const val METHOD_UPK_BUTTON_CLICK = "upkButtonClick"

        // 卡片点击事件
        private const val METHOD_UPK_CARD_CLICK = "upkCardClick"

        // fluidCloud服务关闭移除事件
        private const val METHOD_UPK_RELEASE = "release"

        // 跳转额外参数
        const val KEY_ALERT_EXTRAS = "alertExtras"
    }
}
