package com.oplus.carlink.domain.port.fusion

import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.BrandInfo
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.ConnectOCarResult
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.UnionDevice
import com.oplus.carlink.domain.exception.AccountException

/**
 * 车联融合数据处理器
 */
interface ICarFusionDataProcessor {
    /**
     * 车机连接状态
     */
    enum class ConnectionStatus(
        val connected: Boolean
    ) {
        /**
         * connected is true only for CONNECTED and CASTING_SCREEN. CONNECTING counts as not
         * connected, so callers that check connected treat it like NOT_CONNECTED.
         */
        NOT_CONNECTED(false),

        CONNECTED(true),

        CONNECTING(false),

        CASTING_SCREEN(true),

        /**
         * 名称无法匹配时的默认状态
         */
        UNKNOWN(false);

        companion object {
            /**
             * This is an exact, case-sensitive match on the enum name. Any other string, including
             * a lowercase or empty one, gives UNKNOWN instead of throwing the way valueOf would.
             */
            fun fromName(name: String): ConnectionStatus {
                for (it in ConnectionStatus.entries) {
                    if (it.name == name) {
                        return it
                    }
                }
                // UNKNOWN has connected = false, so an unrecognized name is treated as
                // disconnected.
                return UNKNOWN
            }
        }
    }

    /**
     * 连接OCar
     *
     * @param brandId 品牌id
     */
    suspend fun connectOCar(brandId: Int): ConnectOCarResult?

    /**
     * 判断对应品牌车联能力是否开启
     *
     * @param abilityId 能力id
     */
    suspend fun isAbilityEnabled(abilityId: Int): Boolean

    /**
     * 查询车机连接状态
     *
     * @param brandId 品牌id
     */
    suspend fun getConnectionStatus(brandId: Int, listener: FlagValue<FusionFlag>): ConnectionStatus?

    /**
     * 回传车机连接状态
     *
     * @param brandId 品牌id
     * @param currentStatus 车机连接状态
     */
    suspend fun setConnectionStatus(brandId: Int, currentStatus: ConnectionStatus)

    /**
     * 通知车机连接状态变化
     *
     * @param brandId 品牌id
     * @param connected 当前连接状态
     */
    suspend fun notifyConnectionChanged(brandId: Int, listener: FlagValue<FusionFlag>, connected: Boolean)

    /**
     * 查询车机聚合数据
     *
     * @param brandId 品牌id
     * @param packageName 包名
     */
    suspend fun findFusionDataByPair(brandId: Int, packageName: String, className: String): CarFusionData?

    /**
     * 查询车机聚合数据
     *
     * @param brandId 品牌id
     * @param carId 车辆id
     * @param oCarId OCar id
     */
    suspend fun findFusionData(brandId: Int, carId: Int, oCarId: Long): CarFusionData?

    /**
     * 获取所有车机信息
     */
    suspend fun getAllFusionData(): List<CarFusionData>

    /**
     * 获取车机信息
     *
     * @param brandId 品牌id
     * @param carId 车辆id
     * @param listener [OCarIdentifier]
     */
    suspend fun getFusionData(
        brandId: Int,
        carId: Int,
        listener: FlagValue<FusionFlag>
    ): CarFusionData?

    /**
     * 查询车机信息
     *
     * @param brandId 品牌id
     * @param carName 车名
     */
    suspend fun getDeviceName(brandId: Int, carName: String): CarFusionData

    /**
     * 保存车机信息
     *
     * @param carFusionData [CarFusionData]
     */
    suspend fun saveFusionData(carFusionData: CarFusionData): CarFusionData

    /**
     * 查询设备与OCAR的关联关系
     *
     * @param brandId 品牌id
     */
    suspend fun getFusionDataList(
        brandId: Int,
        listener: FlagValue<FusionFlag>?
    ): List<CarFusionData?>?

    /**
     * 同一公司绑定设备接口
     *
     * @param carId 设备id
     * @param vin 车联id
     */
    suspend fun bindFusionData(listener: FlagValue<FusionFlag>, carId: String, vin: String): CarFusionData

    /**
     * 聚合服务
     *
     * @param brand 品牌名
     * @param appId appId
     * @param moduleList 模块列表
     */
    suspend fun submitAggregation(
        brand: String,
        listener: FlagValue<FusionFlag>?,
        data: CommonAggregationData,
        appId: String?,
        alias: String?,
        moduleList: List<String>?
    )

    /**
     *  车联能力
     *
     * @param carId 设备id
     */
    suspend fun getAbilities(carId: Int): List<AbilityData>

    /**
     * 更新车辆能力
     *
     * @param carId 设备id
     * @param abilities 车辆能力
     */
    suspend fun updateAbilities(carId: Int, abilities: List<AbilityData>)

    /**
     * 保存车辆能力
     *
     * @param carId 设备id
     * @param abilities 车辆能力
     */
    suspend fun saveAbilities(carId: Int, abilities: List<AbilityData>)

    /**
     * Register and unregister take the same Identifier. Pass the same instance to both so the pair
     * can be matched.
     */
    suspend fun registerListener(listener: FlagValue<FusionFlag>)

    suspend fun unregisterListener(listener: FlagValue<FusionFlag>)

    /**
     * This annotation makes the checked AccountException visible to Java callers. Kotlin callers
     * are not forced to catch it.
     */
    @Throws(AccountException::class)
    suspend fun getUnionDevices(): List<UnionDevice>

    /**
     * Unlike findFusionData, these lookups declare a non-null CarFusionData. An implementation
     * must return a value or throw when nothing matches.
     */
    suspend fun findFusionDataByName(name: String): CarFusionData

    suspend fun findFusionDataById(id: Int): CarFusionData

    suspend fun findFusionDataByListener(brandId: Int, listener: FlagValue<FusionFlag>): CarFusionData

    suspend fun getDisplayName(id: Int): String

    suspend fun renameDevice(id: Int, name: String): CarFusionData

    /**
     * The return type is a plain Int, so a name with no match cannot be reported as null.
     */
    suspend fun findIdByName(name: String): Int

    suspend fun getBrandInfo(brandId: Int, brand: String): BrandInfo

    suspend fun getCompanies(brand: String): List<Company>

    /**
     * This is the same query as getCompanies, narrowed by the given listener.
     */
    suspend fun getCompaniesByListener(listener: FlagValue<FusionFlag>, brand: String): List<Company>
}
