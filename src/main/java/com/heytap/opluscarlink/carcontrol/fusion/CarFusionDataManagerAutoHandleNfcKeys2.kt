/*
 * Reconciles NFC car keys between the stored fusion cards and the phone's digital keys for the
 * current ssoId. Cards holding NFC key data for that ssoId are matched to phone keys by carId.
 * Each phone key with no matching card is bound, and each card with no matching phone key is
 * deleted under the NFC flag. Both lists are read once before any change is made.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.utils.LogUtils2

internal suspend fun CarFusionDataManager.autoHandleNfcKeysBody(): Result<Unit> = runCatching {
    LogUtils2.logDebugLong("CarFusionDataManager", "autoHandleNfcKeys")
    val ssoId = getSsoId()

    // 1. 获取所有 nfcCarKeyData 不为空 CarFusionData，并筛选出拥有与本次请求相同 ssoId 的 CarFusionData
    val carFusionDataList: List<CarFusionData> =
        getAllCarFusionDataList()
            .filter {
                // Cards without NFC key data are left out, so they are never matched against phone
                // keys and never deleted here.
                it.nfcCarKeyData != null && it.ssoId == ssoId
            }

    // 2. 获取手机端所有的数字钥匙
    val digitalKeys: List<CommonAggregationData> = getDigitalKeys()
    val digitalKeyIds = digitalKeys.map { it.carId }
    val carFusionDataIds = carFusionDataList.map { it.nfcCarKeyData?.carId }
    LogUtils2.logDebugLong(
        "CarFusionDataManager",
        "autoHandleNfcKeys -> digitalKeys: $digitalKeyIds, carFusionDataList: $carFusionDataIds"
    )
    // 3. 检查卡片和手机端的数字钥匙，是否有未在卡片端绑定的数字钥匙。
    val unboundDigitalKeys = digitalKeys.filter { key ->
        carFusionDataList.none { it.nfcCarKeyData?.carId == key.carId }
    }
    // 有未在卡片端绑定的数字钥匙，绑定到卡片端
    unboundDigitalKeys.forEach {
        // Example: phone keys A and B with only card A gives one bind, for B, with an empty title,
        // an empty image and null connect infos.
        autoBind(
            ssoId = ssoId,
            FusionFlag.NfcCarKeyFlag,
            it,
            title = "",
            image = "",
            connectInfos = null
        )
    }
    // 4. 手机端已不存在对应数字钥匙的 CarFusionData，修改其为未绑定状态
    val unboundCarFusionData = carFusionDataList.filter { fusionData ->
        digitalKeys.none { it.carId == fusionData.nfcCarKeyData?.carId }
    }
    // Example: cards A and C with phone keys A and B calls delete only for C, with the NFC flag
    // and notification turned off.
    unboundCarFusionData.forEach {
        delete(
            it,
            FusionFlag.NfcCarKeyFlag,
            isNotify = false
        )
    }
}.onFailure {
    // runCatching turns any exception into a failed Result, and onFailure logs it and passes that
    // same Result back to the caller.
    LogUtils2.logError("CarFusionDataManager", "autoHandleNfcKeys", it)
}
