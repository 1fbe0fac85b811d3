/*
 * Finds the other cached car fusion records that count as bound to the same car as a given device.
 * getBindCarFusionDataList first syncs car info for the requested data-type flag and loads the
 * current device's record by id. It then takes the company behind that record's first present data
 * section and expands it through AggregationCompanyManager. Finally it filters the cache's
 * connected records by device, sso id and, for types other than car connect, company. The filter
 * classes in this package supply the predicates handed to the repository and to filterByFlags.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.Flags
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.hasAnyFlag
import com.oplus.carlink.domain.entity.fusion.isSameValue
import com.oplus.carlink.domain.utils.LogUtils2

object CarFusionDataManager {

    suspend fun getBindCarFusionDataList(
        targetDataTypeFlag: FlagValue<FusionFlag>,
        deviceId: Int
    ): List<CarFusionData> {
        // Sync runs before any repository read, so the lookups below come after it.
        syncCarInfo(targetDataTypeFlag)

        // An unknown device id ends the search with an empty list.
        val currentCarFusionData =
            getCarFusionData(deviceId) ?: return arrayListOf()

        // Sections are added in a fixed order: car connect, car control, bluetooth key, nfc key,
        // private nfc key. Missing sections add null and are dropped by filterNotNull, so
        // firstOrNull below picks the first present one. Example: a record with only bluetooth and
        // nfc key data yields the bluetooth key company.
        val currentCompanies = mutableListOf<Company?>().apply {
            add(
                currentCarFusionData.carConnectData?.aggregationData?.let {
                    Company(FusionFlag.CarConnectFlag.value, it.companyId)
                }
            )
            add(
                currentCarFusionData.carControlData?.let { Company(FusionFlag.CarControlFlag.value, it.companyId) }
            )
            add(
                currentCarFusionData.bluetoothCarKeyData?.let { Company(FusionFlag.BluetoothCarKeyFlag.value, it.companyId) }
            )
            add(
                currentCarFusionData.nfcCarKeyData?.let { Company(FusionFlag.NfcCarKeyFlag.value, it.companyId) }
            )
            add(
                currentCarFusionData.privateNfcCarKeyData?.let { Company(FusionFlag.PrivateNfcCarKeyFlag.value, it.companyId) }
            )
        }.filterNotNull()

        var onlyCommonCompany: Company? = currentCompanies.firstOrNull()

        // Each pair from AggregationCompanyManager becomes a Company of that flag's value and
        // company id. The list is empty when the current record has no data section at all.
        var onlyCommonCompanies = if (onlyCommonCompany == null) {
            emptyList()
        } else {
            AggregationCompanyManager.getAggregationCompanies(
                Flags(onlyCommonCompany.dataType),
                onlyCommonCompany.companyId
            ).map { Company(it.first.value, it.second) }
        }

        val currentSsoId = fetchSsoId()
        // Candidates are cached records holding data for at least one flag contained in
        // targetDataTypeFlag.
        val carFusionData = getCacheCarFusionDataRepository().getCarFusionDataFilter(
            ConnectedDataFilter(targetDataTypeFlag)
        )
        LogUtils2.logDebugLong(
            "CarFusionDataManager",
            "getCarFusionData $carFusionData"
        )
        val selectedDataList = carFusionData.filter {
            // The current device itself is never returned.
            if (currentCarFusionData.deviceId == it.deviceId) {
                //same device
                return@filter false
            }
            // For a car connect request only the sso id must match, and companies are ignored.
            if (isSameValue(targetDataTypeFlag, FusionFlag.CarConnectFlag)) {

                if (it.ssoId != currentSsoId) {
                    return@filter false
                }
            } else {
                // For other types, an empty company list rejects every candidate. Otherwise the
                // candidate must have data of some listed company's type with that company id, and
                // then also the same sso id.
                val anyMatchesCompany = if (onlyCommonCompanies.isEmpty()) {
                    false
                } else {
                    onlyCommonCompanies.any { company ->
                        hasAnyFlag(
                            filterByFlags(it, Flags(company.dataType), CompanyMatchFilter(company))
                        )
                    }
                }
                if (!anyMatchesCompany) {
                    return@filter false
                }

                if (currentSsoId != it.ssoId) {
                    return@filter false
                }
            }

            true
        }

        LogUtils2.logDebugLong(
            "CarFusionDataManager",
            "getBindCarFusionDataList $targetDataTypeFlag $currentCarFusionData $selectedDataList"
        )

        return selectedDataList
    }

    /**
     * Resolves one record by device id through the repository's syncTask with an id filter, and
     * returns null when none is found.
     */
    suspend fun getCarFusionData(deviceId: Int): CarFusionData? {
        val carFusionDataRepository = getCacheCarFusionDataRepository()
        return carFusionDataRepository.syncTask(
            CarFusionDataByIdFilter(
                carFusionDataRepository,
                deviceId
            )
        )
    }

}
