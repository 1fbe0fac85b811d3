package com.heytap.opluscarlink.carcontrol.fusion

import androidx.core.util.buildCardKey
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * Syncs this account's local NFC private keys with the fetched ones: saves the missing ones and
 * strips the private NFC slot from unmatched locals without notifying. Returns the unmatched list; any exception
 * becomes a failed Result and is logged.
 */
internal suspend fun CarFusionDataManager.autoHandleNfcPrivates(): Result<List<CarFusionData>> {
    return runCatching {
        val currentSsoId = CarFusionDataManager.getSsoId()
        val aggregationCompanyRepository = AggregationCompanyManager.cacheRepository
        val fetchNfcPrivateCarKeys =
            aggregationCompanyRepository.fetchNfcPrivateCarKeys()
        val filterFusionData = CarFusionDataManager.getAllCarFusionDataList()

        // Local entries of the current account that carry private NFC car key data
        val localNfcPrivateCarKeys = filterFusionData.filter {
            // Entries from other accounts are never matched or removed here.
            it.privateNfcCarKeyData != null && it.ssoId == currentSsoId
        }

        // Fetched keys that have no matching local entry
        val toAddList = fetchNfcPrivateCarKeys.filter { nfcPrivateCarKey ->
            (localNfcPrivateCarKeys.find {
                // A match on either car id or company id is enough, so a fetched key whose appId
                // equals a local companyId is skipped even if its car id differs.
                it.privateNfcCarKeyData?.carId == nfcPrivateCarKey.buildCardKey() ||
                it.privateNfcCarKeyData?.companyId == nfcPrivateCarKey.appId
            }) == null
        }

        // Local entries that no longer match any fetched key
        val toRemoveList = localNfcPrivateCarKeys.filter { localNfcPrivateCarKey ->
            fetchNfcPrivateCarKeys.find { nfcPrivateCarKey ->
                val localCarId = localNfcPrivateCarKey.privateNfcCarKeyData?.carId
                val localCompanyId = localNfcPrivateCarKey.privateNfcCarKeyData?.companyId
                nfcPrivateCarKey.buildCardKey() == localCarId ||
                    nfcPrivateCarKey.appId == localCompanyId
            } == null
        }

        toAddList.forEach { nfcPrivateCarKey ->
            CarFusionDataManager.autoBind(
                currentSsoId,
                FusionFlag.PrivateNfcCarKeyFlag,
                CommonAggregationData(
                    nfcPrivateCarKey.appId,
                    nfcPrivateCarKey.buildCardKey(),
                    nfcPrivateCarKey.carMode,
                    nfcPrivateCarKey.keyName
                ),
                nfcPrivateCarKey.keyName,
                "",
                null,
            )
        }

        // Unmatched entries lose their private NFC slot, with no notification. If the fetch returns
        // nothing, every local entry of this account ends up here.
        toRemoveList.forEach { nfcLancarKey ->
            CarFusionDataManager.delete(
                nfcLancarKey,
                FusionFlag.PrivateNfcCarKeyFlag,
                isNotify = false,
            )
        }
        // The result holds the unmatched entries, not the added ones.
        toRemoveList
    }.onFailure {
        LogUtils2.logErrorWithThrowable("CarFusionDataManager", "autoHandleNfcPrivates", it)
    }
}
