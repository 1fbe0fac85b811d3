package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData

class CreateTimeComparator : Comparator<CarFusionData> {
    /**
     * Arguments go in swapped order (o2 first), so the result is reversed relative to compareValues(o1, o2).
     */
    override fun compare(o1: CarFusionData, o2: CarFusionData): Int = compareValues(o2.createTime, o1.createTime)
}
