/*
 * Declares suspend operations for reading, binding, connecting and editing fused car records and
 * their abilities. Most changes, such as handBind, autoBind, unbind, setCarName, updateDevice and
 * updateModelInfo, return a nullable CarFusionData, so callers must handle null. Abilities are
 * read or written per device id as online, offline or full lists. Many calls carry a
 * FlagValue<FusionFlag> alongside the id.
 */
package com.heytap.opluscarlink.commonlayer.port.fusion

import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.BrandInfo
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.ConnectOCarResult
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.UnionDevice
import com.oplus.carlink.domain.exception.AccountException

/**
 * Car fusion storage and binding, reached through CarFusionDataUseCase. The car is named by its
 * Int device id in most calls; autoBind takes the account (sso) id as a String.
 */
interface FusionCarPort {

    suspend fun delete(uniqueId: Int, flag: FlagValue<FusionFlag>, force: Boolean)

    /**
     * Looks a record up by companyId and carId together under the given flag; the result may be
     * null.
     */
    suspend fun getCarFusionDataByCompanyIdAndCarId(fusionFlag: FusionFlag, companyId: String, carId: String): CarFusionData?

    suspend fun getAggregationCompaniesById(modelId: String): List<Company>

    suspend fun getFeatureVersion(): Int

    suspend fun updateAllAbilityChange(uniqueId: Int, abilities: List<AbilityData>)

    suspend fun migrated(flag: FlagValue<FusionFlag>)

    suspend fun getAllCarFusionDataList(): List<CarFusionData>

    suspend fun updateDevice(carFusionData: CarFusionData): CarFusionData?

    suspend fun updateOnlineAbilityChange(uniqueId: Int, abilities: List<AbilityData>)

    suspend fun getCarFusionDataByOCarId(oCarId: String): CarFusionData?

    suspend fun handBind(uniqueId: Int, carId: Int, flag: FlagValue<FusionFlag>): CarFusionData?

    suspend fun getOfflineAbilities(uniqueId: Int): List<AbilityData>

    suspend fun getBindCarFusionDataList(uniqueId: Int, flag: FlagValue<FusionFlag>): List<CarFusionData>

    @Throws(AccountException::class)
    suspend fun getDevices(): List<UnionDevice>

    /**
     * Unlike connect, which returns a ConnectOCarResult, disconnect reports only a Boolean.
     */
    suspend fun disconnect(id: Int): Boolean

    suspend fun getBrandInfo(uniqueId: Int, modelId: String): BrandInfo?

    suspend fun getAllAbilities(): List<AbilityData>

    /**
     * onlyBindDataList may be null; every other argument is required.
     */
    suspend fun autoBind(
        uniqueId: String,
        flag: FlagValue<FusionFlag>,
        infoData: CommonAggregationData,
        brand: String,
        modelId: String,
        onlyBindDataList: List<AbilityData>?
    ): CarFusionData?

    suspend fun setCarName(uniqueId: Int, carName: String): CarFusionData?

    suspend fun updateConnectionStatus(uniqueId: Int, connectionStatus: ConnectionStatus)

    suspend fun connect(uniqueId: Int): ConnectOCarResult

    suspend fun notifyDataClear(connectFlag: FusionFlag.CarConnectFlag)

    suspend fun unbind(uniqueId: Int, flag: FlagValue<FusionFlag>): CarFusionData?

    suspend fun getCarFusionData(uniqueId: Int): CarFusionData?

    suspend fun getConnectionStatus(uniqueId: Int, flag: FlagValue<FusionFlag>): ConnectionStatus

    suspend fun getCarImage(uniqueId: Int): String

    suspend fun getAggregationCompanies(flag: FlagValue<FusionFlag>, modelId: String): List<Company>

    suspend fun updateModelInfo(onlineCarId: Int, brand: String, uuid: String): CarFusionData?

    suspend fun oCarAutoBind(onlineCarId: Int, vin: String): CarFusionData?

    suspend fun callAction(action: String): Int

    suspend fun updateShowData()

    suspend fun updateOfflineAbilityChange(uniqueId: Int, abilities: List<AbilityData>)
}
