/*
 * Each suspend method forwards its arguments unchanged to the wrapped ICarFusionDataProcessor and
 * returns whatever that processor returns. When the processor throws, the error is logged under
 * one shared tag with the method name as the message prefix, and a fixed fallback is returned
 * instead. Single records fall back to null, lists to a new empty mutable list, the image to an
 * empty string, codes to -1, disconnect to false, and connection status to NOT_CONNECTED. The
 * processor is the only state; this class adds no ordering rules of its own and keeps no cache.
 */
package com.oplus.carlink.usecase

import android.util.Log
import com.oplus.carlink.data.fusion.UniversalProcessRequest
import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.BrandInfo
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.ConnectOCarResult
import com.oplus.carlink.domain.entity.fusion.UnionDevice
import com.oplus.carlink.domain.port.fusion.CarFusionDataProcessor
import com.oplus.carlink.domain.port.fusion.ICarFusionDataProcessor

/**
 * Delegates every call to the wrapped processor, logging failures and
 * returning a default value instead of propagating them.
 */
class CarFusionDataUseCase(private val processor: ICarFusionDataProcessor) : ICarFusionDataProcessor {
    /**
     * Builds the concrete CarFusionDataProcessor from a UniversalProcessRequest. Callers holding
     * only the request object can then create the use case, while the primary constructor accepts
     * any ICarFusionDataProcessor implementation.
     */
    constructor(processor: UniversalProcessRequest) : this(CarFusionDataProcessor(processor))

    companion object {
        // Every Log.e in this class uses this one tag, so the message prefix, such as "unbind:",
        // is what tells log lines for different calls apart.
        private const val TAG = "CarLink.APP.CarFusionDataUseCase"
    }

    /**
     * Returns Unit, so a failure is only logged; the caller gets no signal that the processor
     * threw.
     */
    override suspend fun migrated(companyId: FlagValue<FusionFlag>) {
        try {
            processor.migrated(companyId)
        } catch (t: Throwable) {
            Log.e(TAG, "migrated:", t)
        }
    }

    /**
     * A null result means either that the processor itself returned null or that it threw, and the
     * caller cannot tell which.
     */
    override suspend fun oCarAutoBind(carId: Int, oCarId: String): CarFusionData? {
        return try {
            processor.oCarAutoBind(carId, oCarId)
        } catch (t: Throwable) {
            Log.e(TAG, "oCarAutoBind:", t)
            null
        }
    }

    override suspend fun setCarName(carId: Int, carName: String): CarFusionData? {
        return try {
            processor.setCarName(carId, carName)
        } catch (t: Throwable) {
            Log.e(TAG, "setCarName:", t)
            null
        }
    }

    /**
     * The processor receives the oCarId flag value and carCompany string exactly as passed;
     * nothing here checks them or makes them uniform.
     */
    override suspend fun getAggregationCompanies(
        oCarId: FlagValue<FusionFlag>,
        carCompany: String,
    ): List<Company> {
        return try {
            processor.getAggregationCompanies(oCarId, carCompany)
        } catch (t: Throwable) {
            Log.e(TAG, "getAggregationCompanies:", t)
            // A new empty list is created on each failure, so a caller that adds to it changes no
            // shared state.
            mutableListOf<Company>()
        }
    }

    override suspend fun getCarFusionData(id: Int): CarFusionData? {
        return try {
            processor.getCarFusionData(id)
        } catch (t: Throwable) {
            Log.e(TAG, "getCarFusionData:", t)
            null
        }
    }

    /**
     * Like migrated, this hides failures: the notification may not have happened even though the
     * call returned normally.
     */
    override suspend fun notifyDataClear(oCarId: FlagValue<FusionFlag>) {
        try {
            processor.notifyDataClear(oCarId)
        } catch (t: Throwable) {
            Log.e(TAG, "notifyDataClear:", t)
        }
    }

    /**
     * The empty fallback looks the same as a car that truly has no bound entries.
     */
    override suspend fun getBindCarFusionDataList(
        id: Int,
        oCarId: FlagValue<FusionFlag>,
    ): List<CarFusionData> {
        return try {
            processor.getBindCarFusionDataList(id, oCarId)
        } catch (t: Throwable) {
            Log.e(TAG, "getBindCarFusionDataList:", t)
            mutableListOf()
        }
    }

    override suspend fun unbind(id: Int, oCarId: FlagValue<FusionFlag>): CarFusionData? {
        return try {
            processor.unbind(id, oCarId)
        } catch (t: Throwable) {
            Log.e(TAG, "unbind:", t)
            null
        }
    }

    /**
     * The set flag is passed through untouched; whether the delete took effect cannot be seen from
     * the return value.
     */
    override suspend fun delete(id: Int, oCarId: FlagValue<FusionFlag>, set: Boolean) {
        try {
            processor.delete(id, oCarId, set)
        } catch (t: Throwable) {
            Log.e(TAG, "delete:", t)
        }
    }

    override suspend fun getBrandInfo(id: Int, carName: String): BrandInfo? {
        return try {
            processor.getBrandInfo(id, carName)
        } catch (t: Throwable) {
            Log.e(TAG, "getBrandInfo:", t)
            null
        }
    }

    /**
     * selectedAbilities is passed by reference. Any changes the processor makes to that mutable
     * list are visible to the caller after the call, even when it then throws.
     */
    override suspend fun autoBind(
        channelKey: String,
        oCarId: FlagValue<FusionFlag>,
        aggregationData: CommonAggregationData,
        carCompany: String,
        carName: String,
        selectedAbilities: MutableList<AbilityData>,
    ): CarFusionData? {
        return try {
            processor.autoBind(channelKey, oCarId, aggregationData, carCompany, carName, selectedAbilities)
        } catch (t: Throwable) {
            Log.e(TAG, "autoBind:", t)
            null
        }
    }

    /**
     * Failure yields an empty device list, the same result as having no devices.
     */
    override suspend fun getDevices(): List<UnionDevice> {
        return try {
            processor.getDevices()
        } catch (t: Throwable) {
            Log.e(TAG, "getDevices:", t)
            mutableListOf()
        }
    }

    override suspend fun updateModelInfo(id: Int, modelId: String, modelName: String): CarFusionData? {
        return try {
            processor.updateModelInfo(id, modelId, modelName)
        } catch (t: Throwable) {
            Log.e(TAG, "updateModelInfo:", t)
            null
        }
    }

    /**
     * ConnectOCarResult is non-null here, so failure is reported by building one with -1 rather
     * than by returning null.
     */
    override suspend fun connect(id: Int): ConnectOCarResult {
        return try {
            processor.connect(id)
        } catch (t: Throwable) {
            Log.e(TAG, "connect:", t)
            ConnectOCarResult(-1)
        }
    }

    override suspend fun getCarFusionDataByOCarId(oCarId: String): CarFusionData? {
        return try {
            processor.getCarFusionDataByOCarId(oCarId)
        } catch (t: Throwable) {
            Log.e(TAG, "getCarFusionDataByOCarId:", t)
            null
        }
    }

    /**
     * A failed status update is swallowed, so the stored status may stay unchanged without the
     * caller knowing.
     */
    override suspend fun updateConnectionStatus(id: Int, status: ICarFusionDataProcessor.ConnectionStatus) {
        try {
            processor.updateConnectionStatus(id, status)
        } catch (t: Throwable) {
            Log.e(TAG, "updateConnectionStatus:", t)
        }
    }

    override suspend fun getCarFusionDataByCompanyIdAndCarId(
        oCarId: FlagValue<FusionFlag>,
        carId: String,
        carName: String,
    ): CarFusionData? {
        return try {
            processor.getCarFusionDataByCompanyIdAndCarId(oCarId, carId, carName)
        } catch (t: Throwable) {
            Log.e(TAG, "getCarFusionDataByCompanyIdAndCarId:", t)
            null
        }
    }

    /**
     * The caller's carData is passed on unchanged. A null result can mean the processor returned
     * null or that it threw.
     */
    override suspend fun updateDevice(carData: CarFusionData): CarFusionData? {
        return try {
            processor.updateDevice(carData)
        } catch (t: Throwable) {
            Log.e(TAG, "updateDevice:", t)
            null
        }
    }

    override suspend fun getAllCarFusionDataList(): List<CarFusionData> {
        return try {
            processor.getAllCarFusionDataList()
        } catch (t: Throwable) {
            Log.e(TAG, "getAllCarFusionDataList:", t)
            mutableListOf()
        }
    }

    /**
     * The abilities list goes to the processor as the same instance; a failure leaves no trace
     * apart from the log line.
     */
    override suspend fun updateOnlineAbilityChange(id: Int, abilities: MutableList<AbilityData>) {
        try {
            processor.updateOnlineAbilityChange(id, abilities)
        } catch (t: Throwable) {
            Log.e(TAG, "updateOnlineAbilityChange:", t)
        }
    }

    override suspend fun handBind(
        id: Int,
        type: Int,
        oCarId: FlagValue<FusionFlag>,
    ): CarFusionData? {
        return try {
            processor.handBind(id, type, oCarId)
        } catch (t: Throwable) {
            Log.e(TAG, "handBind:", t)
            null
        }
    }

    /**
     * The return type is a non-null String, so failure returns the empty-string literal rather
     * than null.
     */
    override suspend fun getCarImage(id: Int): String {
        return try {
            processor.getCarImage(id)
        } catch (t: Throwable) {
            Log.e(TAG, "getCarImage:", t)
            ""
        }
    }

    override suspend fun updateShowData(subset: Int, id: Int, backgroundRoundColor: Long): CarFusionData? {
        return try {
            processor.updateShowData(subset, id, backgroundRoundColor)
        } catch (t: Throwable) {
            Log.e(TAG, "updateShowData:", t)
            null
        }
    }

    override suspend fun getOfflineAbilities(id: Int): List<AbilityData> {
        return try {
            processor.getOfflineAbilities(id)
        } catch (t: Throwable) {
            Log.e(TAG, "getOfflineAbilities:", t)
            mutableListOf()
        }
    }

    /**
     * Mirrors updateOnlineAbilityChange for the offline set, with the same pass-through of the
     * mutable list and the same swallowed failure.
     */
    override suspend fun updateOfflineAbilityChange(id: Int, abilities: MutableList<AbilityData>) {
        try {
            processor.updateOfflineAbilityChange(id, abilities)
        } catch (t: Throwable) {
            Log.e(TAG, "updateOfflineAbilityChange:", t)
        }
    }

    /**
     * false covers both a processor that reported false and one that threw.
     */
    override suspend fun disconnect(id: Int): Boolean {
        return try {
            processor.disconnect(id)
        } catch (t: Throwable) {
            Log.e(TAG, "disconnect:", t)
            false
        }
    }

    /**
     * The failure value -1 cannot be told apart from a processor that itself returns -1 for this
     * action.
     */
    override suspend fun callAction(action: String): Int {
        return try {
            processor.callAction(action)
        } catch (t: Throwable) {
            Log.e(TAG, "callAction:", t)
            -1
        }
    }

    /**
     * On failure the status reads as NOT_CONNECTED, so callers that branch on status treat an
     * error as a disconnected car.
     */
    override suspend fun getConnectionStatus(
        id: Int,
        oCarId: FlagValue<FusionFlag>,
    ): ICarFusionDataProcessor.ConnectionStatus {
        return try {
            processor.getConnectionStatus(id, oCarId)
        } catch (t: Throwable) {
            Log.e(TAG, "getConnectionStatus:", t)
            ICarFusionDataProcessor.ConnectionStatus.NOT_CONNECTED
        }
    }

    /**
     * The id here is a String, unlike the Int ids above; it is forwarded unchanged, and failure
     * gives an empty company list.
     */
    override suspend fun getAggregationCompaniesById(id: String): List<Company> {
        return try {
            processor.getAggregationCompaniesById(id)
        } catch (t: Throwable) {
            Log.e(TAG, "getAggregationCompaniesById:", t)
            mutableListOf()
        }
    }
}
