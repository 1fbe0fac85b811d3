/*
 * Receives lists of car statuses from a flow. For each status whose car is in carIds, it caches
 * the status in the processor, notifies listeners, drops that car's executing instructions and
 * their jobs, and dispatches an export status for targetCarId. The result code, error message and
 * pending-reset flag are Ref holders shared with the caller, so writes made here are visible
 * outside the collector. After a non-empty batch it clears the exposure exception flag and uploads
 * the update time.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

// 状态收集器
internal class CarStatusCollector(
    private val processor: CarStatusProcessor,
    private val targetCarId: String,
    private val startTime: Long,
    private val carIds: List<String>,
    private val resultCode: Ref.IntRef,
    private val errorMessage: Ref.ObjectRef<String?>,
    private val pendingReset: Ref.BooleanRef
) : FlowCollector<List<CarStatus>> {
    override suspend fun emit(value: List<CarStatus>) {
        // Statuses for cars outside carIds are dropped; if none remain, the whole emission is
        // ignored and no shared Ref is written.
        val carStatusList = value.filter { it.carId in carIds }

        if (carStatusList.isEmpty()) {
            LogUtils2.logDebugLong("CarStatusProcessor", "Car status is not match,just ignore it!")
            return
        }

        carStatusList.forEach { carStatus ->
            LogUtils2.logDebugLong("CarStatusProcessor", "carStatus.currentStatus.code: ${carStatus.currentStatus?.code}")
            // Reset for every status, so a 5200 set for an earlier car without stored info does
            // not carry over to this one.
            resultCode.element = 0
            val carId = carStatus.carId
            processor.carStatusMap[carId] = carStatus
            CarStatusProcessor.notifyStatusChanged(carStatus)

            val updatedCarId = carStatus.carId
            val controlStatusProcessor = processor.controlStatusProcessor
            // 移除该车辆所有执行中的指令，并取消对应的任务
            controlStatusProcessor.executingInstructions.remove(updatedCarId)?.let { instructions ->
                instructions.keys.forEach { instructionId ->
                    val instructionJobs = controlStatusProcessor.pendingJobs
                    // The job is cancelled before its entry is removed, so the map never loses a
                    // reference to a job that is still active.
                    instructionJobs[instructionId]?.cancel(null)
                    instructionJobs.remove(instructionId)
                }
                LogUtils2.logDebugLong(
                    "ControlStatusProcessor",
                    "removeAllExecutingInstructions for carId: $updatedCarId"
                )
            }
            val carInfo = processor.carInfoProcessor.getCarInfoById(carId, null)
            // A missing car info still dispatches, but with code 5200 and a null car info passed
            // to buildExportStatus.
            if (carInfo == null) {
                resultCode.element = 5200
            }
            processor.dispatchCarStatus(
                targetCarId,
                resultCode.element,
                controlStatusProcessor.buildExportStatus(carInfo, carStatus),
                null,
                errorMessage.element
            )
            pendingReset.element = false
        }
        StatisticsUtils.CardExposureStatistics.exceptionState = false
        // The upload uses the first matching status's timestamp and the company of targetCarId;
        // either value may be null.
        val stamp = carStatusList.firstOrNull()?.timestamp
        val carInfo = processor.carInfoProcessor.getCarInfoById(targetCarId, null)
        val companyId = carInfo?.companyId
        StatisticsUtils.UpdateStatistics.uploadUpdateTime(startTime, stamp, companyId)
    }

}
