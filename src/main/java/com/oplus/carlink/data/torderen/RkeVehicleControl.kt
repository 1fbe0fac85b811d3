/*
 * Sends one Bluetooth RKE command for a car and suspends until a reply for that command's function
 * id is delivered. It checks the Bluetooth link, finds the session skill matching the instruction,
 * picks a numeric action, parks a continuation in the session's pending map, sends the request and
 * awaits. The session's controlInProgress flag is raised for the call and cleared in finally, even
 * on failure.
 */
package com.oplus.carlink.data.torderen

import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.exception.ApiException
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import app.clientid.ClientIdHelper

internal suspend fun CoroutineScope.runRkeVehicleControl(
    controlInstruction: ControlInstruction,
    session: VehicleSession
) {
    try {
        if (controlInstruction.carId.hexToBytes().isTORDERENBluetoothConnected().not()) {
            throw ApiException(
                22006,
                "",
                "RKE not support"
            )
        }
        session.controlInProgress.value = true
        VehicleSession.ensureBluetoothControl(session)
        val instruction = session.skillConfigs.find {
            it.instruction == controlInstruction.instruction
        } ?: throw ApiException(-1, "", "")
        val bluetoothControlConfig = instruction.bluetoothControlConfig
        val functionId = ClientIdHelper.parseRkeFunctionId(instruction)!!
        LogUtils2.logDebugLong(
            "TORDERENControlInstructionManager",
            "executeRkeVehicleControl ${controlInstruction.instruction} ${controlInstruction.instructionValue} $bluetoothControlConfig"
        )
        // Flash and horn commands use fixed codes. Any other instruction parses the skill's action
        // as hex, so "0A" gives 10. If that string is absent or not hex, CLOSE falls back to 2 and
        // any other value to 1.
        val action = when (controlInstruction.instruction) {
            "DOUBLE-FLASH" -> 1
            "CAR-HORN" -> 2
            "CAR-HORN&&DOUBLE-FLASH" -> 3
            else -> {
                when (controlInstruction.instructionValue) {
                    "CLOSE" -> runCatching {
                        bluetoothControlConfig?.close?.action?.toInt(16)
                    }.getOrNull() ?: 2

                    else -> runCatching {
                        bluetoothControlConfig?.open?.action?.toInt(16)
                    }.getOrNull() ?: 1
                }
            }
        }
        val deferred = async {
            suspendCancellableCoroutine<Int> { cancellableContinuation ->
                synchronized(session.pendingRkeRequests) {
                    // Only one waiter is kept per function id: a second request for the same id
                    // replaces the earlier continuation and cancels it.
                    session.pendingRkeRequests.put(functionId, cancellableContinuation)?.cancel()
                }
                cancellableContinuation.invokeOnCancellation {
                    synchronized(session.pendingRkeRequests) {
                        // The identity check stops a cancelled old waiter from removing a newer
                        // one stored under the same id.
                        if (session.pendingRkeRequests[functionId] === cancellableContinuation) {
                            session.pendingRkeRequests.remove(functionId)
                        }
                    }
                }
            }
        }
        TORDERENDigitalKeyManager.requestRkeAction(session.carId.hexToBytes(), functionId, action)
        // This returns only when something resumes the continuation stored under functionId.
        deferred.await()
    } finally {
        session.controlInProgress.value = false
    }
}
