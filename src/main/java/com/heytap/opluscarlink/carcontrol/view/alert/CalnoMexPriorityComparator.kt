/*
 * Orders alerts ascending by the urgency type CalnoMexHelper derives for each; Kotlin's
 * compareValues puts a null urgency before any non-null one.
 */
package com.heytap.opluscarlink.carcontrol.view.alert

import com.heytap.opluscarlink.carcontrol.alert.CalnoMexHelper
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import java.util.Comparator

class CalnoMexPriorityComparator : Comparator<CalnoMex> {
    override fun compare(o1: CalnoMex, o2: CalnoMex): Int = compareValues(CalnoMexHelper.getUrgencyType(o1), CalnoMexHelper.getUrgencyType(o2))
}
