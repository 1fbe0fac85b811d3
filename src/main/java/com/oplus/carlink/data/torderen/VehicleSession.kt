/*
 * Holds the control state of one car and turns digital-key results into CarStatus and
 * ControlInstruction updates. Remote commands and status queries pass their RemoteControlFunction
 * lists to refreshRemoteStatus. It replaces the cached list, stores it as JSON, derives
 * instruction states and then fills the CarStatus. Instruction states live in a map keyed by
 * instruction name and guarded by its own lock, and the function list is guarded by locking the
 * list itself. MutableStateFlow flags mark in-flight remote, RKE and Bluetooth work;
 * ensureBluetoothControl uses one so only the caller that flips it registers.
 */
package com.oplus.carlink.data.torderen

import app.CarStatusUtils.applicationContext
import com.alibaba.fastjson.JSON
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.TORDERENSkillConfig
import com.oplus.carlink.domain.exception.ApiException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.MutableStateFlow
import org.torderen.android.digitalkey.RemoteControlFunction
import java.util.concurrent.TimeUnit

/**
 * carId is a hex string that goes through hexToBytes before every digital-key call.
 */
class VehicleSession(val carId: String) {
    // 车辆挂载的技能
    lateinit var skillConfigs: List<TORDERENSkillConfig>

    // 车辆当前状态
    private val controlInstructions = HashMap<String, ControlInstruction>()

    val initialized = MutableStateFlow(false)

    // 当前状态
    val remoteControlFunctions = ArrayList<RemoteControlFunction>()
    /**
     * Counts successful remote commands since the last status query, which resets it to 0.
     */
    val remoteControlFrequency = MutableStateFlow(0)
    val remoteControlInProgress = MutableStateFlow(false)
    val controlInProgress = MutableStateFlow(false)

    /**
     * ensureBluetoothControl flips this from false to true, so only the first caller registers for
     * vehicle status.
     */
    val bluetoothControlInProgress = MutableStateFlow(false)
    /**
     * Holds waiters for RKE replies, keyed by function id; runRkeVehicleControl locks this map
     * itself on every access.
     */
    val pendingRkeRequests =
        HashMap<Int, CancellableContinuation<Int>>()

    fun getControlInstructions(): List<ControlInstruction> {
        synchronized(controlInstructions) {
            LogUtils2.logDebugLong(
                "TORDERENControlInstructionManager",
                "getControlInstructions $controlInstructions"
            )
            // Returns a snapshot copy, so callers can iterate without holding the lock.
            return controlInstructions.values.toList()
        }
    }

    fun updateControlInstruction(controlInstruction: ControlInstruction) {
        synchronized(controlInstructions) {
            LogUtils2.logDebugLong(
                "TORDERENControlInstructionManager",
                "updateControlInstruction: ${controlInstruction.instruction} $controlInstruction"
            )
            // The map is keyed by instruction name, so a later update for the same instruction
            // replaces the earlier one.
            controlInstructions[controlInstruction.instruction] = controlInstruction
        }
    }

    suspend fun executeRemoteVehicleControl(
        companyId: String, skillConfigs: List<TORDERENSkillConfig>,
        controlInstruction: ControlInstruction
    ) {
        controlInProgress.value = true
        try {
            val skill = skillConfigs.firstOrNull {
                controlInstruction.instruction == it.instruction
            } ?: throw NullPointerException("instruction ${controlInstruction.instruction} remoteFunctionName is null")
            val instructionConfig = skill.remoteControlConfig
            // OPEN sends the skill's open action and any other value sends the close action.
            // Without a remote config, the strings "true" or "false" are sent.
            val action = when (controlInstruction.instructionValue) {
                "OPEN" -> {
                    instructionConfig?.open?.action ?: "true"
                }

                else -> {
                    instructionConfig?.close?.action ?: "false"
                }
            }
            val remoteFunctionName = skill.remoteFunctionName
            val result = TORDERENDigitalKeyManager.remoteVehicleControl(
                controlInstruction.carId.hexToBytes(),
                remoteFunctionName!!,
                2,
                action,
                arrayOf("true", "false")
            ).orEmpty()
            // Success needs an entry with the same function name reporting "available"; an empty
            // result always takes the error branch.
            if (result.isNotEmpty() && result.any { it.funcName == remoteFunctionName && it.serviceStatus == "available" }) {
                // The compare-and-set loop makes the increment atomic against concurrent writers:
                // 3 becomes 4 even when another update races.
                while (true) {
                    val current = remoteControlFrequency.value
                    val next = current + 1
                    if (remoteControlFrequency.compareAndSet(
                            current,
                            next
                        )
                    ) break
                }
                // Inside the builder, the cached functions and instruction states are refreshed
                // from result before being read back into the status.
                TORDERENControlSessionManager.notifySkillStatusChanges(this) {
                    CarStatus(controlInstruction.carId)
                        .apply {
                            isActive = true
                            refreshRemoteStatus(this, result)
                            availableControlInstructions = getControlInstructions()
                            LogUtils2.logDebugLong(
                                "TORDERENControlInstructionManager",
                                "notify remote control CarStatusChanges"
                            )
                        }
                }
            } else {
                // The error code comes from that function's serviceStatus through parseErrorCode,
                // or is 5000 when the function is missing from the result.
                val errorCode = result.firstOrNull {
                    it.funcName == remoteFunctionName
                }?.let {
                    parseErrorCode(companyId, it.serviceStatus)
                } ?: 5000
                LogUtils2.logErrorWithTag("TORDERENControlInstructionManager", "remoteVehicleControl errorCode $errorCode")
                throw ApiException(
                    errorCode, "", ""
                )
            }
        } finally {
            controlInProgress.value = false
        }
    }

    suspend fun queryRemoteVehicleStatus(
        carStatus: CarStatus
    ) {
        LogUtils2.logDebugLong(
            "TORDERENControlInstructionManager",
            "remoteVehicleControlFrequency: ${remoteControlFrequency.value}"
        )
        // A null result is treated as an empty list; the counter is reset only after the refresh
        // returns without throwing.
        val list = TORDERENDigitalKeyManager.queryRemoteVehicleStatus(carId.hexToBytes()).orEmpty()
        refreshRemoteStatus(carStatus, list)
        remoteControlFrequency.value = 0
    }

    /**
     * Returns the Bluetooth link state as soon as one skill has a non-blank rkeFunctionId; with no
     * such skill the result is false.
     */
    suspend fun checkRkeSupport(): Boolean {
        this.skillConfigs.forEach {
            if (it.rkeFunctionId.isNotBlank()) {
                return carId.hexToBytes().isTORDERENBluetoothConnected()
            }
        }
        return false
    }

    suspend fun initRkeConnection(skills: List<TORDERENSkillConfig>) {
        if (skills.isNotEmpty()) {
            // Registers the session callback at most once per call, on the first skill with a
            // non-blank rkeFunctionId; an empty list does nothing.
            skills.forEach {
                if (it.rkeFunctionId.isNotBlank()) {
                    TORDERENDigitalKeyManager.registerVehicleStatusListener(
                        carId.hexToBytes(), TORDERENControlSessionManager.sessionCallback
                    )
                    return
                }
            }
        }
    }

    internal suspend fun useCacheUpdateCarStatus(carStatus: CarStatus) {
        val list = synchronized(remoteControlFunctions) {
            remoteControlFunctions.toMutableList()
        }
        // The copy is read outside the lock; with no cached functions, only the RKE-only flag is
        // set.
        if (list.isNotEmpty()) {
            updateCarStatusFromFunctions(carStatus, list)
        } else {
            carStatus.isOnlySupportRke = isOnlySupportRke(carId)
        }
    }

    private suspend fun updateCarStatusFromFunctions(
        carStatus: CarStatus, result: List<RemoteControlFunction>
    ) {
        // Only valueType 0 entries go into the map, keyed by function name with the status parsed
        // as Int.
        val statusMap = result.filter {
            it.valueType == 0
        }.fold(LinkedHashMap<String, Any>()) { acc, function ->
            acc[function.funcName] = function.status.toInt()
            acc
        }
        // The timestamp comes from the valueType 1 update-time entry, falling back to the current
        // time when that entry is absent or not a number.
        carStatus.timestamp = result.find {
            it.funcName == "DigitalKeyFramework.function_name_update_time" && it.valueType == 1
        }?.status?.toLongOrNull() ?: System.currentTimeMillis()
        carStatus.totalEnduranceMileage = getFloatValue(statusMap, "endurance")
        carStatus.batteryEnduranceMileage = getFloatValue(statusMap, "enduranceBat")
        carStatus.oilEnduranceMileage = getFloatValue(statusMap, "enduranceOil")
        carStatus.oilLeftPercent = (statusMap["fuelLevelRemain"]?.let { levelRemain ->
            statusMap["fuelLevelTotal"]?.let { levelTotal ->
                runCatching {
                    getFloatValue(
                        statusMap,
                        "fuelLevelRemain"
                    ) / getFloatValue(statusMap, "fuelLevelTotal")
                }.getOrNull()
            }
        } ?: 0.0f)
        // powerBattery is a percentage, so 80 becomes 0.8; a missing value gives 0.
        carStatus.batteryLeftPercent =
            getFloatValue(statusMap, "powerBattery") / 100
        // Charging codes 1 to 3 mean charging; 4, any other code or a missing value mean not
        // charging.
        carStatus.isCharging = when (statusMap["charging"] as? Int) {
            4 -> false
            3, 2, 1 -> true
            else -> false
        }
        val remainingChangingTime =
            statusMap.getOrDefault("remainingChangingTime", -1) as Int
        // Minutes are converted to seconds, so 30 gives 1800 and the default -1 gives -60.
        carStatus.remainChargingTime = TimeUnit.MINUTES.toSeconds(remainingChangingTime.toLong())
        val chargingEndTime = statusMap.getOrDefault("chargingEndTime", -1) as Int
        carStatus.finishChargingTime = TimeUnit.MINUTES.toSeconds(chargingEndTime.toLong())
        // Fraction of fuel left, clamped to 0..1: a remain of 20 out of a total of 50 gives 0.4. A
        // missing value or a total of 0 or less gives 0.
        carStatus.oilLeftPercent = (statusMap["fuelLevelTotal"] as? Int)?.let {
            it to (statusMap["fuelLevelRemain"] as? Int)
        }?.let { (levelTotal, levelRemain) ->
            if (levelRemain != null && levelTotal > 0) {
                (levelRemain * 1.0f / levelTotal).run {
                    if (this < 0) 0.0f else if (this > 1) 1.0f else this
                }
            } else 0.0f
        } ?: 0.0f
        // Online state comes from the valueType 2 "online" entry; if it is missing, the car counts
        // as connected.
        carStatus.isConnected = result.find {
            it.valueType == 2 && it.funcName == "online"
        }?.status?.toBoolean() ?: true
        carStatus.isBluetoothConnected = carStatus.carId.hexToBytes().isTORDERENBluetoothConnected()
        carStatus.isOnlySupportRke = isOnlySupportRke(carStatus.carId)
        // A missing temperature becomes the string "-999".
        carStatus.outsideTemperature = statusMap.getOrDefault("outerTemperature", -999).toString()
        carStatus.insideTemperature = statusMap.getOrDefault("innerTemperature", -999).toString()
        carStatus.acTemperatureDuration = (statusMap.getOrDefault("acTemperatureDuration", -1) as Int).toLong()
        carStatus.acTemperatureSetting = statusMap.getOrDefault("acTemperatureSetting", "").toString()
        LogUtils2.logDebugLong("TORDERENControlInstructionManager", "insideTemperature: ${carStatus.insideTemperature}, outsideTemperature: ${carStatus.outsideTemperature}  acTemperatureDuration${carStatus.acTemperatureDuration}  acTemperatureSetting  ${carStatus.acTemperatureSetting}")
        // Bluetooth control counts as supported when any skill has a non-blank rkeFunctionId.
        carStatus.isSupportBluetoothControl = skillConfigs.any { it.rkeFunctionId.isNotBlank() }
    }

    /**
     * Reads an Int entry as a Float; a missing or non-Int value gives 0.
     */
    private fun getFloatValue(map: LinkedHashMap<String, Any>, key: String): Float =
        map[key]?.let { (it as? Int)?.toFloat() } ?: run { 0.0f }

    // 以 carId 为键，将功能列表以 JSON 形式缓存
    fun saveRemoteControlFunctions(functions: ArrayList<RemoteControlFunction>) {
        // Each function is flattened to five fields before serialization, and any exception while
        // mapping or storing is swallowed by runCatching.
        runCatching {
            val list = functions.map {
                mapOf(
                    "funcName" to it.funcName,
                    "status" to it.status,
                    "valueType" to it.valueType,
                    "isControllable" to it.isControllable(),
                    "serviceStatus" to it.serviceStatus
                )
            }
            SpUtils.putString(
                applicationContext,
                "sp_name_remote_control_functions",
                carId,
                JSON.toJSONString(list)
            )
        }
    }

    private suspend fun refreshRemoteStatus(
        carStatus: CarStatus, remoteControlFunctions: List<RemoteControlFunction>
    ) {
        // The list is replaced and stored under its lock, so readers such as
        // useCacheUpdateCarStatus never copy a half-updated list.
        synchronized(this.remoteControlFunctions) {
            this.remoteControlFunctions.clear()
            this.remoteControlFunctions.addAll(remoteControlFunctions)
            saveRemoteControlFunctions(this.remoteControlFunctions)
        }
        remoteControlFunctions.map { remoteControlFunction ->
            remoteControlFunction.takeIf {
                // Only valueType 2 entries whose funcName matches some skill's remoteFunctionName
                // produce instruction states.
                it.valueType == 2
            }?.let {
                skillConfigs.find { config ->
                    config.remoteFunctionName == it.funcName
                }?.let { config ->
                    ControlInstruction(
                        carId, config.instruction,
                        if (if (config.remoteControlConfig == null) {
                                // The value is 1 when the status equals the skill's open action
                                // (ignoring case), or, without a remote config, when the status
                                // reads as true; otherwise it is 0.
                                remoteControlFunction.status.toBoolean()
                            } else {
                                config.remoteControlConfig.open.action.equals(
                                    remoteControlFunction.status,
                                    ignoreCase = true
                                )
                            }
                        ) 1 else 0
                    )
                }
            }
        }.filterNotNull().forEach {
            updateControlInstruction(it)
        }

        updateCarStatusFromFunctions(carStatus, remoteControlFunctions)
    }

    companion object {
        /**
         * Combines both as decimal numbers: companyId "12" with status "34" gives 120034. A status
         * above 9999 is capped at 9999, and any non-numeric input gives 5000.
         */
        fun parseErrorCode(companyId: String, serviceStatus: String): Int = runCatching {
            companyId.toInt() * 10000 + serviceStatus.toInt().coerceAtMost(9999)
        }.getOrElse { 5000 }

        suspend fun ensureBluetoothControl(session: VehicleSession) {
            if (session.bluetoothControlInProgress.compareAndSet(false, true)) {
                TORDERENDigitalKeyManager.registerVehicleStatus(session.carId.hexToBytes(), true)
            }
        }
    }
}
