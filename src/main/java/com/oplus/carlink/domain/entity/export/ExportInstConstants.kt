/*
 * Defines shared string and integer constants for exported instruction names, open and close
 * states, and activation states.
 */
package com.oplus.carlink.domain.entity.export

import androidx.annotation.Keep

@Keep
object ExportInstConstants {
    const val INSTRUCTION_OPEN: String = "OPEN"
    const val INSTRUCTION_CLOSE: String = "CLOSE"
    const val OPEN: Int = 1
    const val CLOSE: Int = 0
    /**
     * Values 2 and 3 mark the in-progress states between CLOSE and OPEN.
     */
    const val OPENING: Int = 2
    const val CLOSING: Int = 3
    const val MORE_INSTRUCTIONS: String = "more_instructions"

    const val STATE_NOT_ACTIVATING = 0
    const val STATE_ACTIVATING = 1
}
