/*
 * Each call to ICarFusionDataProcessor goes through the inherited execute helper with an action
 * string and a params string, and a lambda turns the reply text into the typed result. Params take
 * one of two forms: a bare value such as an id, a key or a flag value turned into text, or a
 * Gson-serialised param object. Many single-record replies become null when empty or "{}", and
 * list replies are read through a TypeToken. The class itself holds no state except one Gson
 * instance, and its methods don't depend on each other or on call order.
 */
package com.oplus.carlink.domain.port.fusion

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.commonlayer.port.fusion.AbilityJsonParser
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
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.ConnectOCarResult
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.UnionDevice
import com.oplus.carlink.domain.port.calnomex.AbstractCalnoMexActionExecutor
import param.AbilityChangeParam

/**
 * 车辆聚合数据处理
 */
class CarFusionDataProcessor(request: UniversalProcessRequest) :
    AbstractCalnoMexActionExecutor(request, "ICarFusionDataProcessor.method_name"), ICarFusionDataProcessor {
    /**
     * Serialises every request payload and parses the replies, single objects and lists alike.
     */
    val gson = Gson()

    /**
     * The flag value is sent as its plain string form, not wrapped in JSON. The reply lambda
     * ignores its text, so the call only completes or fails.
     */
    override suspend fun migrated(identifier: FlagValue<FusionFlag>) {
        execute(action = "ICarFusionDataProcessor.migrated", params = "${identifier.value}") { _ -> }
    }

    /**
     * Same raw-string payload as migrated. The reply is ignored.
     */
    override suspend fun notifyDataClear(identifier: FlagValue<FusionFlag>) {
        execute(action = "ICarFusionDataProcessor.notifyDataClear", params = "${identifier.value}") { _ -> }
    }

    /**
     * Only "{}" is checked here. An empty reply still goes to Gson, which returns null for empty
     * input, so both cases end as null.
     */
    override suspend fun getCarFusionData(unionCarId: Int): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.getCarFusionData",
            params = unionCarId.toString()
        ) { result ->
            if (result == "{}") null else gson.fromJson(result, CarFusionData::class.java)
        }

    /**
     * The reply must be an integer literal. For example, "12" gives 12, while "" or "ok" makes
     * toInt throw NumberFormatException.
     */
    override suspend fun callAction(key: String): Int =
        execute(action = "ICarFusionDataProcessor.callAction", params = key) { result ->
            result.toInt()
        }

    /**
     * The flag is sent by its value inside HandBindParam. A reply of "{}" or "" gives null, and
     * any other text is parsed as a CarFusionData, so malformed JSON makes Gson throw.
     */
    override suspend fun handBind(
        unionCarId: Int,
        carInfo: Int,
        identifier: FlagValue<FusionFlag>
    ): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.handBind",
            params = gson.toJson(
                HandBindParam(unionCarId, carInfo, identifier.value)
            )
        ) { result ->
            if (result == "{}" || result == "") null else gson.fromJson(result, CarFusionData::class.java)
        }

    /**
     * isEmpty() here is the same test as result == "" in handBind, so the null rule matches that
     * method.
     */
    override suspend fun getBrandInfo(
        unionCarId: Int,
        brandId: String
    ): BrandInfo? =
        execute(
            action = "ICarFusionDataProcessor.getBrandInfo",
            params = gson.toJson(GetBrandInfoParam(unionCarId, brandId))
        ) { result -> if (result.isEmpty() || result == "{}") null else gson.fromJson(result, BrandInfo::class.java) }

    /**
     * Brand and model travel together in UpdateModelInfoDataParam. The reply is the updated
     * record, or null for an empty or "{}" reply.
     */
    override suspend fun updateModelInfo(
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

    /**
     * The car name is sent next to the id in OCarAutoBindParam. The reply is handled by the same
     * null rule as the other single-record calls.
     */
    override suspend fun oCarAutoBind(
        unionCarId: Int,
        carName: String
    ): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.oCarAutoBind",
            params = gson.toJson(OCarAutoBindParam(unionCarId, carName))
        ) { result -> if (result.isEmpty() || result == "{}") null else gson.fromJson(result, CarFusionData::class.java) }

    /**
     * The key goes out as raw text, not as a JSON object, the same way callAction sends its key.
     */
    override suspend fun getCarFusionDataByOCarId(key: String): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.getCarFusionDataByOCarId",
            params = key
        ) { result ->
            if (result.isEmpty() || result == "{}") null else gson.fromJson(result, CarFusionData::class.java)
        }

    /**
     * deviceId is a Long and is serialised by Gson as a JSON number next to the position and id.
     */
    override suspend fun updateShowData(unionCarId: Int, position: Int, deviceId: Long): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.updateShowData",
            params = gson.toJson(UpdateShowDataParam(unionCarId, position, deviceId))
        ) { result ->
            if (result.isEmpty() || result == "{}") null else gson.fromJson(result, CarFusionData::class.java)
        }

    /**
     * The TypeToken keeps the element type Company, which is erased at runtime. Without it Gson
     * would build generic map objects instead of Company instances. A reply of "[]" gives an empty
     * list.
     */
    override suspend fun getAggregationCompaniesById(brandId: String): List<Company> =
        execute(
            action = "ICarFusionDataProcessor.getAggregationCompaniesById",
            params = brandId
        ) { result ->
            gson.fromJson<List<Company>>(result, object : TypeToken<List<Company>>() {}.type)
        }

    /**
     * There is no input, so params is the empty string. The reply must be a JSON array of
     * UnionDevice.
     */
    override suspend fun getDevices(): List<UnionDevice> =
        execute(
            action = "ICarFusionDataProcessor.getDevices",
            params = ""
        ) { result ->
            gson.fromJson<List<UnionDevice>>(result, object : TypeToken<List<UnionDevice>>() {}.type)
        }

    /**
     * This method has no empty or "{}" check. A "{}" reply parses into a CarFusionData whose
     * fields Gson left unset, not into null.
     */
    override suspend fun setCarName(unionCarId: Int, name: String): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.setCarName",
            params = gson.toJson(SetCarNameParam(unionCarId, name))
        ) { result ->
            gson.fromJson(result, CarFusionData::class.java)
        }

    /**
     * Parsing is left entirely to AbilityJsonParser.parseAbilities, so behaviour on empty or "{}"
     * replies depends on it.
     */
    override suspend fun getOfflineAbilities(unionCarId: Int): List<AbilityData> =
        execute(
            action = "ICarFusionDataProcessor.getOfflineAbilities",
            params = unionCarId.toString()
        ) { result ->
            AbilityJsonParser.parseAbilities(result)
        }

    /**
     * The id and the full ability list are wrapped in AbilityChangeParam, so Gson serialises each
     * element. The reply is ignored.
     */
    override suspend fun updateOfflineAbilityChange(unionCarId: Int, list: MutableList<AbilityData>) {
        execute(
            action = "ICarFusionDataProcessor.updateOfflineAbilityChange",
            params = gson.toJson(AbilityChangeParam(unionCarId, list))
        ) { _ -> }
    }

    /**
     * The whole record is the request body. The reply is read as the updated record, with the
     * usual null rule for empty or "{}".
     */
    override suspend fun updateDevice(data: CarFusionData): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.updateDevice",
            params = gson.toJson(data)
        ) { result -> if (result.isEmpty() || result == "{}") null else gson.fromJson(result, CarFusionData::class.java) }

    /**
     * String.toBoolean() is true only for "true", ignoring case. Any other reply, such as "", "1"
     * or "yes", gives false.
     */
    override suspend fun disconnect(unionCarId: Int): Boolean =
        execute(
            action = "ICarFusionDataProcessor.disconnect",
            params = unionCarId.toString()
        ) { result ->
            result.toBoolean()
        }

    /**
     * The flag's bit value goes into the request.
     */
    override suspend fun getBindCarFusionDataList(
        unionCarId: Int,
        identifier: FlagValue<FusionFlag>
    ): List<CarFusionData> =
        execute(
            action = "ICarFusionDataProcessor.getBindCarFusionDataList",
            params = gson.toJson(BindCarFusionDataParam(unionCarId, identifier.value))
        ) { result ->
            gson.fromJson<List<CarFusionData>>(result, object : TypeToken<List<CarFusionData>>() {}.type)
        }

    /**
     * The reply is the record as it stands after unbinding, or null when it is "{}" or empty.
     */
    override suspend fun unbind(
        unionCarId: Int,
        identifier: FlagValue<FusionFlag>
    ): CarFusionData? =
        execute(
            action = "ICarFusionDataProcessor.unbind",
            params = gson.toJson(UnbindParam(unionCarId, identifier.value))
        ) { result -> if (result == "{}" || result == "") null else gson.fromJson(result, CarFusionData::class.java) }

    /**
     * The reply text is treated as a status name and resolved by ConnectionStatus.fromName. How
     * unknown names map depends on that function.
     */
    override suspend fun getConnectionStatus(
        unionCarId: Int,
        identifier: FlagValue<FusionFlag>
    ): ICarFusionDataProcessor.ConnectionStatus =
        execute(
            action = "ICarFusionDataProcessor.getConnectionStatus",
            params = gson.toJson(UniversalCarFusionParam(unionCarId, identifier.value))
        ) { result -> ICarFusionDataProcessor.ConnectionStatus.fromName(result) }

    override suspend fun updateConnectionStatus(
        unionCarId: Int,
        status: ICarFusionDataProcessor.ConnectionStatus
    ) {
        // The interface enum is converted to the domain ConnectionStatus by constant name. valueOf
        // throws IllegalArgumentException if the domain enum has no constant with the same name,
        // so the two enums must keep matching names.
        execute(
            action = "ICarFusionDataProcessor.updateConnectionStatus",
            params = gson.toJson(UpdateConnectionStatusParam(unionCarId, ConnectionStatus.valueOf(status.name)))
        ) { _ -> }
    }

    /**
     * The reply is parsed straight into ConnectOCarResult without an empty or "{}" check.
     */
    override suspend fun connect(unionCarId: Int): ConnectOCarResult =
        execute(
            action = "ICarFusionDataProcessor.connect",
            params = unionCarId.toString()
        ) { result -> gson.fromJson(result, ConnectOCarResult::class.java) }

    override suspend fun delete(
        unionCarId: Int,
        identifier: FlagValue<FusionFlag>,
        connected: Boolean
    ) {
        // This uses the three-argument form of UniversalCarFusionParam, adding the connected flag
        // to the id and flag value that getConnectionStatus sends. The empty lambda ignores the
        // reply.
        execute(
            action = "ICarFusionDataProcessor.delete",
            params = gson.toJson(
                UniversalCarFusionParam(unionCarId, identifier.value, connected)
            )
        ) { }
    }

    /**
     * The raw reply is logged under the tag "CarLink.APP." before parsing, so empty and "{}"
     * replies appear in the log even though they return null.
     */
    override suspend fun getCarFusionDataByCompanyIdAndCarId(
        identifier: FlagValue<FusionFlag>,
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
     * The reply text is returned unchanged (empty when the record has no image).
     */
    override suspend fun getCarImage(unionCarId: Int): String =
        execute(
            action = "ICarFusionDataProcessor.getCarImage",
            params = unionCarId.toString()
        ) { result -> result }

    /**
     * AutoBindParam takes its arguments in a different order from this method: flag value, car
     * name, mark, model, aggregation data, then abilities. Swapping two string arguments would
     * still compile. The reply is parsed without an empty check.
     */
    override suspend fun autoBind(
        carName: String,
        identifier: FlagValue<FusionFlag>,
        data: CommonAggregationData,
        mark: String,
        model: String,
        cars: MutableList<AbilityData>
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
     * There is no filter, so params is an empty JSON object. The reply is read as a list of
     * CarFusionData through a TypeToken.
     */
    override suspend fun getAllCarFusionDataList(): List<CarFusionData> =
        execute(
            action = "ICarFusionDataProcessor.getAllCarFusionDataList",
            params = "{}"
        ) { result ->
            gson.fromJson<List<CarFusionData>>(result, object : TypeToken<List<CarFusionData>>() {}.type)
        }

    override suspend fun updateOnlineAbilityChange(
        unionCarId: Int,
        abilities: MutableList<AbilityData>
    ) {
        // The payload has the same shape as updateOfflineAbilityChange. Only the action name tells
        // the two apart.
        execute(
            action = "ICarFusionDataProcessor.updateOnlineAbilityChange",
            params = gson.toJson(AbilityChangeParam(unionCarId, abilities))
        ) { _ -> }
    }

    /**
     * The action string is getSupportAggregationCompanies, not the method's own name. Renaming it
     * to match the method would change the request that is sent. The reply is parsed as a list of
     * Company.
     */
    override suspend fun getAggregationCompanies(
        identifier: FlagValue<FusionFlag>,
        carName: String
    ): List<Company> =
        execute(
            action = "ICarFusionDataProcessor.getSupportAggregationCompanies",
            params = gson.toJson(
                CompanyParam(identifier.value, carName)
            )
        ) { result ->
            gson.fromJson<List<Company>>(result, object : TypeToken<List<Company>>() {}.type)
        }

}
