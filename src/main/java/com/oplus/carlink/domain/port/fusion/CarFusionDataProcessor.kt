package com.oplus.carlink.domain.port.fusion

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.carlink.data.fusion.UniversalProcessRequest
import com.oplus.carlink.domain.entity.calnomex.AutoBindParam
import com.oplus.carlink.domain.entity.calnomex.BindCarFusionDataParam
import com.oplus.carlink.domain.entity.calnomex.CarFusionDataByCompanyIdAndCarIdParam
import com.oplus.carlink.domain.entity.calnomex.CompanyParam
import com.oplus.carlink.domain.entity.calnomex.GetBrandInfoParam
import com.oplus.carlink.domain.entity.calnomex.HandBindParam
import com.oplus.carlink.domain.entity.calnomex.OCarAutoBindParam
import com.oplus.carlink.domain.entity.calnomex.SetCarNameParam
import com.oplus.carlink.domain.entity.calnomex.UnbindParam
import com.oplus.carlink.domain.entity.calnomex.UniversalCarFusionParam
import com.oplus.carlink.domain.entity.calnomex.UpdateConnectionStatusParam
import com.oplus.carlink.domain.entity.calnomex.UpdateModelInfoDataParam
import com.oplus.carlink.domain.entity.calnomex.UpdateShowDataParam
import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.BrandInfo
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CarIdentifier
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.CompanyId
import com.oplus.carlink.domain.entity.fusion.ConnectOCarResult
import com.oplus.carlink.domain.entity.fusion.Identifier
import com.oplus.carlink.domain.entity.fusion.UnionDevice
import com.oplus.carlink.domain.port.calnomex.AbstractCalnoMexActionExecutor
import param.AbilityChangeParam

/**
 * 车辆聚合数据处理
 */
class CarFusionDataProcessor(request: UniversalProcessRequest) :
    AbstractCalnoMexActionExecutor(request, "ICarFusionDataProcessor.method_name"), ICarFusionDataProcessor {
    /**
     * Serialises every request payload and parses single-object replies. List replies are parsed
     * with BuildUtils.gson instead.
     */
    val gson = Gson()

    /**
     * The identifier value is sent as a raw string, not as JSON. The reply is ignored.
     */
    override suspend fun unregisterListener(identifier: Identifier<CompanyId>) {
        execute(action = "ICarFusionDataProcessor.migrated", params = "${identifier.value}") { _ -> }
    }

    /**
     * Same raw-string payload as unregisterListener. The reply is ignored.
     */
    override suspend fun registerListener(identifier: Identifier<CompanyId>) {
        execute(action = "ICarFusionDataProcessor.notifyDataClear", params = "${identifier.value}") { _ -> }
    }

    /**
     * "{}" maps to null, but an empty reply goes on to Gson. Other single-object readers also
     * treat an empty reply as null.
     */
    override suspend fun getFusionData(unionCarId: Int): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.getCarFusionData",
            params = unionCarId.toString()
        ) { result ->
            if (result == "{}") null else gson.fromJson(result, CarFusionData::class.java)
        }

    /**
     * toInt() throws NumberFormatException if the reply is empty or not a plain decimal integer.
     * Nothing here catches it.
     */
    override suspend fun getDeviceType(key: String): Int =
        execute(action = "ICarFusionDataProcessor.callAction", params = key) { result ->
            result.toInt()
        }

    /**
     * "{}" and an empty reply both mean no matching data and give null.
     */
    override suspend fun queryFusionDataByListener(
        unionCarId: Int,
        carInfo: Int,
        identifier: Identifier<CompanyId>
    ): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.handBind",
            params = gson.toJson(
                HandBindParam(unionCarId, carInfo, identifier.value)
            )
        ) { result ->
            if (result == "{}" || result == "") null else gson.fromJson(result, CarFusionData::class.java)
        }

    override suspend fun getBrandInfo(
        unionCarId: Int,
        brandId: String
    ): BrandInfo? =
        execute(
            action = "ICarFusionDataProcessor.getBrandInfo",
            params = gson.toJson(GetBrandInfoParam(unionCarId, brandId))
        ) { result -> if (result.isEmpty() || result == "{}") null else gson.fromJson(result, BrandInfo::class.java) }

    override suspend fun findFusionDataByPair(
        unionCarId: Int,
        brand: String,
        model: String
    ): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.updateModelInfo",
            params = gson.toJson(
                UpdateModelInfoDataParam(unionCarId, brand, model)
            )
        ) { result -> if (result.isEmpty() || result == "{}") null else gson.fromJson(result, CarFusionData::class.java) }

    override suspend fun updateFusionData(
        unionCarId: Int,
        carName: String
    ): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.oCarAutoBind",
            params = gson.toJson(OCarAutoBindParam(unionCarId, carName))
        ) { result -> if (result.isEmpty() || result == "{}") null else gson.fromJson(result, CarFusionData::class.java) }

    override suspend fun findFusionDataByName(key: String): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.getCarFusionDataByOCarId",
            params = key
        ) { result ->
            if (result.isEmpty() || result == "{}") null else gson.fromJson(result, CarFusionData::class.java)
        }

    override suspend fun findFusionData(unionCarId: Int, position: Int, deviceId: Long): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.updateShowData",
            params = gson.toJson(UpdateShowDataParam(unionCarId, position, deviceId))
        ) { result ->
            if (result.isEmpty() || result == "{}") null else gson.fromJson(result, CarFusionData::class.java)
        }

    /**
     * The TypeToken keeps the List element type, which erasure would otherwise lose. Without it
     * Gson would build maps instead of Company objects.
     */
    override suspend fun getCompaniesByBrand(brandId: String): List<Company>? =
        execute(
            action = "ICarFusionDataProcessor.getAggregationCompaniesById",
            params = brandId
        ) { result ->
            BuildUtils.gson.fromJson<List<Company>>(result, object : TypeToken<List<Company>>() {}.type)
        }

    /**
     * The action takes no argument, so an empty string is sent as the payload.
     */
    override suspend fun getUnionDevices() =
        execute(
            action = "ICarFusionDataProcessor.getDevices",
            params = ""
        ) { result ->
            BuildUtils.gson.fromJson<List<UnionDevice>>(result, object : TypeToken<List<UnionDevice>>() {}.type)
        }

    /**
     * Unlike most single-object readers, "{}" is not mapped to null. It is parsed into a
     * CarFusionData whose fields keep Gson's defaults.
     */
    override suspend fun setCarName(unionCarId: Int, name: String): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.setCarName",
            params = gson.toJson(SetCarNameParam(unionCarId, name))
        ) { result ->
            gson.fromJson(result, CarFusionData::class.java)
        }

    /**
     * Parsing is left entirely to BuildUtils.parseAbilities, so behaviour on empty or "{}" replies
     * depends on it.
     */
    override suspend fun getOfflineAbilities(unionCarId: Int): List<AbilityData>? =
        execute(
            action = "ICarFusionDataProcessor.getOfflineAbilities",
            params = unionCarId.toString()
        ) { result ->
            BuildUtils.parseAbilities(result)
        }

    /**
     * The whole list is sent in one AbilityChangeParam. The reply is discarded.
     */
    override suspend fun updateOfflineAbilities(unionCarId: Int, list: List<AbilityData>) {
        execute(
            action = "ICarFusionDataProcessor.updateOfflineAbilityChange",
            params = gson.toJson(AbilityChangeParam(unionCarId, list))
        ) { _ -> }
    }

    /**
     * The full CarFusionData is serialised as the payload. The stored copy is returned only when
     * the reply is non-empty and not "{}".
     */
    override suspend fun saveFusionData(data: CarFusionData): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.updateDevice",
            params = gson.toJson(data)
        ) { result -> if (result.isEmpty() || result == "{}") null else gson.fromJson(result, CarFusionData::class.java) }

    /**
     * toBoolean() is true only for "true" in any letter case. An empty or unexpected reply reads
     * as false.
     */
    override suspend fun isAbilityEnabled(unionCarId: Int): Boolean =
        execute(
            action = "ICarFusionDataProcessor.disconnect",
            params = unionCarId.toString()
        ) { result ->
            result.toBoolean()
        }

    /**
     * Only a CarIdentifier is accepted here, because its car field goes into the request. Any
     * other Identifier subtype throws ClassCastException before the request is sent.
     */
    override suspend fun getFusionDataList(
        unionCarId: Int,
        identifier: Identifier<CompanyId>
    ): List<CarFusionData>? =
        execute(
            action = "ICarFusionDataProcessor.getBindCarFusionDataList",
            params = gson.toJson(BindCarFusionDataParam(unionCarId, (identifier as CarIdentifier).car))
        ) { result ->
            BuildUtils.gson.fromJson<List<CarFusionData>>(result, object : TypeToken<List<CarFusionData>>() {}.type)
        }

    override suspend fun fetchFusionData(
        unionCarId: Int,
        identifier: Identifier<CompanyId>
    ): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.unbind",
            params = gson.toJson(UnbindParam(unionCarId, identifier.value))
        ) { result -> if (result == "{}" || result == "") null else gson.fromJson(result, CarFusionData::class.java) }

    /**
     * The reply string is mapped by name through ConnectionStatus.fromName.
     */
    override suspend fun getConnectionStatus(
        unionCarId: Int,
        identifier: Identifier<CompanyId>
    ): ICarFusionDataProcessor.ConnectionStatus? =
        execute(
            action = "ICarFusionDataProcessor.getConnectionStatus",
            params = gson.toJson(UniversalCarFusionParam(unionCarId, identifier.value))
        ) { result -> ICarFusionDataProcessor.ConnectionStatus.fromName(result) }

    /**
     * The status goes into the JSON payload through Gson's own enum serialisation. The reply is
     * ignored.
     */
    override suspend fun setConnectionStatus(
        unionCarId: Int,
        status: ICarFusionDataProcessor.ConnectionStatus
    ) {
        execute(
            action = "ICarFusionDataProcessor.updateConnectionStatus",
            params = gson.toJson(UpdateConnectionStatusParam(unionCarId, status))
        ) { _ -> }
    }

    /**
     * No empty or "{}" check is made. The reply is handed straight to Gson.
     */
    override suspend fun connectOCar(unionCarId: Int): ConnectOCarResult? =
        execute(
            action = "ICarFusionDataProcessor.connect",
            params = unionCarId.toString()
        ) { result -> BuildUtils.gson.fromJson(result, ConnectOCarResult::class.java) }

    /**
     * connected travels as the third field of UniversalCarFusionParam, and the reply is ignored.
     */
    override suspend fun notifyConnectionChanged(
        unionCarId: Int,
        identifier: Identifier<CompanyId>,
        connected: Boolean
    ) {
        execute(
            action = "ICarFusionDataProcessor.delete",
            params = gson.toJson(
                UniversalCarFusionParam(unionCarId, identifier.value, connected)
            )
        ) { }
    }

    /**
     * The raw reply is logged before parsing, so failed lookups appear in the debug log as "{}" or
     * empty.
     */
    override suspend fun bindFusionData(
        identifier: Identifier<CompanyId>,
        carName: String,
        brandId: String
    ): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.getCarFusionDataByCompanyIdAndCarId",
            params = gson.toJson(
                CarFusionDataByCompanyIdAndCarIdParam(identifier.value, carName, brandId)
            )
        ) { result ->
            Log.d("CarLink.APP.", "getCarFusionDataByCompanyIdAndCarId:$result")
            if (result == "{}" || result == "") null else gson.fromJson(result, CarFusionData::class.java)
        }

    /**
     * Only an empty reply maps to null. Any other text, "{}" included, is returned unchanged.
     */
    override suspend fun getDeviceName(unionCarId: Int): String? =
        execute(
            action = "ICarFusionDataProcessor.getCarImage",
            params = unionCarId.toString()
        ) { result -> if (result.isEmpty()) null else result }

    /**
     * The reply is parsed without the "{}" or empty check, so a "{}" reply yields a CarFusionData
     * with default fields rather than null. The argument order of AutoBindParam differs from this
     * method's parameter order.
     */
    override suspend fun submitAggregation(
        carName: String,
        identifier: Identifier<*>,
        data: CommonAggregationData?,
        mark: String?,
        model: String?,
        cars: List<*>
    ): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.autoBind",
            params = gson.toJson(
                AutoBindParam(
                    identifier.value,
                    carName,
                    mark,
                    model,
                    data,
                    cars
                )
            )
        ) { result -> gson.fromJson(result, CarFusionData::class.java) }

    /**
     * "{}" is sent as the payload because this action takes no filter.
     */
    override suspend fun getAllFusionData(): List<CarFusionData>? =
        execute(
            action = "ICarFusionDataProcessor.getAllCarFusionDataList",
            params = "{}"
        ) { result ->
            BuildUtils.gson.fromJson<List<CarFusionData>>(result, object : TypeToken<List<CarFusionData>>() {}.type)
        }

    /**
     * Same payload shape as updateOfflineAbilities, under a different action.
     */
    override suspend fun updateAbilities(
        unionCarId: Int,
        abilities: List<AbilityData>
    ) {
        execute(
            action = "ICarFusionDataProcessor.updateOnlineAbilityChange",
            params = gson.toJson(AbilityChangeParam(unionCarId, abilities))
        ) { _ -> }
    }

    /**
     * The reply is a JSON array read into Company objects through a TypeToken.
     */
    override suspend fun getCompanies(
        identifier: Identifier<CompanyId>,
        carName: String
    ): List<Company>? =
        execute(
            action = "ICarFusionDataProcessor.getSupportAggregationCompanies",
            params = gson.toJson(
                CompanyParam(identifier.value, carName)
            )
        ) { result ->
            BuildUtils.gson.fromJson<List<Company>>(result, object : TypeToken<List<Company>>() {}.type)
        }

}
