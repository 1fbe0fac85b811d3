/*
 * Click states as bit flags that can be OR-ed into one Int.
 */
package com.oplus.carlink.domain.entity.control

enum class ClickStatus(val flag: Int) {
    ENABLE(0),
    DISABLE(1), // 1
    DISABLE_EXECUTING_OTHER_INSTRUCTION(1 shl 1); // 2

    companion object {
        /**
         * Tests only bit 1: flags 3 gives true, but flags 2 (only
         * DISABLE_EXECUTING_OTHER_INSTRUCTION) gives false.
         */
        fun hasDisableFlag(flags: Int): Boolean {
            return flags and DISABLE.flag == DISABLE.flag
        }
    }
}
