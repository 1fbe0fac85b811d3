package com.heytap.opluscarlink.carcontrol.export

import android.content.Context
import app.CarStatusUtils
import com.google.gson.Gson
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoUseCase
import com.oplus.carlink.data.carinfo.CarInfoRepositoryFactory
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

/**
 * Holds the last known status of each car, keeps it in the "car_status_store" preferences file,
 * refreshes it from the car's repository and pushes the export form to the observers of
 * CarStateManager.
 */
class CarStatusProcessor(
    val carInfoProcessor: CarInfoProcessor,
    val controlStatusProcessor: ControlStatusProcessor,
    private val carStateManager: CarStateManager,
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    val carStatusMap = ConcurrentHashMap<String, CarStatus>()
    val loadLock = Any()

    @Volatile
    var loadStatus = 0 // 0: not loaded, 1: loaded from the store

    /** Use case of the app-type repository, used when the user is not logged in. */
    val carInfoUseCase: CarInfoUseCase? by lazy {
        CarInfoRepositoryFactory.createCarInfoRepository(
            CarStatusUtils.applicationContext, ControlType.APP, ""
        )?.let { CarInfoUseCase(it) }
    }

    val statusConverter = StatusConverter()

    inner class StatusConverter {
        fun convert(carInfo: CarInfo?, carStatus: CarStatus?): ExportCarStatus? =
            controlStatusProcessor.buildExportStatus(carInfo, carStatus)
    }

    /** Reads the stored statuses once. */
    fun loadCachedStatus() {
        if (loadStatus == 1) {
            return
        }
        loadCarStatusFromStore()
    }

    fun loadStatusStore(name: String): Map<String, CarStatus>? = readCarStatusMap(name)

    suspend fun loadCarInfoList(): List<CarInfo> {
        carInfoProcessor.ensureLoaded()
        val list = ArrayList(carInfoProcessor.cachedCarInfoList)
        return list.ifEmpty { getAllCarInfoListWithoutLogin() }
    }

    /**
     * Stores the new status of the car, writes it to the store and pushes it to the observers.
     */
    fun updateCarStatus(carInfo: CarInfo, carStatus: CarStatus) {
        carStatusMap[carInfo.carId] = carStatus
        saveCarStatus(carStatus)
        dispatchCarStatus(carInfo.carId, 0, controlStatusProcessor.buildExportStatus(carInfo, carStatus), null, "")
    }

    fun getExportStatus(carId: String): ExportCarStatus? {
        loadCachedStatus()
        val carInfo = carInfoProcessor.getCarInfoById(carId, null)
        return controlStatusProcessor.buildExportStatus(carInfo, carStatusMap[carId])
    }

    /**
     * Like getExportStatus, but a car without any known status gets an inactive one.
     */
    fun getExportCarStatus(carId: String): ExportCarStatus {
        return getExportStatus(carId) ?: controlStatusProcessor.buildExportStatus(
            carInfoProcessor.getCarInfoById(carId, null), CarStatus(carId)
        ) ?: ExportCarStatus(
            carId, mutableListOf(), 0f, 0f, false, 0f, 0f, false, 0L, 0f, null, null, null
        )
    }

    /**
     * Reads the car's status from its repository. Each list the repository emits goes through
     * CarStatusCollector; a failure is pushed with its error code and the cached status.
     */
    suspend fun refreshCarStatus(carId: String) {
        val carInfo = carInfoProcessor.getCarInfoById(carId, null)
        if (carInfo == null) {
            dispatchCarStatus(carId, 5200, null, null, "car info is null")
            return
        }
        val startTime = System.currentTimeMillis()
        val resultCode = Ref.IntRef()
        val errorMessage = Ref.ObjectRef<String?>()
        val pendingReset = Ref.BooleanRef().apply { element = true }
        try {
            val repository = CarInfoRepositoryFactory.createCarInfoRepository(
                CarStatusUtils.applicationContext,
                ControlType.parse(carInfo.controlType),
                carInfo.companyId ?: ""
            ) ?: return
            repository.observeCarStatus(carInfo)?.collect(
                CarStatusCollector(this, carId, startTime, listOf(carId), resultCode, errorMessage, pendingReset)
            )
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) currentCoroutineContext().ensureActive()
            LogUtils2.logErrorWithThrowable("CarStatusProcessor", "refreshCarStatus error", e)
            val code = (e as? com.oplus.carlink.domain.exception.ApiException)?.code ?: 5000
            dispatchCarStatus(carId, code, getExportStatus(carId), null, e.message)
        }
    }

    fun notifyStatusChanged(carId: String, code: Int, exportStatus: ExportCarStatus?, data: Any?, msg: String?) {
        dispatchCarStatus(carId, code, exportStatus, data, msg)
    }

    fun dispatchCarStatus(carId: String, code: Int, exportStatus: ExportCarStatus?, data: Any?, msg: String?) {
        for (observer in carStateManager.observers) {
            observer.onCarStatusChange(carId, code, exportStatus, data, msg ?: "")
        }
        // The observers that take the status as a CarStatusResult (the exported service's clients,
        // the SDK tasks, the connection helper) hear it through the older form.
        carStateManager.notifyCarStatusChange(carId, code, CarStatusResult(exportStatus, null), msg)
    }

    private fun saveCarStatus(carStatus: CarStatus) {
        prefs(STORE_NAME).edit().putString(carStatus.carId, Gson().toJson(carStatus)).apply()
    }

    companion object {
        const val STORE_NAME = "car_status_store"

        private fun prefs(name: String) =
            CarStatusUtils.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

        /** The statuses kept in the named store, by car id; null when the store is empty. */
        fun readCarStatusMap(name: String): Map<String, CarStatus>? {
            val all = prefs(name).all
            if (all.isEmpty()) {
                return null
            }
            val gson = Gson()
            val map = HashMap<String, CarStatus>()
            all.forEach { (carId, value) ->
                if (value is String) {
                    runCatching { gson.fromJson(value, CarStatus::class.java) }.getOrNull()?.let {
                        map[carId] = it
                    }
                }
            }
            return map
        }

        /** Writes the status to the store. */
        fun notifyStatusChanged(carStatus: CarStatus) {
            prefs(STORE_NAME).edit().putString(carStatus.carId, Gson().toJson(carStatus)).apply()
        }
    }
}
