package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag

/**
 * Holding CoroutineMutex for the whole call keeps auto-binds that share it from interleaving. The
 * result is whatever autoBind returns.
 */
internal suspend fun CarFusionDataManager.autoBindWithLock(
    ssoId: String,
    dataTypeFlag: FlagValue<FusionFlag>,
    commonAggregationData: CommonAggregationData,
    carName: String,
    carImage: String,
    onlineAbilities: List<AbilityData>,
): CarFusionData? = CoroutineMutex.withLock {
    autoBind(
        ssoId = ssoId,
        flag = dataTypeFlag,
        aggregationData = commonAggregationData,
        title = carName,
        image = carImage,
        connectInfos = onlineAbilities
    )
}
