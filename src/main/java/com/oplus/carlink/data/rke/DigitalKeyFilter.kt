/*
 * A predicate over RKE instructions that is true when an instruction's digitalKeyId differs from
 * the given key id.
 */
package com.oplus.carlink.data.rke

import control.RkeInstruction

internal class DigitalKeyFilter(private val digitalKeyId: String): (RkeInstruction) -> Boolean {
    override fun invoke(it: RkeInstruction): Boolean {
        return it.digitalKeyId != digitalKeyId
    }
}
