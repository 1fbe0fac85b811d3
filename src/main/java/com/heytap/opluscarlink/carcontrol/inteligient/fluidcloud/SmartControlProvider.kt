/*
 * Hosts a seedling card for car control on the platform card host. onCardCreate stores the card in
 * SmartControlManager and onUnSubscribed clears it; the other lifecycle callbacks only log. A
 * "turnOnAirClick" call sends a control command for the first known car, then pushes a copy of the
 * manager's fluid cloud data with a loading image. A resize to NOTIFICATION_SM schedules a delayed
 * job on a main-thread scope that hides the card from the status bar. Each resize first cancels
 * any pending job.
 */
package com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud

import android.content.Context
import android.os.Bundle
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.domain.entity.channel.CommandCode
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class SmartControlProvider : SeedlingCardWidgetProvider() {
    /**
     * SupervisorJob keeps the scope usable after one launched job fails, so later dismiss and
     * update jobs can still run. All of them run on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Only the latest dismiss is kept, so onSizeChanged can cancel it before scheduling another.
     */
    private var dismissJob: Job? = null

    companion object {
        const val TAG = "SmartControlProvider"
        private const val DISMISS_DELAY_MS = 5000L
        /**
         * onSizeChanged compares the new card size against this value to decide whether to
         * schedule the status-bar dismiss.
         */
        const val NOTIFICATION_SM = 7
    }


    override fun call(method: String, arg: String?, bundle: Bundle?): Bundle? {
        LogUtils2.logDebugLong(TAG, "call: $method, $arg, ${bundle}")
        // A call without a bundle returns null before super.call, so the base provider never sees
        // it.
        if (bundle == null) {
            return null
        }
        bundle.keySet().forEach { key ->
            LogUtils2.logErrorWithTag(TAG, "call: key：${key}, value：${bundle.get(key)}")
        }
        when (method) {
            "turnOnAirClick" -> {
                // Only the first car in the list is used. An empty list or a null carId returns
                // null and skips super.call.
                val currentCar = CarStateManager.getInstance().getCarInfoList().firstOrNull()?.carId
                    ?: return null
                // If the bundle has no "instruction" key, the command falls back to "AC-TEMP".
                val instruction: String = bundle.getString("instruction") ?: "AC-TEMP"
                val commandCodes = listOf(
                    CommandCode(instruction, "CLOSE")
                )
                CarStateManager.getInstance().executeControl(
                    ControlCommand(currentCar!!, commandCodes),
                    CommandSource.SOURCE_FLUID
                )
                // Same capsule, but showing the loading image while the command runs
                val capsuleInfo = SmartControlManager.getInstance()
                    .fluidCloudData
                    ?.copy(imageUrl = "/assets/images/loading.webp")
                // When the manager holds no fluid cloud data, this returns null even though the
                // control command has already been sent.
                if (capsuleInfo == null) {
                    return null
                }
                SmartControlManager.getInstance().updateFluidCloud(capsuleInfo, false)
            }

        }
        // Unmatched methods, and a "turnOnAirClick" that completes, both reach the base
        // implementation.
        return super.call(method, arg, bundle)
    }

    override fun onCardCreate(context: Context, card: SeedlingCard) {
        SmartControlManager.getInstance().seedlingCard = card
        LogUtils2.logDebugLong(
            TAG,
            "onCardCreate: ${card.cardId}}, upkVersionCode, ${card.upkVersionCode}",
        )
    }

    override fun onCardObserve(context: Context, cards: List<SeedlingCard>) {
        LogUtils2.logDebugLong(TAG, "onCardObserve: ${cards.size}}")
    }

    override fun onDestroy(context: Context, card: SeedlingCard) {
        LogUtils2.logDebugLong(TAG, "onDestroy: ${card}")
    }

    override fun onHide(context: Context, card: SeedlingCard) {
        LogUtils2.logDebugLong(TAG, "onHide: ${card} ")
    }

    override fun onHostChange(context: Context, card: SeedlingCard, data: JSONObject) {
        super.onHostChange(context, card, data)
        LogUtils2.logErrorWithTag(TAG, "onHostChange: card $card data: $data")
    }

    override fun onShow(context: Context, card: SeedlingCard) {
        LogUtils2.logDebugLong(TAG, "onShow: $card")
    }

    override fun onSizeChanged(context: Context, card: SeedlingCard, oldSize: Int, newSize: Int) {
        super.onSizeChanged(context, card, oldSize, newSize)
        LogUtils2.logDebugLong(TAG, "onSizeChanged: oldSize: $oldSize, newSize: $newSize")
        // Every size change cancels the pending dismiss. Resizing again within the delay therefore
        // drops the earlier hide, and only the latest NOTIFICATION_SM resize takes effect.
        dismissJob?.cancel(null)


        if (newSize == NOTIFICATION_SM) {
            // After a delay, hide the card from the status bar
            dismissJob = scope.launch {
                // The card is hidden 5000 ms after the resize. If the job is cancelled during this
                // delay, updateData never runs.
                delay(DISMISS_DELAY_MS)
                val options = SeedlingCardOptions(
                    needCollapse = true,
                    grade = 5,
                    cardVisibility = mapOf(
                        SeedlingHostEnum.StatusBar to false
                    )
                )
                SeedlingTool.updateData(card, options = options)
            }

        }
    }

    override fun onSubscribed(context: Context, card: SeedlingCard) {
        LogUtils2.logDebugLong(TAG, "onSubscribed: $card")
    }

    override fun onUnSubscribed(context: Context, card: SeedlingCard) {
        LogUtils2.logDebugLong(TAG, "onUnSubscribed: $card")
        // Clearing the reference leaves SmartControlManager with no card after unsubscription.
        SmartControlManager.getInstance().seedlingCard = null
    }

    override fun onUpdateData(context: Context, card: SeedlingCard, data: Bundle) {
        LogUtils2.logDebugLong(TAG, "onUpdateData: $card, $data")
        // The conversion runs inside the main-thread coroutine, after this callback has returned.
        scope.launch {
            SeedlingTool.updateAllCardData(card, data.toJson())
        }
    }

    /**
     * Nested Bundles are converted recursively. Values that are not a String, Int, Boolean or
     * Bundle, such as a Long, are stored as their toString text, and a null value becomes the text
     * "null".
     */
    fun Bundle.toJson(): JSONObject {
        val json = JSONObject()
        for (key in keySet()) {
            when (val value = get(key)) {
                is String -> json.put(key, value)
                is Int -> json.put(key, value)
                is Boolean -> json.put(key, value)
                is Bundle -> json.put(key, value.toJson())
                else -> json.put(key, value.toString()) // 其他类型转为字符串
            }
        }
        return json
    }
}
