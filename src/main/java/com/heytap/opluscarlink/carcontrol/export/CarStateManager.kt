/*
 * Gives other modules car, account, company and remote-key data through CarStateService, mostly by
 * handing each call to carInfoProcessor, carStatusProcessor, rkeSdkProcessor, CompanyInfoManager
 * or CommandManager. Each car lookup builds a request with CarInfoRequestBuilder and passes it to
 * getCarInfoList. It reads the returned list only when mResponseMsg equals SUCCEED, and otherwise
 * yields null. Company lookups and some status work switch to Dispatchers.IO.
 * notifyCardVehicleStatus and onCarInfoChange launch their own IO coroutines and return without
 * waiting. The companion object holds one lazily created shared instance.
 */
package com.heytap.opluscarlink.carcontrol.export

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import app.CarStatusUtils.applicationContext
import app.carinfo.CarCallback
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.data.torderen.TORDERENSkillConfigRepositoryImpl
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@RouterService(interfaces = [(CarStateService::class)])
internal open class CarStateManager : CarStateService {

    private val skillConfigRepository by lazy { TORDERENSkillConfigRepositoryImpl(applicationContext) }

    override fun registCarListener(listener: CarCallback?) {
        CommandManager.registCarListener(listener)
    }

    /**
     * A null variable falls back to retrieve level 1. On SUCCEED the whole list is returned, which
     * may itself be null. Any other response gives null.
     */
    override suspend fun getAllCars(variable: Int?): List<CarInfo>? {
        val requestBuild = CarInfoRequestBuilder()
            .setIsSyncAllCar(true)
            .build()
        val result = carInfoProcessor.getCarInfoList(request = requestBuild, retrieveLevel = variable ?: 1)
        return when (result.mResponseMsg) {
            SUCCEED -> {
                result?.mCarInfoList
            }

            else -> {
                null
            }
        }
    }

    override suspend fun getCompanyInfoList(): List<CompanyInfo>? {
        return withContext(Dispatchers.IO) {
            CompanyInfoManager.getInstance().getCompanyInfoList()
        }
    }

    /**
     * Returns the first entry whose mCurrentCar is true. For example, in a list of three cars
     * where only the second is current, the second is returned. If no car is current, or the
     * response is not SUCCEED, the result is null.
     */
    override suspend fun getCurrentCar(variable: Int): CarInfo? {
        val requestBuild = CarInfoRequestBuilder()
            .setIsSyncAllCar(false)
            .build()
        return carInfoProcessor.getCarInfoList(request = requestBuild, retrieveLevel = variable).let { carInfoResult ->
            when (carInfoResult.mResponseMsg) {
                SUCCEED -> {
                    val filter = carInfoResult.mCarInfoList?.filter {
                        it.mCurrentCar
                    }
                    filter?.let {
                        if (it.isNotEmpty()) it[0] else null
                    }
                }

                else -> null
            }
        }
    }

    override suspend fun getAccountOwner(): AccountInfo {
        return carInfoProcessor.getAccountOwner()
    }

    override suspend fun getAccountUserBySpaceId(spaceId: String): List<AccountInfo>? {
        // The method's own name is passed as the second argument, as in getAccountUserByCarId
        // below.
        return carInfoProcessor.getAccountUserListById(spaceId, "getAccountUserBySpaceId")
    }

    override suspend fun getAccountUserByCarId(carId: String): List<AccountInfo>? {
        return carInfoProcessor.getAccountUserListByLocalCarId(carId, "getAccountUserByCarId")
    }

    /**
     * The request already names the car through setSelfCarId, but the result is still filtered on
     * mId equality. The first match is returned, or null if nothing matches. The logged size is
     * the number of matching entries.
     */
    override suspend fun getCar(carId: String, variable: Int): CarInfo? {
        val requestBuild = CarInfoRequestBuilder()
            .setIsSyncAllCar(false)
            .setSelfCarId(carId)
            .build()
        return carInfoProcessor.getCarInfoList(request = requestBuild, retrieveLevel = variable).let { carInfoResult ->
            when (carInfoResult.mResponseMsg) {
                SUCCEED -> {
                    val filter = carInfoResult.mCarInfoList?.filter {
                        it.mId.equals(carId)
                    }
                    LogUtils2.logDebug(CarStateManager::class.java.simpleName, "getCar :${filter?.size}")
                    filter?.let {
                        if (it.isNotEmpty()) it[0] else null
                    }
                }

                else -> null
            }
        }
    }

    override suspend fun sendRearMessageToTTS(digitalKeyId: String?, type: Int) {
        // The integer type becomes the message code as a string, so type 3 is sent as "3".
        TTSManagerPost.postOpportunity(msgCode = type.toString() + "", carId = digitalKeyId, source = "DigitalKey Notify CarLink")
    }

    override suspend fun getCompanyInfoByWaitInit(timeout: Long, companyId: String): CompanyInfo? {
        // ensureInited(timeout) is called before the lookup, on the IO dispatcher. This is the
        // only difference from getCompanyInfo below.
        return withContext(Dispatchers.IO) {
            ensureInited(timeout)
            CompanyInfoManager.getInstance().getCompanyInfo(companyId)
        }
    }

    suspend fun getCompanyInfo(companyId: String): CompanyInfo? {
        return withContext(Dispatchers.IO) {
            CompanyInfoManager.getInstance().getCompanyInfo(companyId)
        }
    }

    override suspend fun getCurrentNotifyCardVehicleStatus(digitalKeyId: String?): Int {
        return carStatusProcessor.getCurrentNotifyCardVehicleStatus(digitalKeyId)
    }

    /**
     * State 0 re-checks the car status; any other state reports a device status code
     * that depends on the state and on whether Bluetooth is enabled.
     */
    fun notifyCardVehicleStatus(digitalKeyId: String, state: Int) {
        // A new scope is created on every call, so the caller returns before any status is checked
        // or reported.
        CoroutineScope(Dispatchers.IO).launch {
            when (state) {
                // State 1 always reports 22006, whatever the Bluetooth state.
                1 -> {
                    LogUtils2.logDebugLong(TAG, "notifyCardVehicleStatus code:" + 22006)
                    carStatusProcessor.notifyStatus(
                        digitalKeyId,
                        22006,
                        null,
                        null,
                        ""
                    )
                }

                0 -> {
                    carStatusProcessor.checkCarStatus(digitalKeyId)
                }

                else -> {
                    // For states other than 0 and 1, the code starts at 22004 and becomes 22005
                    // only when an adapter exists and is enabled. For example, state 2 with
                    // Bluetooth off gives 22004. If no BluetoothManager is returned, the safe cast
                    // yields null and the code also stays 22004.
                    val bluetoothManager =
                        applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                    val bluetoothAdapter: BluetoothAdapter? = bluetoothManager?.adapter
                    var logCode: Int = 22004
                    if ((bluetoothAdapter != null) && bluetoothAdapter.isEnabled) {
                        logCode = 22005
                    }
                    LogUtils2.logDebugLong(TAG, "notifyCardVehicleStatus code:" + logCode)
                    carStatusProcessor.notifyStatus(digitalKeyId, logCode, null, null, "")
                }
            }
        }
    }

    /**
     * Returns whatever carInfoProcessor reports for the switch, computed on the IO dispatcher.
     */
    suspend fun setCurrentCarById(carId: String): Boolean {
        return withContext(Dispatchers.IO) {
            carInfoProcessor.setCurrentCarById(carId)
        }
    }

    fun getCarList(type: Int, callback: VehicleCallback) {
        rkeSdkProcessor.getVehicleList(type, callback)
    }

    fun getVehicleId(type: Int, digitIdKey: String?, callback: VehicleCallback) {
        rkeSdkProcessor.getVehicleId(type, digitIdKey, callback)
    }

    fun getRKECapability(carId: String, callback: CapabilityCallback) {
        rkeSdkProcessor.getCapability(carId, callback)
    }

    /**
     * This overload keys the listener by digitIdKey. The callback-only registerRkeListener and
     * unRegisterRkeListener below use other rkeSdkProcessor overloads.
     */
    override fun registerRkeListener(digitIdKey: String?, callback: RKECallback?) {
        rkeSdkProcessor.registerListener(digitIdKey, callback)
    }

    override fun unregisterRkeListener(digitIdKey: String?) {
        rkeSdkProcessor.unregisterListener(digitIdKey)
    }

    fun registerRkeListener(callback: RKECallback?) {
        rkeSdkProcessor.registerListener(callback)
    }

    fun unRegisterRkeListener(callback: RKECallback?) {
        rkeSdkProcessor.unregisterListener(callback)
    }

    suspend fun onActiveResult(data: Any, carId: String, code: Int) {
        withContext(Dispatchers.IO) {
            LogUtils2.logDebugLong(TAG, "Just return the status when car active.")
            // data must be an ExportCarStatus, because the as cast throws ClassCastException
            // otherwise. The status is wrapped with a null second field and forwarded under the
            // given carId and code.
            val carStatus = CarStatusResult(data as ExportCarStatus, null)
            notifyCarStatusChange(carId, code, carStatus, "On active result.")
        }
    }

    fun onCarInfoChange(code: Int, carInfoResult: CarInfoResult, responseMsg: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                when (code) {
                    // Only code 0 passes the new car list on to rkeSdkProcessor.
                    0 -> {
                        rkeSdkProcessor.onCarInfoChange(carInfoResult.mCarInfoList)
                    }

                    else -> {
                    }
                }

            } catch (ex: Exception) {
                // Exceptions from the rkeSdkProcessor update are logged and swallowed, so the
                // observer loop below still runs.
                LogUtils2.logDebugWithThrowable(TAG, "onCarInfoChange Exception", ex)
            }
            // Every observer receives the same code, result and message, including for non-zero
            // codes.
            for (car in observers) {
                car.onCarInfoChange(code, carInfoResult, responseMsg)
            }
        }
    }

    suspend fun getCarInfoByCarId(carId: String, ensureStatus: Boolean): CarInfo? {
        // ensureStatus is passed to carRepository unchanged.
        return carRepository.getCarInfoById(carId, ensureStatus)
    }

    companion object {
        private val TAG: String = CarStateManager::class.java.simpleName

        /**
         * The instance is built on first access. Kotlin's default synchronized lazy creates it
         * only once, even if several threads access it at the same time.
         */
        val instance: CarStateManager by lazy { CarStateManager() }
    }
}
