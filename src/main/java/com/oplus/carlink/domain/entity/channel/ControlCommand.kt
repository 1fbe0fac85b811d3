/*
 * Bundles a car id with its key-value command codes and expands them into control instructions,
 * one per code, kept in list order.
 */
package com.oplus.carlink.domain.entity.channel

import androidx.annotation.Keep
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.utils.Masker

@Keep
data class ControlCommand(val carId: String, val commandCode: List<CommandCode>) {

    /**
     * Passes carId through Masker before putting it in the string; commandCode is printed as is.
     */
    override fun toString(): String {
        return "ControlCommand(carId='${Masker.mask(carId)}', commandCode=$commandCode)"
    }

    fun toControlInstruction(): List<ControlInstruction>? {
        // An empty code list gives null, not an empty list.
        if (commandCode.isEmpty()) return null
        val result: MutableList<ControlInstruction> = mutableListOf()
        for (item: CommandCode in commandCode) {
            val controlInstruction =
                ControlInstruction(carId, item.commandKey, item.commandValue)
            result.add(controlInstruction)
        }
        return result
    }

    /**
     * Does the same expansion as the no-argument overload, but sets every instruction's car id to
     * the given carId instead of this command's own.
     */
    fun toControlInstruction(carId: String): List<ControlInstruction>? {
        if (commandCode.isEmpty()) return null
        val result: MutableList<ControlInstruction> = mutableListOf()
        for (item: CommandCode in commandCode) {
            val controlInstruction =
                ControlInstruction(carId, item.commandKey, item.commandValue)
            result.add(controlInstruction)
        }
        return result
    }
}
