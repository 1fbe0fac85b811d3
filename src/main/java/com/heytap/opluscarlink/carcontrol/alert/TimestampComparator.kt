package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import java.util.Comparator

class TimestampComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Ascending by timestamp. Elements that are not CalnoMex throw ClassCastException.
        return compareValues((o1 as CalnoMex).timestamp, (o2 as CalnoMex).timestamp)
    }
}
