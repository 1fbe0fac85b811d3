/*
 * Registers the caller's handler on the ControlManager, so each ControlMessage the manager
 * delivers is passed through unchanged.
 */
package com.oplus.carlink.usecase

import com.oplus.carlink.domain.entity.control.ControlMessage
import bridge.ControlManager

class CarControlUseCase(private val controlManager: ControlManager) {

    fun setControlCallback(result: (ControlMessage) -> Unit) {
        controlManager.setCallback { message ->
            result(message)
        }
    }
}
