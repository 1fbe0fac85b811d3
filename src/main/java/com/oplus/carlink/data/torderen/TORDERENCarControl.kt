/*
 * Carries out car control by returning a task id right away and doing the work in a background
 * coroutine. The coroutine loads the car's skill configs and gets the car's session. It then picks
 * remote control over the network or RKE control over the key's Bluetooth link. The result,
 * success or a mapped error code, goes only to the listener from setMessageListener, so that must
 * be set before sendInstruction or the message is dropped.
 */
package com.oplus.carlink.data.torderen

import android.content.Context
import app.cache.JsonCacheManager
import app.carinfo.ControlService
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.entity.control.TORDERENSkillConfig
import com.oplus.carlink.domain.exception.ApiException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.networklib.NetworkMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

class TORDERENCarControl(
    private val context: Context,
    private val companyId: String,
) : ControlService {

    /**
     * Built on first use, so nothing is created until the first instruction runs.
     */
    private val skillSortRepository by lazy { TORDERENSkillConfigRepositoryImpl(context) }

    /**
     * Replaced by each setMessageListener call; while null, every result message is dropped.
     */
    private var messageListener: ((ControlMessage) -> Unit)? = null


    /**
     * Returns null without reading configs or calling onInstruction.
     */
    override suspend fun startControl(
        configs: ArrayList<*>,
        onInstruction: (List<CarStatus>) -> Unit
    ): Any? {
        return null
    }

    override fun setMessageListener(
        listener: (ControlMessage) -> Unit
    ) {
        messageListener = listener
    }

    /**
     * Coroutines launched here outlive sendInstruction, so results arrive after the returned
     * ControlTask.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    override suspend fun sendInstruction(
        instruction: ControlInstruction,
        resultChannel: Channel<ControlTask>?
    ): ControlTask {
        LogUtils2.logDebugLong("TORDERENCarControl", "instruction: $instruction")
        val carId = instruction.carId
        // Byte form of the car id, used only to check the key's Bluetooth connection.
        val keyId = carId.hexToBytes()
        val skill = instruction.instruction
        val skillStatus = instruction.instructionValue
        val timeMillis = System.currentTimeMillis()
        // For example, skill "lock", status "1" and time 123 give "torderen_lock_1_123".
        val taskId = "torderen_${skill}_$skillStatus" + "_$timeMillis"
        // Work runs off the caller's coroutine; failures are caught below and never reach the
        // caller.
        scope.launch {
            //根据车辆id获取技能列表的控制方式和rke方式
            val skills = skillSortRepository.getSkillConfigs(carId)
            // 获取或创建车辆VehicleSession
            val session = TORDERENControlSessionManager.getOrCreateSession(carId)
            //判断RKE连接
            session.initRkeConnection(skills)
            //判断当前操作是否支持rke
            val config = skills.find { it.instruction == skill }
            // True only when the matching skill has a non-empty rkeFunctionId; a missing skill or
            // a null or empty id gives false.
            var isRKEControl = config?.rkeFunctionId?.length?.let { it > 0 } == true
            if (isRKEControl) {
                //判断该钥匙的蓝牙是否已连接
                isRKEControl = keyId.isTORDERENBluetoothConnected()
            }
            runCatching {
                // Example: the id is present, the key is not connected and the car is not
                // RKE-only, so remote runs. If the car is RKE-only, RKE is still tried when the id
                // is present, even without a Bluetooth connection.
                if (!(isRKEControl || isOnlySupportRke(carId))) {
                    if (!NetworkMonitor.isNetworkAvailable(context)) {
                        // Code 1000 falls into the else branch of the error mapping, so it is
                        // reported unchanged.
                        throw ApiException(1000, "", "")
                    }
                    //车辆远程控制
                    session.executeRemoteVehicleControl(companyId, skills, instruction)
                } else if (config?.rkeFunctionId?.length?.let { it > 0 } == true) {
                    //RKE控制
                    isRKEControl = true
                    runRkeVehicleControl(instruction, session)
                } else {
                    throw ApiException(5000, "", "")
                }
                // Type 1 with result code 0 marks success; the last field tells which channel was
                // used.
                ControlMessage(
                    1,
                    "车控成功",
                    JsonCacheManager.toJson(
                        ControlMessage.ControlData(
                            taskId,
                            0,
                            "车控成功",
                            if (isRKEControl) "rke" else "remote"
                        )
                    )
                )
            }.onSuccess {
                messageListener?.invoke(it)
            }.onFailure {
                LogUtils2.logErrorWithThrowable("TORDERENCarControl", "onControl onFailure", it)
                messageListener?.invoke(
                    ControlMessage(
                        2,
                        "",
                        JsonCacheManager.toJson(
                            ControlMessage.ControlData(
                                taskId,
                                when (it) {
                                    is ApiException -> when (it.code) {
                                        // Code 2028 is reported as the same 5000 used for
                                        // non-ApiException failures.
                                        2028 -> 5000
                                        22207 -> VehicleSession.parseErrorCode(companyId, it.additionalInfo)
                                        // The message is read as hex minus 24576, so "6005" gives
                                        // 24581 - 24576 = 5. Text that does not parse passes ""
                                        // instead.
                                        22210 -> VehicleSession.parseErrorCode(
                                            companyId,
                                            runCatching {
                                                (it.errorMessage.toInt(16) - 24576).toString()
                                            }.getOrNull() ?: ""
                                        )

                                        else -> it.code
                                    }

                                    else -> 5000
                                },
                                "",
                                if (isRKEControl) "rke" else "remote"
                            )
                        )
                    )
                )
            }
        }
        // This id matches the one carried in the later listener message.
        return ControlTask(taskId, 15000L)
    }

    /**
     * Does nothing; the listener given here is never stored or called.
     */
    override suspend fun listenToCar(carId: String, listener: (ControlMessage) -> Unit) {

    }

    /**
     * Does nothing; the state is ignored.
     */
    override fun setControlState(state: Int) {
    }

}
