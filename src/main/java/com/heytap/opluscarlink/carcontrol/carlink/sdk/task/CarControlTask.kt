/*
 * Runs one remote car-control command requested through the SDK and waits for its result, all
 * within a 15-second limit. It checks availability and login, reads and upper-cases the skill and
 * action from the Bundle, and matches the skill against the car's available instructions. For cars
 * without feature 2, it claims the shared controlInProgress flag so that only one command runs at
 * a time, and releases it when the job completes. It then sends the command through
 * carStateManager and suspends until a ControlResultListener, which is given this task, resumes
 * the continuation; cancellation removes that observer.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.domain.entity.channel.CommandCode
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.exception.TaskException
import com.oplus.carlink.domain.utils.LogUtils2
import java.util.Base64
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class CarControlTask(context: Context) : AbstractHandleMethodTask<Unit>(context) {
    /**
     * One flag per task instance, shared by every concurrent execute call on it; it is claimed
     * atomically with getAndSet and reset to false when the claiming job completes.
     */
    internal val controlInProgress = AtomicBoolean(false)

    override fun getTaskName(): String {
        return "car_control"
    }

    override suspend fun execute(context: Context, params: Bundle) {
        // If the whole block, including the wait for the car's result, runs past 15000 ms, it is
        // cancelled with a timeout exception, which also triggers the cancellation handler below.
        return withTimeout(15000L){
            checkAvailability()
            checkIsLogin()
            val companyId = requireCompanyId(params)
            // Absent packageName stays null; otherwise its UTF-8 bytes are Base64-encoded, so "ab"
            // is sent as "YWI=".
            val packageName = params.getString("packageName")?.let { pkg ->
                Base64.getEncoder().encodeToString(pkg.toByteArray(Charsets.UTF_8))
            }
            val carId = requireCarId(params)

            // Missing or empty values fail with 10005. Upper-casing with Locale.ROOT keeps the
            // match independent of the device locale, so "sunroof" matches an instruction named
            // "SunRoof".
            val controlSkill = params.getString("control_skill")?.takeIf {
                it.isNotEmpty()
            } ?.uppercase(Locale.ROOT) ?: throw TaskException(10005)

            val controlAction = params.getString("control_action")?.takeIf {
                it.isNotEmpty()
            } ?.uppercase(Locale.ROOT) ?: throw TaskException(10005)
            val isShowToast = params.getBoolean("control_is_show_toast", true)

            val carStatus = carStateManager.getCarStatus(carId)
                ?: throw TaskException(20006, "获取车辆状态失败")
            // The first instruction whose upper-cased name equals the skill is used; a null list
            // or no match fails with 20004.
            val instruction = carStatus.availableInstructions?.firstOrNull {
                it.instruction.uppercase(Locale.ROOT) == controlSkill
            } ?: throw TaskException(20004)

            val carInfo = carStateManager.getCarInfoById(carId, companyId) ?:
                throw TaskException(20006, "获取车辆信息失败")

            // 不支持特性2时，同一时间只允许执行一个控制指令
            val previousValue = carInfo.isFeatureSupport(2)
            if (!previousValue) {
                if (controlInProgress.getAndSet(true)) {
                    // 若已等于传入值，说明操作已占用
                    throw TaskException(10003)
                }
            }

            // A claimed flag is released however the job ends: success, failure or timeout.
            if (!previousValue) {
                // This is registered only after this call won the claim, so a caller rejected with
                // 10003 never clears a flag held by another run.
                coroutineContext.job.invokeOnCompletion {
                    controlInProgress.set(false)
                }
            }

            //把接收到的指令转化为下行至CarLink的指令
            val commandCodeList =
                listOf(CommandCode(instruction.instruction, controlAction.uppercase(Locale.ROOT)))

            val command = ControlCommand(carId, commandCodeList)
            carStateManager.executeControl(
                command,
                CommandSource.SOURCE_SDK,
                isShowToast,
                "PHONE",
                packageName
            )

            val commandName = instruction.instruction
            // The value resumed by the listener becomes the result of execute; until then the
            // coroutine stays suspended, bounded by the timeout.
            return@withTimeout suspendCancellableCoroutine { continuation ->
                val controlResultListener = ControlResultListener(
                    continuation,
                    carId,
                    commandName,
                    this@CarControlTask,
                )

                // On timeout or caller cancellation, the listener is detached so a late result
                // does not try to resume a finished continuation.
                continuation.invokeOnCancellation {
                    LogUtils2.logDebugLong("CarControlTask", "invokeOnCancellation: $controlInProgress")
                    carStateManager.removeObserver(controlResultListener)
                }
                carStateManager.addObserver(controlResultListener)
            }
        }
    }
}
