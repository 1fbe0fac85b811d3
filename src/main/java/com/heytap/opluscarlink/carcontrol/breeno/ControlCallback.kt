/*
 * Adapts a car-control callback into the JSON string reply that a suspended coroutine is waiting
 * for. It ignores results for another carId or another command. On the first matching verify
 * request or control result, it unregisters itself from manager.carStateManager and resumes the
 * continuation only while it is still active. A control result that arrives after the continuation
 * has finished is shown through manager.showControlResultNotification instead.
 */
package com.heytap.opluscarlink.carcontrol.breeno

import com.google.gson.Gson
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.common.JumpErrorCode
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.utils.LogUtils2
import app.CarStatusUtils
import app.carinfo.CarCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ControlCallback(val continuation: CancellableContinuation<String>,
                      val manager: BreenoControlManager,
                      val deviceType: String,
                      val instruction: ControlInstruction,
                      val carId: String
): CarCallback {

    /**
     * Returns false for requests whose source is not SOURCE_BREENO. For Breeno requests it returns
     * true even when the continuation is no longer active, and if it is active it replies with
     * code "-20001" and a tip string.
     */
    override fun notifyStartRequestVerify(request: VerifyRequest): Boolean {
        LogUtils2.logDebugLong("BreenoControlManager", "notifyStartRequestVerify :$request")
        if (request.source != CommandSource.SOURCE_BREENO) {
            return false
        }
        if (continuation.isActive) {
            manager.carStateManager.removeObserver(this)
            // A deviceType of exactly "WATCH" gets a different tip resource from every other
            // device type.
            val breenoTips = if (deviceType == "WATCH") {
                CarStatusUtils.applicationContext.getString(R.string.breeno_not_support_when_need_verify)
            }else {
                CarStatusUtils.applicationContext.getString(R.string.breeno_jump_to_verify_page_control_car)
            }
            continuation.resume(
                Gson().toJson(
                    Response(
                        (-20001).toString(),
                        "",
                        ResponseData(breenoTips)
                    )
                )
            )
        }
        return true
    }


    override fun onControlResult(carId: String, errorCode: Int, result: ControlResult?, msg: String) {
        val isActive = continuation.isActive
        LogUtils2.logDebugLong("BreenoControlManager", "onControlResult:${isActive}, $errorCode, ${msg},${instruction.instruction}")
        // 检测每个Callback是否是对应控制
        if (this.carId != carId) {
            return
        }
        // A null result gives a null command, so the callback returns here unless
        // instruction.instruction is itself null.
        if (instruction.instruction != result?.command) {
            return
        }

        // The observer is removed before the isActive check, so even a finished waiter stops
        // getting further events from this callback.
        manager.carStateManager.removeObserver(this)
        if (continuation.isActive) {
            when (errorCode) {
                -2 -> {
                    // If extraData is a JumpErrorCode, its redirect message is used as the tip;
                    // otherwise msg is used as passed.
                    val redirectMsg = if (result?.extraData is JumpErrorCode) {
                        (result.extraData as JumpErrorCode).redirectData.message
                    }else{
                        msg
                    }
                    continuation.resume(
                        Gson().toJson(
                            Response(
                                (-20000).toString(),
                                "",
                                ResponseData(redirectMsg)
                            )
                        )
                    )
                }

                // On success the tip text comes from BreenoMessageHelper for code 0, built from
                // the instruction and msg.
                0 -> {
                    val finalResult = BreenoMessageHelper.getBreenoTipsByCode(0, CarStatusUtils.applicationContext, instruction, msg)

                    LogUtils2.logInfo("BreenoControlManager","getControlSuccessResult:$finalResult")
                    continuation.resume(
                        finalResult
                    )
                }

                else -> {
                    // Every other error code is turned into a reply by manager.getControlResult,
                    // for example getControlResult(5, msg) when errorCode is 5.
                    val finalResult = manager.getControlResult(errorCode, msg)

                    continuation.resume(
                        finalResult
                    )
                }
            }
        }else{
            // The coroutine can no longer receive the reply, so the same result text is shown to
            // the user as a notification for deviceType.
            val finalResult = manager.getControlResult(errorCode, msg)
            manager.showControlResultNotification(finalResult, deviceType)
        }
    }

    override fun onCarInfoChange(eventType: Int, carInfoResult: CarInfoResult?, msg: String) {

    }

    override fun onCarStatusChange(carId: String, errorCode: Int, result: CarStatusResult?, errorMsg: String) {

    }

    /**
     * Returns false for every request.
     */
    override fun notifyStartControlInCarApp(request: ControlRequest): Boolean {
        return false
    }
}
