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
 * Car fusion storage and binding. Most calls take the car as an Int, but bindCarApp,
 * getCarFusionById and saveAggregationData take a String carId, so callers must pass the matching
 * form.
 */
interface FusionCarPort {

    suspend fun batchInsertAbilities(carId: Int, abilities: List<AbilityData>)

    suspend fun updateCarHidden(carId: Int, flag: FusionFlag<FlagValue>, hidden: Boolean)

    suspend fun bindCarApp(deviceKey: FlagValue, carId: String, companyId: String): Int

    suspend fun getCompaniesByBrandId(brandId: String): List<Company>

    suspend fun getBoundCarsCountByApp(): Int

    suspend fun updateCarAbilities(carId: Int, abilities: List<AbilityData>)

    suspend fun updateCarStatus(flag: FusionFlag<FlagValue>)

    suspend fun getAllCarFusionData(): List<CarFusionData>

    suspend fun saveCarFusionData(mCarInfo: CarFusionData): CarFusionData

    suspend fun saveCarAbilities(carId: Int, abilities: List<AbilityData>)

    suspend fun getCarFusionById(carId: String): CarFusionData?

    suspend fun getCarFusionDataByHideAble(carId: Int, hideAble: Int, flag: FusionFlag<FlagValue>): CarFusionData?

    suspend fun queryAbilities(carId: Int): List<AbilityData>

    suspend fun getSortedCarFusionDataList(companyId: Int, flag: FusionFlag<FlagValue>): List<CarFusionData>

    @Throws(AccountException::class)
    suspend fun getUnionDevices(): List<UnionDevice>

    suspend fun isCarBoundToApp(companyId: Int): Boolean

    suspend fun getBrandInfo(companyId: Int, brandId: String): BrandInfo?

    suspend fun clearAllCarHiddenAndConnectStatus()

    /**
     * Returns CarFusionData?, so callers must handle a null result.
     */
    suspend fun saveAggregationData(
        carId: String,
        flag: FusionFlag<FlagValue>,
        data: CommonAggregationData,
        companyId: String,
        modelId: String,
        abilities: List<AbilityData>
    ): CarFusionData?

    suspend fun queryCarFusionDataWithCarId(companyId: Int, carId: String): CarFusionData?

    suspend fun updateConnectionStatus(carId: Int, status: ConnectionStatus)

    suspend fun connectCar(carId: Int): ConnectOCarResult?

    suspend fun deleteCarBindRelation(deviceKey: FlagValue.Single): Int

    suspend fun getCarFusionDataByFlag(carId: Int, flag: FusionFlag<FlagValue>): CarFusionData?

    suspend fun getCarFusionData(companyId: Int): CarFusionData?

    suspend fun getConnectStatus(carUid: Int, flag: FusionFlag<FlagValue>): ConnectionStatus

    suspend fun getCarBindName(carUid: Int): String?

    suspend fun getCompaniesForCar(deviceKey: FusionFlag<FlagValue>, carId: String): List<Company>?

    suspend fun queryCarFusionDataByIdAndCompanyAndModel(companyId: Int, id: String, modelId: String): CarFusionData?

    suspend fun queryCarFusionDataByModelId(companyId: Int, modelId: String): CarFusionData?

    suspend fun getBoundCarsCountByCompanyId(companyId: String): Int

    suspend fun getDefaultCarFusionData(): CarFusionData?
}
