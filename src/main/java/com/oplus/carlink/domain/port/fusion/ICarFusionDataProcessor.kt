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
    suspend fun connect(id: Int): ConnectOCarResult

    /**
     * 判断对应品牌车联能力是否开启
     *
     * @param abilityId 能力id
     */
    suspend fun disconnect(id: Int): Boolean

    /**
     * 查询车机连接状态
     *
     * @param brandId 品牌id
     */
    suspend fun getConnectionStatus(id: Int, oCarId: FlagValue<FusionFlag>): ConnectionStatus

    /**
     * 回传车机连接状态
     *
     * @param brandId 品牌id
     * @param currentStatus 车机连接状态
     */
    suspend fun updateConnectionStatus(id: Int, status: ConnectionStatus)

    /**
     * 通知车机连接状态变化
     *
     * @param brandId 品牌id
     * @param connected 当前连接状态
     */
    suspend fun delete(id: Int, oCarId: FlagValue<FusionFlag>, set: Boolean)

    /**
     * 查询车机聚合数据
     *
     * @param brandId 品牌id
     * @param packageName 包名
     */
    suspend fun updateModelInfo(id: Int, modelId: String, modelName: String): CarFusionData?

    /**
     * 查询车机聚合数据
     *
     * @param brandId 品牌id
     * @param carId 车辆id
     * @param oCarId OCar id
     */
    suspend fun updateShowData(subset: Int, id: Int, backgroundRoundColor: Long): CarFusionData?

    /**
     * 获取所有车机信息
     */
    suspend fun getAllCarFusionDataList(): List<CarFusionData>

    /**
     * 获取车机信息
     *
     * @param brandId 品牌id
     * @param carId 车辆id
     * @param listener [OCarIdentifier]
     */
    suspend fun handBind(
        id: Int,
        type: Int,
        oCarId: FlagValue<FusionFlag>
    ): CarFusionData?

    /**
     * 查询车机信息
     *
     * @param brandId 品牌id
     * @param carName 车名
     */
    suspend fun getCarImage(id: Int): String

    /**
     * 保存车机信息
     *
     * @param carFusionData [CarFusionData]
     */
    suspend fun updateDevice(carData: CarFusionData): CarFusionData?

    /**
     * 查询设备与OCAR的关联关系
     *
     * @param brandId 品牌id
     */
    suspend fun getBindCarFusionDataList(
        id: Int,
        oCarId: FlagValue<FusionFlag>
    ): List<CarFusionData>

    /**
     * 同一公司绑定设备接口
     *
     * @param carId 设备id
     * @param vin 车联id
     */
    suspend fun getCarFusionDataByCompanyIdAndCarId(oCarId: FlagValue<FusionFlag>, carId: String, carName: String): CarFusionData?

    /**
     * 聚合服务
     *
     * @param brand 品牌名
     * @param appId appId
     * @param moduleList 模块列表
     */
    suspend fun autoBind(
        channelKey: String,
        oCarId: FlagValue<FusionFlag>,
        aggregationData: CommonAggregationData,
        carCompany: String,
        carName: String,
        selectedAbilities: MutableList<AbilityData>
    ): CarFusionData?

    /**
     *  车联能力
     *
     * @param carId 设备id
     */
    suspend fun getOfflineAbilities(id: Int): List<AbilityData>

    /**
     * 更新车辆能力
     *
     * @param carId 设备id
     * @param abilities 车辆能力
     */
    suspend fun updateOnlineAbilityChange(id: Int, abilities: MutableList<AbilityData>)

    /**
     * 保存车辆能力
     *
     * @param carId 设备id
     * @param abilities 车辆能力
     */
    suspend fun updateOfflineAbilityChange(id: Int, abilities: MutableList<AbilityData>)

    /**
     * Both take the flag of the slots concerned; the service reads it as a bare integer.
     */
    suspend fun notifyDataClear(oCarId: FlagValue<FusionFlag>)

    suspend fun migrated(companyId: FlagValue<FusionFlag>)

    /**
     * This annotation makes the checked AccountException visible to Java callers. Kotlin callers
     * are not forced to catch it.
     */
    @Throws(AccountException::class)
    suspend fun getDevices(): List<UnionDevice>

    /**
     * Unlike updateShowData, these lookups are keyed by an id alone; null means no record.
     */
    suspend fun getCarFusionDataByOCarId(oCarId: String): CarFusionData?

    suspend fun getCarFusionData(id: Int): CarFusionData?

    suspend fun unbind(id: Int, oCarId: FlagValue<FusionFlag>): CarFusionData?

    suspend fun oCarAutoBind(carId: Int, oCarId: String): CarFusionData?

    suspend fun setCarName(carId: Int, carName: String): CarFusionData?

    /**
     * The return type is a plain Int, so a failed action cannot be reported as null.
     */
    suspend fun callAction(action: String): Int

    suspend fun getBrandInfo(id: Int, carName: String): BrandInfo?

    suspend fun getAggregationCompaniesById(id: String): List<Company>

    /**
     * This is the same query as getAggregationCompaniesById, narrowed by the given flag.
     */
    suspend fun getAggregationCompanies(oCarId: FlagValue<FusionFlag>, carCompany: String): List<Company>
}
