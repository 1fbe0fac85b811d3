/*
 * Matches an RkeInstruction when both its digital key id and its function id equal the stored
 * ones.
 */
package com.oplus.carlink.data.rke

import control.RkeInstruction

internal class RkeInstructionMatcher(
    private val digitalKeyId: String,
    private val functionId: Int,
) : Function1<RkeInstruction, Boolean> {
    override fun invoke(it: RkeInstruction): Boolean =
        it.digitalKeyId == this.digitalKeyId &&
            it.functionId == this.functionId
}
