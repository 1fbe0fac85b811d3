/*
 * Exposes car fusion data operations (binding, unbinding, connection state, abilities, names,
 * images, brand and company lookups) through the FusionCarPort interface by forwarding each call
 * to a CarFusionDataManager. Each method wraps the forwarded call in a try/catch that logs the
 * error under TAG and returns a fixed fallback instead of throwing: null, an empty list, 0, false,
 * -1, an empty string, NOT_CONNECTED or ConnectOCarResult(-1). Methods returning Unit only log.
 * There is no shared mutable state, so calls need no particular order beyond what the manager
 * itself requires.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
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
import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.cancellation.CancellationException

/**
 * Implements FusionCarPort while also holding a FusionCarPort delegate, so callers can use this
 * class wherever the port is expected and still get failure-tolerant results.
 */
class CarFusionDataUseCase(
    carFusionDataProcessor: CarFusionDataManager
) : FusionCarPort {

    /**
     * Holds the manager typed as the port interface, which compiles only because
     * CarFusionDataManager implements FusionCarPort; every override below except the extra
     * autoBind overload goes through this reference rather than the concrete type.
     */
    val dataPort: FusionCarPort = carFusionDataProcessor

    /**
     * delete
     */
    override suspend fun delete(uniqueId: Int, flag: FlagValue<FusionFlag>, force: Boolean) {
        // Both parameters are passed through unchanged, and the force flag is interpreted only by
        // the manager.
        try {
            dataPort.delete(uniqueId, flag, force)
        } catch (e: CancellationException) {
            // Rethrowing lets coroutine cancellation reach the caller's scope, so a cancelled
            // caller stops instead of having the cancellation logged as an ordinary delete
            // failure.
            throw e
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "delete:", e)
        }
    }

    /**
     * getCarFusionDataByCompanyIdAndCarId
     */
    override suspend fun getCarFusionDataByCompanyIdAndCarId(
        fusionFlag: FusionFlag,
        companyId: String,
        carId: String
    ): CarFusionData? {
        // A null result here can mean either that no record matched the flag, company and car, or
        // that the lookup threw; callers cannot tell the two apart.
        return try {
            dataPort.getCarFusionDataByCompanyIdAndCarId(fusionFlag, companyId, carId)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getCarFusionDataByCompanyIdAndCarId:", e)
            null
        }
    }

    /**
     * getAggregationCompaniesById
     */
    override suspend fun getAggregationCompaniesById(modelId: String): List<Company> {
        return try {
            dataPort.getAggregationCompaniesById(modelId)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getAggregationCompaniesById:", e)
            // Returns a fresh empty mutable list on failure, so callers can iterate the result
            // without a null check.
            mutableListOf()
        }
    }

    /**
     * getFeatureVersion
     */
    override suspend fun getFeatureVersion(): Int {
        return try {
            dataPort.getFeatureVersion()
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getFeatureVersion:", e)
            // Falls back to 0 when the version cannot be read, so callers comparing versions see
            // the lowest value.
            0
        }
    }

    /**
     * updateAllAbilityChange
     */
    override suspend fun updateAllAbilityChange(uniqueId: Int, abilities: List<AbilityData>) {
        // A failed update is only logged, so the caller gets no signal that the abilities were not
        // stored.
        try {
            dataPort.updateAllAbilityChange(uniqueId, abilities)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "updateAllAbilityChange:", e)
        }
    }

    /**
     * migrated
     */
    override suspend fun migrated(flag: FlagValue<FusionFlag>) {
        // Gives no indication of success or failure, because errors are logged and not propagated.
        try {
            dataPort.migrated(flag)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "migrated:", e)
        }
    }

    /**
     * getAllCarFusionDataList
     */
    override suspend fun getAllCarFusionDataList(): MutableList<CarFusionData> {
        return try {
            // toMutableList copies into a new list, so callers receive a MutableList they can
            // change without altering whatever list the manager returned.
            dataPort.getAllCarFusionDataList().toMutableList()
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getAllCarFusionDataList:", e)
            mutableListOf()
        }
    }

    /**
     * updateDevice
     */
    override suspend fun updateDevice(carFusionData: CarFusionData): CarFusionData? {
        // Returns the manager's result for the updated record, or null if the update threw.
        return try {
            dataPort.updateDevice(carFusionData)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "updateDevice:", e)
            null
        }
    }

    /**
     * updateOnlineAbilityChange
     */
    override suspend fun updateOnlineAbilityChange(uniqueId: Int, abilities: List<AbilityData>) {
        // Mirrors updateAllAbilityChange and updateOfflineAbilityChange but forwards to the online
        // variant; failures are logged only.
        try {
            dataPort.updateOnlineAbilityChange(uniqueId, abilities)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "updateOnlineAbilityChange:", e)
        }
    }

    /**
     * getCarFusionDataByOCarId
     */
    override suspend fun getCarFusionDataByOCarId(oCarId: String): CarFusionData? {
        // Looks up by the oCarId string key rather than the integer uniqueId used by most other
        // methods.
        return try {
            dataPort.getCarFusionDataByOCarId(oCarId)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getCarFusionDataByOCarId:", e)
            null
        }
    }

    /**
     * handBind
     */
    override suspend fun handBind(
        uniqueId: Int,
        carId: Int,
        flag: FlagValue<FusionFlag>
    ): CarFusionData? {
        return try {
            // Manual binding takes two integer ids plus the flag; a null return covers both an
            // unbound result from the manager and an exception.
            dataPort.handBind(uniqueId, carId, flag)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "handBind:", e)
            null
        }
    }

    /**
     * getOfflineAbilities
     */
    override suspend fun getOfflineAbilities(uniqueId: Int): List<AbilityData> {
        // Empty list on failure, which looks the same as a car with no offline abilities.
        return try {
            dataPort.getOfflineAbilities(uniqueId)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getOfflineAbilities:", e)
            mutableListOf()
        }
    }

    /**
     * getBindCarFusionDataList
     */
    override suspend fun getBindCarFusionDataList(uniqueId: Int, flag: FlagValue<FusionFlag>): List<CarFusionData> {
        // On failure, an empty list is returned, which looks the same as having no bound entries
        // for this id and flag.
        return try {
            dataPort.getBindCarFusionDataList(uniqueId, flag)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getBindCarFusionDataList:", e)
            mutableListOf()
        }
    }

    /**
     * getDevices
     */
    override suspend fun getDevices(): List<UnionDevice> {
        return try {
            dataPort.getDevices()
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getDevices:", e)
            mutableListOf()
        }
    }

    /**
     * disconnect
     */
    override suspend fun disconnect(id: Int): Boolean {
        return try {
            // false is returned both when the manager reports failure and when it throws.
            dataPort.disconnect(id)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "disconnect:", e)
            false
        }
    }

    /**
     * getBrandInfo
     */
    override suspend fun getBrandInfo(uniqueId: Int, modelId: String): BrandInfo? {
        return try {
            dataPort.getBrandInfo(uniqueId, modelId)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getBrandInfo:", e)
            null
        }
    }

    /**
     * getAllAbilities
     */
    override suspend fun getAllAbilities(): List<AbilityData> {
        // Returns every ability the manager knows of, with an empty list as the failure fallback.
        return try {
            dataPort.getAllAbilities()
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getAllAbilities:", e)
            mutableListOf()
        }
    }

    /**
     * autoBind
     */
    override suspend fun autoBind(
        uniqueId: String,
        flag: FlagValue<FusionFlag>,
        infoData: CommonAggregationData,
        brand: String,
        modelId: String,
        onlyBindDataList: List<AbilityData>?
    ): CarFusionData? {
        // All six arguments are forwarded unchanged; onlyBindDataList may be null and its meaning
        // is left to the manager.
        return try {
            dataPort.autoBind(uniqueId, flag, infoData, brand, modelId, onlyBindDataList)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "autoBind:", e)
            null
        }
    }

    /**
     * autoBind of one source found by company and car
     */
    suspend fun autoBind(flag: FlagValue<FusionFlag>, companyId: String, carId: String): CarFusionData? {
        // This overload is not part of FusionCarPort and has no override modifier; it binds a
        // single source identified by company and car id.
        return try {
            // Called on the CarFusionDataManager class name, not on dataPort, so this path reaches
            // the manager's companion or object member rather than the instance passed to the
            // constructor.
            CarFusionDataManager.autoBind(flag, companyId, carId)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "autoBind:", e)
            null
        }
    }

    /**
     * setCarName
     */
    override suspend fun setCarName(uniqueId: Int, carName: String): CarFusionData? {
        return try {
            // Returns the updated record from the manager, or null if renaming threw.
            dataPort.setCarName(uniqueId, carName)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "setCarName:", e)
            null
        }
    }

    /**
     * updateConnectionStatus
     */
    override suspend fun updateConnectionStatus(uniqueId: Int, connectionStatus: ConnectionStatus) {
        try {
            // Failures while storing the status are only logged, so getConnectionStatus may still
            // report the previous value.
            dataPort.updateConnectionStatus(uniqueId, connectionStatus)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "updateConnectionStatus:", e)
        }
    }

    /**
     * connect
     */
    override suspend fun connect(uniqueId: Int): ConnectOCarResult {
        return try {
            dataPort.connect(uniqueId)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "connect:", e)
            // On an exception, a result built with -1 is returned.
            ConnectOCarResult(-1)
        }
    }

    /**
     * notifyDataClear
     */
    override suspend fun notifyDataClear(connectFlag: FusionFlag.CarConnectFlag) {
        try {
            // Forwards only the connect flag; whatever clearing it triggers happens in the
            // manager.
            dataPort.notifyDataClear(connectFlag)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "notifyDataClear:", e)
        }
    }

    /**
     * unbind
     */
    override suspend fun unbind(uniqueId: Int, flag: FlagValue<FusionFlag>): CarFusionData? {
        return try {
            dataPort.unbind(uniqueId, flag)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "unbind:", e)
            null
        }
    }

    /**
     * getCarFusionData
     */
    override suspend fun getCarFusionData(uniqueId: Int): CarFusionData? {
        // Single-record lookup by uniqueId, with null for both missing records and errors.
        return try {
            dataPort.getCarFusionData(uniqueId)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getCarFusionData:", e)
            null
        }
    }

    /**
     * getConnectionStatus
     */
    override suspend fun getConnectionStatus(uniqueId: Int, flag: FlagValue<FusionFlag>): ConnectionStatus {
        return try {
            // Falls back to NOT_CONNECTED on error, so a failed query reads as disconnected rather
            // than as an unknown state.
            dataPort.getConnectionStatus(uniqueId, flag)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getConnectionStatus:", e)
            ConnectionStatus.NOT_CONNECTED
        }
    }

    /**
     * getCarImage
     */
    override suspend fun getCarImage(uniqueId: Int): String {
        // An empty string is returned on failure, so callers should treat an empty image value as
        // absent.
        return try {
            dataPort.getCarImage(uniqueId)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getCarImage:", e)
            ""
        }
    }

    /**
     * getAggregationCompanies
     */
    override suspend fun getAggregationCompanies(flag: FlagValue<FusionFlag>, modelId: String): List<Company> {
        // Unlike getAggregationCompaniesById, this lookup also takes a fusion flag; both return an
        // empty list on failure.
        return try {
            dataPort.getAggregationCompanies(flag, modelId)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getAggregationCompanies:", e)
            mutableListOf()
        }
    }

    /**
     * updateModelInfo
     */
    override suspend fun updateModelInfo(onlineCarId: Int, brand: String, uuid: String): CarFusionData? {
        return try {
            // onlineCarId, brand and uuid are passed through as given; null on failure.
            dataPort.updateModelInfo(onlineCarId, brand, uuid)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "updateModelInfo:", e)
            null
        }
    }

    /**
     * oCarAutoBind
     */
    override suspend fun oCarAutoBind(onlineCarId: Int, vin: String): CarFusionData? {
        return try {
            // Binds using a vin string together with the online car id; null if the manager
            // throws.
            dataPort.oCarAutoBind(onlineCarId, vin)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "oCarAutoBind:", e)
            null
        }
    }

    /**
     * callAction
     */
    override suspend fun callAction(action: String): Int {
        // Returns the manager's integer result, or -1 if the action threw.
        return try {
            dataPort.callAction(action)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "callAction:", e)
            -1
        }
    }

    /**
     * updateShowData
     */
    override suspend fun updateShowData() {
        // Has no arguments or result; errors from refreshing the data are logged and dropped.
        try {
            dataPort.updateShowData()
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "updateShowData:", e)
        }
    }

    /**
     * updateOfflineAbilityChange
     */
    override suspend fun updateOfflineAbilityChange(uniqueId: Int, abilities: List<AbilityData>) {
        // Offline counterpart of updateOnlineAbilityChange, with the same log-only failure
        // handling.
        try {
            dataPort.updateOfflineAbilityChange(uniqueId, abilities)
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "updateOfflineAbilityChange:", e)
        }
    }

    companion object {
        /**
         * Log tag shared by every error message in this class, each of which prefixes the method
         * name.
         */
        private const val TAG = "CarLink.APP.CarFusionDataUseCase"
    }
}
