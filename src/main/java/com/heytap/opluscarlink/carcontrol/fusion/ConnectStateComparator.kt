/*
 * Sorts devices with any nonzero connectState before those at 0, because o2's rank is compared
 * first, and all nonzero states tie.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.UnionDevice

class ConnectStateComparator : Comparator<UnionDevice> {
    override fun compare(o1: UnionDevice, o2: UnionDevice): Int =
        compareValues(
            if (o2.connectState == 0) 0 else 1,
            if (o1.connectState == 0) 0 else 1,
        )
}
