/*
 * Keeps per-car maps of control jobs, timeout coroutines, binder coroutines and pending
 * instructions, and turns control outcomes into observer notifications through the car state
 * manager. Verification callbacks cancel the matching control job and report error code 6006. The
 * result and error dispatchers cancel the instruction's timeout job and send both a channel result
 * and a control result. They call requestKeepAlive with false when no instruction is pending. The
 * companion helpers do four things: mark an instruction as executing and request keep-alive,
 * register one timeout coroutine per instruction, restart the car's binder coroutine, and decide
 * whether a job's end time is later than those of the car's other jobs.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.CarStatusUtils
import app.carinfo.ControlService
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.utils.OplusSystemUtils
import com.oplus.carlink.data.controlsdk.ControlSdkRepository
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.channel.ChannelControlResult
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.control.VerifyData
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.entity.export.ExecutingInstruction
import com.oplus.carlink.domain.utils.LogUtils2
import control.ControlJob
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ControlProcessor(
    internal val carInfoProcessor: CarInfoProcessor,
    mCarControlObserver: CarStateManager,
) : VerifyManager.VerifyListener {

    /**
     * Outer key is the car id and inner key is the instruction name, as cancelJob and
     * shouldLaunchJob look jobs up. Each value carries the coroutine, use case, task and creation
     * time.
     */
    internal val jobsByCarId = ConcurrentHashMap<String, ConcurrentHashMap<String, ControlJob>>()

    // key:taskId
    internal val pendingInstructions =
        ConcurrentHashMap<String, ControlInstruction>()
    /**
     * Outer key is the car id and inner key is the instruction name. handleControlTask writes this
     * map under a lock on it, and cancelTimeoutJob removes entries from it.
     */
    internal val timeoutJobs =
        ConcurrentHashMap<String, ConcurrentHashMap<String, Job>?>()
    /**
     * Holds one binder coroutine per car id. onBinderActive cancels the previous one before
     * storing its replacement.
     */
    internal val binderJobs = ConcurrentHashMap<String, Job?>()
    internal val lastInstructions = ConcurrentHashMap<String, ControlInstruction>()
    internal val sdkRepositories = ConcurrentHashMap<String, ControlSdkRepository>()

    /**
     * SupervisorJob keeps one failing child, such as a timeout or binder coroutine, from
     * cancelling its siblings. The scope is created on first access.
     */
    val coroutineScope by lazy {
        CoroutineScope(Dispatchers.Default + SupervisorJob())
    }

    private val carStateManager = mCarControlObserver

    /**
     * Scans every car's job map for the first job whose task id equals the verified task id. The
     * job is cancelled and removed, its pending instruction is dropped, and code 6006 is reported.
     * If no pending instruction matches, the error goes out with a fallback car id and a null
     * instruction.
     */
    override fun onVerifyData(verifyData: VerifyData) {
        jobsByCarId.values.forEach jobMaps@{ it ->
            val job = it.values.firstOrNull { it.task?.taskId == verifyData.taskId }
            // A car map with no matching job only skips to the next car.
            job ?: return@jobMaps
            LogUtils2.logInfo("ControlProcessor", "remove job : ${job.task?.taskId}")
            job.mainJob?.let { it.cancel(null) }
            it.values.remove(job)
            val instruction = pendingInstructions.remove(verifyData.taskId)
            dispatchControlErrorEvent(
                instruction?.carId ?: "", ErrorCodeManager.getInstance()
                    .getMessageByCode(6006),
                instruction?.instruction,
                6006,
                verifyData.taskId
            )
            // Leaves onVerifyData entirely, so at most one job is handled per callback.
            return
        }
    }

    override fun onVerifyRequest(request: VerifyRequest) {
        carStateManager.let {
            it.observers.forEach { it.notifyStartRequestVerify(request) }
        }
    }

    override fun onControlRequest(request: ControlRequest) {
        carStateManager.let { it ->
            it.observers.forEach { it.notifyStartControlInCarApp(request) }
        }
    }

    /**
     * Runs in GlobalScope so the caller does not wait. join lets cancellation finish before the
     * entry is removed and the state set to 0. When the car's map ends up empty, the binder job is
     * cancelled and the state becomes 1.
     */
    fun cancelAndJoinControlJob(carId: String, inst: String) {
        GlobalScope.launch {
            LogUtils2.logInfo("ControlProcessor", "cancel an join: $inst")
            val job = jobsByCarId[carId]?.get(inst)
            job?.mainJob?.let { it ->
                it.cancel(null)
                it.join()
            }
            jobsByCarId[carId]?.remove(inst)
            (job?.useCase as? ControlService)?.setControlState(0)

            // If the car has no map at all, the comparison is null == true, which is false, so the
            // binder job is left running.
            if (jobsByCarId[carId]?.isNullOrEmpty() == true) {
                LogUtils2.logDebugLong("ControlProcessor", "control job is empty, clear or cancel job")
                binderJobs[carId]?.cancel(null)

                (job?.useCase as? ControlService)?.setControlState(1)
            }
        }
    }

    /**
     * With an instruction name, only that timeout job is cancelled and removed. With null, every
     * timeout job of the car is cancelled and the car's map is cleared.
     */
    private fun cancelTimeoutJob(carId: String, inst: String?) {
        LogUtils2.logInfo("ControlProcessor", "Cancel task timeout job.")
        if (inst != null) {
            timeoutJobs[carId]?.remove(inst)?.cancel(null)
        } else {
            LogUtils2.logWarning("ControlProcessor", "Instruction is null, will cancel all the timeout job.")
            timeoutJobs[carId]?.entries?.forEach { it ->
                it.value.cancel(null)
            }
            timeoutJobs[carId]?.clear()
        }
    }

    /**
     * Cancels without joining and sets state 1 straight away. Unlike cancelAndJoinControlJob, it
     * never touches the binder job.
     */
    fun cancelJob(carId: String, inst: String) {
        val job = jobsByCarId[carId]?.get(inst)
        job?.mainJob?.cancel(null)
        (job?.useCase as? ControlService)?.setControlState(1)

        jobsByCarId[carId]?.remove(inst)
    }

    /**
     * The channel result carries the caller's message. The control result instead carries the
     * message looked up for the code, or an empty string when none is found.
     */
    internal fun dispatchControlErrorEvent(
        carId: String,
        msg: String?,
        inst: String?,
        code: Int,
        data: Any?
    ) {
        // Keep-alive is released only when no instruction is waiting, and this is checked before
        // anything is notified.
        if (pendingInstructions.isEmpty()) {
            OplusSystemUtils.requestKeepAlive(CarStatusUtils.applicationContext, false)
        }
        cancelTimeoutJob(carId, inst)

        LogUtils2.logDebugLong("ControlProcessor", "dispatchControlErrorEvent result code: $code, msg: $msg")
        carStateManager.let {
            it.notifyChannelControlResult(carId, code, null, data, msg ?: "")
            val newMsg = ErrorCodeManager.getInstance().getMessageByCode(code) ?: ""
            it.notifyControlResult(carId, code, ControlResult(inst, null, data), newMsg)
        }
    }

    /**
     * Notifies a channel result built from the code, target method and channel, then a control
     * result, then uploads statistics when the car is known.
     */
    fun dispatchControlResult(
        carId: String,
        code: Int,
        targetMethod: Int,
        instruction: ControlInstruction,
        transmitChannel: String?,
        msg: String?,
        companyId: String? = null,
        data: Any? = null
    ) {

        if (pendingInstructions.isEmpty()) {
            OplusSystemUtils.requestKeepAlive(CarStatusUtils.applicationContext, false)
        }
        cancelTimeoutJob(carId, instruction.instruction)
        carStateManager.let {

            it.notifyChannelControlResult(
                carId,
                code,
                ChannelControlResult(code, targetMethod, msg, transmitChannel ?: ""),
                null,
                ""
            )
            LogUtils2.logDebugLong("ControlProcessor", "Control result code: $code, msg: $msg")
            val isSuccess = code == 0
            // For example, code 0 passes the caller's msg through, while code 6006 replaces it
            // with the table message. A null in either case becomes an empty string.
            val newMsg = (if (isSuccess) msg else ErrorCodeManager.getInstance().getMessageByCode(code)) ?: ""
            it.notifyControlResult(carId, code, ControlResult(instruction.instruction, instruction.instructionValue, data), newMsg)
        }
        // The statistics upload is skipped if no car info is found for carId. Note that the
        // company field is read from the car info, not from the companyId parameter.
        carInfoProcessor.getCarInfoById(carId, null)?.let { _carInfo ->
            val controlType = ControlType.parse(_carInfo.controlType)
            var channel = controlType.type
            // For this type the channel becomes, for example, "x_c1" for type "x" and companyId
            // "c1". A null companyId yields "x_null" through Kotlin string concatenation.
            if (controlType == ControlType.TORDEREN) {
                channel = channel + "_" + companyId
            }
            val instName = instruction.instruction
            val operation = instruction.instructionValue
            val company = _carInfo.companyId ?: ""
            val map = HashMap<String, String>()
            map["key_command_name"] = instName
            map["key_transmission_channel"] = channel
            map["key_operation"] = operation
            map["key_result"] = code.toString()
            map["car_id"] = carId
            map["company_id"] = company
            StatisticsUtils.upload("3039607", "303960701", map)
        }


    }

    /**
     * Used for car-wide errors. It cancels no timeout job, sends an all-null ControlResult
     * straight to every observer, and the looked-up message may be null.
     */
    internal fun dispatchGlobalControlError(code: Int, carId: String, msg: String) {
        if (pendingInstructions.isEmpty()) {
            OplusSystemUtils.requestKeepAlive(CarStatusUtils.applicationContext, false)
        }
        LogUtils2.logDebugLong("ControlProcessor", "dispatchControlErrorEvent result code: $code, msg: $msg")
        carStateManager.let {
            it.notifyChannelControlResult(carId, code, null, null, msg)
            val newMsg = ErrorCodeManager.getInstance().getMessageByCode(code)
            it.observers.forEach { it.onControlResult(carId, code, ControlResult(null, null, null), newMsg) }
        }
    }

    companion object {
        /**
         * Records the instruction as executing, launches the status processor's start handling,
         * pushes the current export status if one exists, and then requests keep-alive.
         */
        fun handleControlStarted(
            const: ControlProcessor,
            carId: String,
            instruction: ControlInstruction
        ) {
            const.carStateManager.let { state ->
                val statusProcessor = state.controlStatusProcessor
                val executingInstructions =
                    statusProcessor.executingInstructions.let { it ->
                        var instructions = it[carId]
                        // The first instruction for a car creates that car's map of executing
                        // instructions and stores it.
                        if (instructions == null) {
                            instructions = ConcurrentHashMap()
                            it[carId] = instructions
                        }
                        instructions
                    }
                // For example, "CLOSE" gives status 3, and any other value, such as "OPEN", gives
                // 2.
                val status = when (instruction.instructionValue) {
                    "CLOSE" -> 3
                    else -> 2
                }
                val executingInstruction = ExecutingInstruction(
                    carId = instruction.carId,
                    instruction = instruction.instruction,
                    status = status
                )
                executingInstructions[instruction.instruction] = executingInstruction
                // pendingJobs is keyed by instruction name only, so the same instruction on two
                // cars shares one entry.
                statusProcessor.pendingJobs[instruction.instruction] = GlobalScope.launch {
                    statusProcessor.onControlStarted(
                        this,
                        carId,
                        instruction,
                        executingInstruction
                    )
                }
                val carStatusProcessor = state.carStatusProcessor
                val exportStatus = carStatusProcessor.getExportStatus(carId)
                if (exportStatus == null) {
                    LogUtils2.logErrorWithTag("CarStatusProcessor", "Status is null when handle control started.")
                } else {
                    LogUtils2.logDebugLong("CarStatusProcessor", "handleControlStarted:$carId")
                    carStatusProcessor.notifyStatusChanged(carId, 0, exportStatus, null, "")
                }
                OplusSystemUtils.requestKeepAlive(CarStatusUtils.applicationContext, true)
            }
        }

        /**
         * Replaces the instruction's timeout coroutine, stamps the task id and current time on the
         * executing instruction, and replies to every observer with code 0.
         */
        fun handleControlTask(
            const: ControlProcessor,
            carId: String,
            task: ControlTask,
            instruction: ControlInstruction
        ) {
            synchronized(const.timeoutJobs) {
                var hastMap = const.timeoutJobs[carId]
                val inst = instruction.instruction
                // Cancelling the old timeout first means a repeated task restarts the countdown
                // instead of running two countdowns at once.
                hastMap?.remove(inst)?.cancel(null)
                val job = const.coroutineScope.launch { startControlInstructionTimeoutJob(task, const, carId, inst) }
                // Re-reads the map after launching, and creates the car's inner map when this is
                // its first timeout job.
                hastMap = const.timeoutJobs[carId]
                if (hastMap == null) {
                    hastMap = ConcurrentHashMap()
                    hastMap[inst] = job
                    const.timeoutJobs[carId] = hastMap
                } else {
                    hastMap[inst] = job
                }
            }
            val carStateManager = const.carStateManager
            val map = carStateManager.controlStatusProcessor.executingInstructions[carId]
            if (map == null) {
                LogUtils2.logDebugLong(
                    "ControlStatusProcessor", "Can't find the map when receive control task."
                )
            } else {
                // This works because handleControlStarted keys executing instructions by
                // instruction name. An instruction that is not there is silently skipped.
                map[task.instruction]?.let {
                    it.taskId = task.taskId
                    it.timeMillis = System.currentTimeMillis()
                }
            }
            carStateManager.let { state ->
                state.observers.forEach { it.replyControlTask(carId, 0, task) }
            }
        }

        /**
         * The lock on binderJobs makes the cancel-and-replace a single step. Any exception thrown
         * while launching is logged and swallowed.
         */
        fun onBinderActive(const: ControlProcessor, carId: String, companyId: String, flavor: Long) {
            LogUtils2.logInfo("ControlProcessor", "on start binder active")
            try {
                synchronized(const.binderJobs) {
                    val job = const.binderJobs[carId]
                    job?.cancel(null)
                    const.binderJobs[carId] = const.coroutineScope.launch {
                        const.onBinderActive11(flavor, carId, companyId)
                    }
                }
            } catch (e: Exception) {
                LogUtils2.logInfo("ControlProcessor", "on binder active error! ${e.message}")
            }
        }


        /**
         * Returns true only when this job's end time is strictly later than every other job of the
         * car. A job's end time in seconds is its creation second plus its timeout.
         */
        internal fun shouldLaunchJob(controlProcessor: ControlProcessor, carId: String, instruction: ControlInstruction): Boolean =
            synchronized(controlProcessor.jobsByCarId) {
                val map = controlProcessor.jobsByCarId[carId]
                val job = map?.get(instruction.instruction)

                val task = if (job == null) {
                    LogUtils2.logInfo("ControlProcessor", "current job is null")
                    return false
                } else {
                    // A job with no task cannot be timed, so the result is false.
                    job.task ?: let {
                        LogUtils2.logInfo("ControlProcessor", "current job without task")
                        return false
                    }
                }
                // toSeconds truncates: a createTime of 10_999 ms with a 30 s timeout gives 10 + 30
                // = 40.
                val currentTaskTimeout = task.timeoutSeconds + TimeUnit.MILLISECONDS.toSeconds(job.createTime)
                // Latest end time (in seconds) among the other running jobs of this car
                val otherTasksMaxTimeout = controlProcessor.jobsByCarId[carId]
                    ?.filterKeys { it != instruction.instruction }
                    ?.map { otherInst ->
                        TimeUnit.MILLISECONDS.toSeconds(otherInst.value.createTime) + (otherInst.value.task?.timeoutSeconds ?: 0L)
                    }?.maxOrNull()

                // When no other job exists, the current job should launch.
                if (otherTasksMaxTimeout == null) {
                    return true.also {
                        LogUtils2.logInfo("ControlProcessor", "get max time null, current job should launch")
                    }
                } else {
                    // Against an end time of 40, another job ending at 35 gives true, while one
                    // ending at 40 or later gives false.
                    if (otherTasksMaxTimeout >= currentTaskTimeout) {
                        return false
                    }
                    LogUtils2.logDebugLong("ControlProcessor", "timeout larger , should launch new job")
                    true
                }
            }

    }


}
