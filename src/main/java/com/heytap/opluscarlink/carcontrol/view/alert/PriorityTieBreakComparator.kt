/*
 * Wraps CalnoMexPriorityComparator and consults timestamps only when it reports equal urgency.
 */
package com.heytap.opluscarlink.carcontrol.view.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import java.util.Comparator

class PriorityTieBreakComparator(private val comparator: CalnoMexPriorityComparator) : Comparator<CalnoMex> {
    // On equal urgency, newer alerts come first
    override fun compare(o1: CalnoMex, o2: CalnoMex) = comparator.compare(o1, o2).let {
        if (it == 0) {
            // The arguments are swapped, so equal-urgency timestamps 100 and 200 sort 200 first.
            compareValues(o2.timestamp, o1.timestamp)
        } else {
            it
        }
    }
}
