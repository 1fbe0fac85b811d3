/*
 * Matches an RkeInstruction with this carId and functionId; any other element type throws
 * ClassCastException on the cast.
 */
package com.oplus.carlink.data.rke

import control.RkeInstruction

class RkeCallbackFilter(private val carId: String, private val functionId: Int) : (Any?) -> Boolean {
    override fun invoke(instruction: Any?): Boolean {
        val rkeInstruction = instruction as RkeInstruction
        return rkeInstruction.digitalKeyId == carId && rkeInstruction.functionId == functionId
    }
}
