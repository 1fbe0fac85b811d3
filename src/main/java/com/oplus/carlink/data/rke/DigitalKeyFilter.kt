package com.oplus.carlink.data.rke

import control.RkeInstruction
import functions.Callback1

/**
 * Returns true for instructions whose key id differs from `digitalKeyId`, using string equality.
 */
internal class DigitalKeyFilter(private val digitalKeyId: String): Callback1<RkeInstruction, Boolean> {
    override fun invoke(it: RkeInstruction): Boolean {
        return it.digitalKeyId != digitalKeyId
    }
}
