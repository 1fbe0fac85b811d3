/*
 * Runs a card that suggests switching the car's air conditioning on when the cabin or outside
 * temperature is out of range, and withdraws the suggestion when it no longer applies. The card
 * host calls the onCard methods, while car status, current-car, logout and car distance events
 * arrive through listeners registered in the constructor and removed in onCardUnsubscribe.
 * updateData is the shared path for both: it reads the default car's AC-TEMP instruction, picks a
 * description from the temperatures, stores the result in SmartControlManager and pushes it to the
 * card, or asks SmartControlManager to dismiss the suggestion. Taps on the card become open or
 * close control commands for the current car.
 */
package com.heytap.opluscarlink.carcontrol.inteligient

import app.CarStatusUtils
import app.carinfo.CarCallback
import android.content.Context
import android.net.wifi.OplusWifiManager
import android.os.Bundle
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud.SmartControlManager
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.app.ShortcutCarDistanceListener
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.channel.CommandCode
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.InstructionType
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.entity.export.ExportInstruction
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.utils.CarActivityUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.brivirel.litecard.CardWidget
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class IntelligentControlWidget : CardWidget, CarCallback, AccountManager.LogoutCallback,
    CarActivityUtils.CarListener, ShortcutCarDistanceListener {

    /**
     * Set once an AC-TEMP status of 1 has been seen, and cleared in onCardCreate. Later statuses
     * other than 1 or 3 then read as "closed" rather than as the prompt to open the air
     * conditioning.
     */
    private val excuteAcTemp = AtomicBoolean(false)
    private val shortIdList: CopyOnWriteArrayList<String> = CopyOnWriteArrayList<String>()
    /**
     * Registers this widget with four sources of events. Each registration is undone in
     * onCardUnsubscribe, so a widget that is never unsubscribed stays registered.
     */
    constructor(context: Context) : super(context) {
        CarStateManager.getInstance().addObserver(this)
        CarActivityUtils.registerCarListener(this)
        AccountManager.getInstance().addLogoutCallback(this)
        OplusWifiManager(context).registerCarDistanceDetectionListener(TYPE_CAR_ALL_IN_TIME, this)
    }

    /**
     * Maps the AC-TEMP instruction status to card text. Statuses 1 and 3 both mean open, and any
     * other status means closed or not yet opened. temperatureType true selects the "lower the
     * temperature" prompt and false the "raise" prompt. Status 1 also sets excuteAcTemp and may
     * start the dismissal timer.
     */
    private fun getDescriptionByTemperature(
        context: Context,
        availableInstruction: ExportInstruction,
        temperatureType: Boolean
    ): String {
        var result = ""
        if (temperatureType) {
            result = when (availableInstruction.status) {
                1 -> {
                    excuteAcTemp.set(true)
                    CoroutineScope(Dispatchers.IO).launch {
                        val smartControlManager = SmartControlManager.getInstance()
                        // No timer is started when the control came from a suggestion. Otherwise the
                        // suggestion is dismissed 5 seconds after the on status is seen. Each
                        // status-1 update launches its own timer.
                        if (!smartControlManager.isBreenoSuggest.get()) {
                            LogUtils2.logDebugLong(TAG, "open actemp not from breeno suggestion, dismiss suggestion after 5 second")
                            delay(5000L)
                            LogUtils2.logErrorWithTag(TAG, " dismiss suggestion ")
                            smartControlManager.dismissBreenoSuggestion(1)
                        }
                    }
                    context.getString(R.string.actemp_opened)
                }
                // Status 3 gives the same text as 1 but leaves excuteAcTemp alone and starts no
                // timer.
                3 -> context.getString(R.string.actemp_opened)
                else -> {
                    // Example: status 1 arrives, then status 0. The second call finds excuteAcTemp
                    // true and shows the closed text instead of the prompt.
                    if (excuteAcTemp.get()) {
                        context.getString(R.string.actemp_closed)
                    } else {
                        context.getString(R.string.open_actemp_to_lower_temp)
                    }
                }
            }
        } else {
            // Mirrors the branch above, with the "raise the temperature" prompt as the only
            // difference in wording.
            result = when(availableInstruction.status) {
                1 -> {
                    excuteAcTemp.set(true)
                    CoroutineScope(Dispatchers.IO).launch {
                        val smartControlManager = SmartControlManager.getInstance()
                        if (!smartControlManager.isBreenoSuggest.get()) {
                            LogUtils2.logDebugLong(TAG, "open actemp not from breeno suggestion, dismiss suggestion after 5 second")
                            delay(5000L)
                            smartControlManager.dismissBreenoSuggestion(1)
                        }
                    }
                    context.getString(R.string.actemp_opened)
                }
                3 -> context.getString(R.string.actemp_opened)
                else -> {
                    if (excuteAcTemp.get()) {
                        context.getString(R.string.actemp_closed)
                    } else {
                        context.getString(R.string.open_actemp_to_higher_temp)
                    }
                }
            }
        }
        return result
    }

    /**
     * The value -999 marks a temperature as unknown. It returns the card data as JSON text, or ""
     * when nothing should be shown. The "" paths after the precondition check also dismiss the
     * suggestion with code -1.
     */
    private fun updateData(outsideTemper: Int = -999, insideTemper: Int = -999): String {
        var outsideTemperature = outsideTemper
        var insideTemperature = insideTemper
        LogUtils2.logDebugLong(TAG, "updateData outsideTemperature: $outsideTemperature, insideTemperature: $insideTemperature ")
        val carInfo = CarStateManager.getInstance().getDefaultCarInfo() ?: return ""
        val carStatus = CarStateManager.getInstance().getCarStatus(carInfo.carId)
        // Only the first instruction named AC-TEMP is used.
        val availableInstruction = carStatus?.availableInstructions?.firstOrNull {
            it.instruction == "AC-TEMP"
        }
        val acTemperatureSetting = carStatus?.acTemperatureSetting
        val smartControlManager = SmartControlManager.getInstance()
        if (availableInstruction == null || acTemperatureSetting == null || acTemperatureSetting.isEmpty()) {
            LogUtils2.logErrorWithTag(TAG, "SmartControl precondition is not match!")
            smartControlManager.dismissBreenoSuggestion(-1)
            return ""
        }
        //白空调，黑关闭
        val white = (availableInstruction.status == 1 || availableInstruction.status == 3) == AppUtils.isDarkMode(
            CarStatusUtils.applicationContext)
        val icon = if (white) {
            availableInstruction.iconUrls?.whiteOpenIconUrl
        } else {
            availableInstruction.iconUrls?.blackCloseIconUrl
        }
        // A car-reported inside temperature takes priority over the argument. A null report keeps
        // the argument, but a value that fails to parse becomes -999 and discards it.
        val insideTemperatureResult = kotlin.runCatching {
            carStatus?.insideTemperature?.toInt()
        }.getOrDefault(-999)
        insideTemperature = insideTemperatureResult ?: insideTemperature
        // A missing outside temperature falls back to the one kept from the last stored card data.
        if (outsideTemperature == -999) {
            outsideTemperature =
                SmartControlManager.getInstance().intelligentCarData?.outsideTemperature ?: -999
        }
        LogUtils2.logDebugLong(TAG,
            "insideTemper: $insideTemperature, outsideTemper:$outsideTemperature")
        if (insideTemperature == -999 && outsideTemperature == -999) {
            LogUtils2.logErrorWithTag(TAG, "Temperature is invalid, return!")
            return ""
        }
        var temperatureType = false
        // The inside temperature decides whenever it is known, and the outside one is used only
        // otherwise. Example: inside 35 is at least 33, so the "lower" prompt is used and
        // temperatureType stays false. Inside 20 lies strictly between 16 and 33, so the
        // description is "" and the suggestion is dismissed. With inside unknown and outside 5, 5
        // is at most 10, so the "raise" prompt is used with temperatureType true.
        var description = if (insideTemperature != -999) {
            when {
                insideTemperature >= INSIDE_HIGH_TEMPERATURE -> {
                    temperatureType = false
                    getDescriptionByTemperature(context, availableInstruction, true)
                }
                insideTemperature > INSIDE_LOW_TEMPERATURE -> {
                    ""
                }
                else -> {
                    temperatureType = true
                    getDescriptionByTemperature(context, availableInstruction, false)
                }
            }
        } else {
            when {
                outsideTemperature >= OUT_SIDE_HIGH_TEMPERATURE -> {
                    temperatureType = false
                    getDescriptionByTemperature(context, availableInstruction, true)
                }
                outsideTemperature > OUT_SIDE_LOW_TEMPERATURE -> {
                    ""
                }
                else -> {
                    temperatureType = true
                    getDescriptionByTemperature(context, availableInstruction, false)
                }
            }
        }
        if (description.isEmpty()) {
            smartControlManager.dismissBreenoSuggestion(-1)
            return ""
        } else {
            // Stored as acTempType. 1 marks the too-cold case and 0 the too-hot case, the reverse
            // of the codes used in onCardCreate's statistics.
            val addTemperature = if (temperatureType) 1 else 0
            val data = IntelligentCarData(false, "",
                "",
                "",
                description,
                carInfo.name,
                outsideTemperature,
                insideTemperature,
                availableInstruction.status,
                availableInstruction.instruction,
                icon,
                acTempType = addTemperature)
            // Stored before the card is updated, so the next call with no outside temperature can
            // reuse this one.
            smartControlManager.intelligentCarData = data
            LogUtils2.logDebugLong(TAG, "initData: ${data.toJson()}")
            updateCard(data.toJson(), true)
            return data.toJson().toString()
        }
    }

    /**
     * Turns a tap on the card into a control command for the current car. The event JSON must hold
     * params.status, params.instruction and params.acTempType, or the getters throw. A missing
     * "event" string gives an empty Bundle.
     */
    override fun onCardEvent(bundle: Bundle): Bundle {
        LogUtils2.logDebugLong(TAG, "onCardEvent: $bundle")
        val intelligentCarData = currentData
        // An empty Bundle is returned when no car in the list is marked current.
        val carInfo = CarStateManager.getInstance().getCarInfoList().firstOrNull {
            it.isCurrentCar
        } ?: return Bundle()
        val carId = carInfo.carId
        val event = bundle.getString("event") ?: return Bundle()
        val eventJson = JSONObject(event)
        val status = eventJson.getJSONObject("params").getInt("status")
        val instructionName = eventJson.getJSONObject("params").getString("instruction")
        val acControlMode = eventJson.getJSONObject("params").getString("acTempType").toInt()
        // Toggles the state: a reported status of 1 (open) sends CLOSE, and anything else sends
        // OPEN.
        val value = if (status == 1) "CLOSE" else "OPEN"
        val codeList = listOf(CommandCode(instructionName, value))
        val command = ControlCommand(carId, codeList)
        // Tagged with the suggestion source, so SmartControlManager can tell this control apart
        // from one started elsewhere.
        CarStateManager.getInstance().executeControl(command,
            CommandSource.SOURCE_BREENO_SUGGEST)
        return Bundle()
    }

    override fun onCardSubscribe(bundle: Bundle): Bundle {
        LogUtils2.logDebugLong(TAG, "onCardSubscribe: $bundle")
        // A missing shortId is passed on as "".
        val shortId = bundle.getString("shortId") ?: ""
        SmartControlManager.getInstance().setShowBreenoSuggestion(shortId, false)
        return Bundle()
    }

    override fun onCardUnsubscribe(bundle: Bundle): Bundle {
        LogUtils2.logDebugLong(TAG, "onCardUnsubscribe $bundle")
        val shortId = bundle.getString("shortId") ?: ""
        // Besides showing the suggestion again, this ends every registration made in the
        // constructor.
        SmartControlManager.getInstance().setShowBreenoSuggestion(shortId, true)
        CarStateManager.getInstance().removeObserver(this)
        CarActivityUtils.unregisterCarListener(this)
        AccountManager.getInstance().removeLogoutCallback(this)
        OplusWifiManager(context).unregisterCarDistanceDetectionListener(this);
        return Bundle()
    }

    /**
     * Always reports code 0 and "success". The data field carries updateData's JSON, or "" when
     * the card has nothing to show.
     */
    override fun onCardUpdate(bundle: Bundle): Bundle {
        LogUtils2.logWarning(TAG, "host onUpdateCard $bundle")
        val stringBuilder = updateData()
        val data = Bundle()
        data.putInt("code", 0)
        data.putString("message", "success")
        data.putString("data", stringBuilder)
        return data
    }

    override fun onCarInfoChange(process: Int, carInfoResult: CarInfoResult?, msg: String) {
        LogUtils2.logDebugLong(TAG, "onCarInfoChange: ")
    }

    /**
     * Every status change recomputes and pushes the card, which may also dismiss it or start
     * another dismissal timer.
     */
    override fun onCarStatusChange(carId: String, process: Int, statusResult: CarStatusResult?, msg: String) {
        LogUtils2.logDebugLong("IntelligentControlWidget", "onCarStatusChange")
        updateData()
    }

    override fun onControlResult(carId: String, process: Int, controlResult: ControlResult?, msg: String) {
        LogUtils2.logDebugLong(TAG, "onControlResult: ")
    }

    override fun onCurrentCarChange(lastCarId: String, currentCarId: String) {
        LogUtils2.logDebugLong(TAG, "onCurrentCarChange, lastCarId: $lastCarId, currentCarId: $currentCarId")
        // The suggestion belongs to the car that was current, so it is dismissed with code 3.
        SmartControlManager.getInstance().dismissBreenoSuggestion(3)
    }

    override fun onLogout() {
        LogUtils2.logDebugLong(TAG, "onLogout")
        SmartControlManager.getInstance().dismissBreenoSuggestion(2)
    }

    companion object {
        /**
         * Inside thresholds are wider than outside ones. Readings at or above the high value, or
         * at or below the low value, trigger a suggestion.
         */
        const val INSIDE_HIGH_TEMPERATURE = 33
        const val OUT_SIDE_HIGH_TEMPERATURE = 28
        const val INSIDE_LOW_TEMPERATURE = 16
        const val OUT_SIDE_LOW_TEMPERATURE = 10
        private const val TAG = "IntelligentControlWidget"
        /**
         * Passed as the detection type when the car distance listener is registered.
         */
        const val TYPE_CAR_ALL_IN_TIME = 5
    }

    override fun notifyStartRequestVerify(verifyRequest: VerifyRequest): Boolean {
        return false
    }

    override fun notifyStartControlInCarApp(control: ControlRequest): Boolean {
        return false
    }

    override fun notifyUnbindResult(carId: String, process: Int) {}

    override fun notifyUserAgreementResult(result: Boolean) {}

    /**
     * Only state 4 dismisses the suggestion, with code 4. Other states are only logged.
     */
    override fun showCarDistanceDetectionState(state: Int, address: String) {
        LogUtils2.logDebugLong(TAG, "showCarDistanceDetectionState: state: $state, address: $address")
        if (state == 4) {
            SmartControlManager.getInstance().dismissBreenoSuggestion(4)
        }
    }

    /**
     * Reads the temperatures from the extra JSON under contextParam, where both are strings that
     * must parse as Int. It builds the card data, then uploads a statistics event. Any failure is
     * logged and skipped, so the base card result is still returned.
     */
    override fun onCardCreate(bundle: Bundle): Bundle {
        LogUtils2.logWarning(TAG, "host onCreateCard $bundle")
        val extra = bundle.getString("extra") // 获取intent的extra数据
        try {
            // Resets excuteAcTemp before building data, so a new card starts with the "open AC"
            // prompt and not with "closed".
            excuteAcTemp.set(false)
            val intentJson = JSONObject(extra)
            val contextParam = intentJson.getString("contextParam")
            val contextJson = JSONObject(contextParam)
            val outSideTemperature = contextJson.getString("outsideTemperature").toInt()
            val insideTemperature = contextJson.getString("insideTemperature").toInt()
            updateData(outSideTemperature, insideTemperature)
            var acControlMode = -1
            val carInfo = CarStateManager.getInstance().getDefaultCarInfo()
            if (carInfo != null) {
                val carStatus = CarStateManager.getInstance().getCarStatus(carInfo.carId)
                // Uses getOrNull here, so a value that fails to parse falls back to the extra's
                // inside temperature rather than to -999.
                val insideTemperatureResult =
                    kotlin.runCatching { carStatus?.insideTemperature?.toInt() }.getOrNull()
                val insideTemper = insideTemperatureResult ?: insideTemperature
                // 0: too hot, 1: too cold, -1: neither
                acControlMode =
                    if (insideTemper >= INSIDE_HIGH_TEMPERATURE) 0 else if (insideTemper <= INSIDE_LOW_TEMPERATURE) 1 else -1
                val carId = carInfo.carId
                val companyId = carInfo.companyId
                val action = InstructionType.AC_TEMP.instructionName
                val params = HashMap<String, String>().apply {
                    this["company_id"] = companyId ?: ""
                    this["car_id"] = carId ?: ""
                    this["action"] = action
                    this["value"] = acControlMode.toString()
                }
                StatisticsUtils.upload("3039613","303961301",params)
            }
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "exception: ${e.message}")
        }
        val initDataResult = super.onCardCreate(bundle)
        // Returns the data held after updateData ran. When updateData returned early, currentData
        // is whatever the card held before.
        initDataResult.putString("data", currentData.toString())
        return initDataResult
    }

    override fun onCardDestroy() {
        LogUtils2.logDebugLong(TAG, "onCardDestroy data")
    }
}
