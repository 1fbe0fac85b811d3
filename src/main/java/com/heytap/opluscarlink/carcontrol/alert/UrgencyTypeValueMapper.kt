/*
 * Ranks urgency as an integer: SEVERE 0, NORMAL 1, any other value 2.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.UrgencyType

object UrgencyTypeValueMapper : (UrgencyType) -> Int {

    override fun invoke(urgencyType: UrgencyType): Int {
        return when (urgencyType) {
            UrgencyType.SEVERE -> 0
            UrgencyType.NORMAL -> 1
            else -> 2
        }
    }
}
