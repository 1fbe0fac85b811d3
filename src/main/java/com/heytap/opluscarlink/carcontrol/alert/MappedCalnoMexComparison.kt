package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.UrgencyType

class MappedCalnoMexComparison(private val mapper: (Any) -> CalnoMex) : (Any, Any) -> Int {

    override fun invoke(a: Any, b: Any): Int {
        val a2 = mapper(a)
        val b2 = mapper(b)
        val u0 = CalnoMexHelper.getUrgencyType(a2)
        val u1 = CalnoMexHelper.getUrgencyType(b2)

        // Same rule as the helper's comparator: equal urgency, or two non-severe urgencies,
        // puts the later timestamp first, otherwise a severe left side sorts first.
        return if (u0 == u1 || (u0 != UrgencyType.SEVERE && u1 != UrgencyType.SEVERE)) b2.timestamp.compareTo(a2.timestamp)
        else when (u0) {
            UrgencyType.SEVERE -> -1
            else -> 1
        }
    }
}
