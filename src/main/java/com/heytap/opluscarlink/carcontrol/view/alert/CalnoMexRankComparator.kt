package com.heytap.opluscarlink.carcontrol.view.alert

import com.heytap.opluscarlink.carcontrol.alert.CalnoMexHelper
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import java.util.Comparator

/**
 * Urgency-only ordering, the same as CalnoMexPriorityComparator. RankTieBreakComparator adds
 * ordering by time.
 */
class CalnoMexRankComparator : Comparator<CalnoMex> {
    override fun compare(o1: CalnoMex, o2: CalnoMex): Int = compareValues(CalnoMexHelper.getUrgencyType(o1), CalnoMexHelper.getUrgencyType(o2))
}
