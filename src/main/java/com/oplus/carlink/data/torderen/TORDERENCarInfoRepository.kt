/*
 * Implements CarRepository for digital-key cars, where only status reading does real work: adding,
 * removing, updating, account checks and car lookups all return false, an empty list or null.
 * observeCarStatus wraps getCarStatusList in a flow. getCarStatusList gets or creates the shared
 * control session for a car id, seeds it once from skill configs and cached remote-control
 * functions, then fills a CarStatus over Bluetooth RKE or a remote network query. checkRkeStatus
 * guards the Bluetooth requests and raises ApiException codes when a check fails.
 */
package com.oplus.carlink.data.torderen

import android.bluetooth.BluetoothManager
import android.content.Context
import app.CarStatusUtils
import app.carinfo.CarRepository
import com.alibaba.fastjson.JSON
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.exception.ApiException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.networklib.NetworkMonitor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withTimeoutOrNull
import org.torderen.android.digitalkey.RemoteControlFunction

class TORDERENCarInfoRepository(private val context: Context) : CarRepository {

    private val skillConfigRepository: TORDERENSkillConfigRepository by lazy {
        TORDERENSkillConfigRepositoryImpl(context)
    }

    private val bluetoothManager by lazy {
        // Resolved on first use, which is inside checkRkeStatus; the !! throws there if the system
        // returns no BluetoothManager.
        context.getSystemService(BluetoothManager::class.java)!!
    }

    override suspend fun addCar(carInfo: CarInfo): Boolean {
        return false
    }

    override suspend fun removeCar(carId: String): Boolean {
        return false
    }

    override suspend fun updateCars(carInfos: List<CarInfo>): Boolean {
        return false
    }

    override suspend fun hasBoundCar(): Boolean {
        return false
    }

    override suspend fun verifyAccount(account: String?): Boolean {
        return false
    }

    override suspend fun loadCars(): List<CarInfo> {
        return arrayListOf()
    }

    override suspend fun refreshCars(): List<CarInfo> {
        return arrayListOf()
    }

    override fun findCar(carId: String?): List<CarInfo> {
        return arrayListOf()
    }

    override suspend fun hasUserAgreed(): Boolean {
        return false
    }

    /**
     * The flow emits one status list each time it is collected, and any ApiException from
     * getCarStatusList reaches the collector.
     */
    override suspend fun observeCarStatus(info: CarInfo): Flow<List<CarStatus>> {
        return flow {
            emit(getCarStatusList(info))
        }
    }

    override suspend fun refreshCarInfo(info: CarInfo): CarInfo? = null

    /**
     * Checks run in this order and the first failure throws: adapter off gives 22004, no key
     * permission gives 22011, key BLE disabled gives 22209, and a false flag gives 22006.
     */
    suspend fun checkRkeStatus(carId: ByteArray, desireRequestRkeVehicleStatus: Boolean) {
        if (!bluetoothManager.adapter.isEnabled) {
            throw ApiException(
                22004, "", ""
            )
        }
        if (!TORDERENDigitalKeyManager.checkPermission(carId)) {
            throw ApiException(
                22011, "", ""
            )
        }
        if (TORDERENDigitalKeyManager.getKeyBleDisabled(carId)) {
            throw ApiException(
                22209, "", ""
            )
        }
        if (!desireRequestRkeVehicleStatus) {
            throw ApiException(
                22006, "", ""
            )
        }
    }

    /**
     * 获取指定车辆的状态
     */
    suspend fun getCarStatusList(info: CarInfo): List<CarStatus> {
        TORDERENDigitalKeyManager.getServiceStatus()

        val carId = info.carId
        val skillConfigs = skillConfigRepository.getSkillConfigs(carId)
        // initRkeConnection runs on every call, including for a reused session, before the
        // once-only seeding below.
        val session = TORDERENControlSessionManager.getOrCreateSession(carId).apply {
            initRkeConnection(skillConfigs)
        }

        LogUtils2.logDebugLong(TAG, "skillConfigs: $skillConfigs")

        // The byte form is what checkRkeStatus and TORDERENDigitalKeyManager take.
        val byteArrayCarId = carId.hexToBytes()
        // compareAndSet lets only the first caller for this session seed it, even under concurrent
        // calls; every later call skips straight to building the status.
        if (session.initialized.compareAndSet(false, true)) {
            skillConfigs.asSequence().forEach {
                // 根据技能配置初始化控制指令
                session.updateControlInstruction(
                    ControlInstructionMapper(info)(it)
                )
            }
            session.skillConfigs = skillConfigs

            // 从本地缓存读取远程控制能力列表
            val remoteControlFunctions = try {
                // Reads a JSON array stored under the car id, defaulting to "[]" so a missing
                // entry yields an empty list; a parse error or a null isControllable, which makes
                // !! throw, also falls back to an empty list.
                arrayListOf<RemoteControlFunction>().apply {
                    JSON.parseArray(
                        SpUtils.getString(
                            CarStatusUtils.applicationContext,
                            "sp_name_remote_control_functions",
                            session.carId,
                            "[]"
                        )
                    ).run {
                        repeat(size) { index ->
                            val obj = getJSONObject(index)
                            add(
                                RemoteControlFunction(
                                    obj.getString("funcName"),
                                    obj.getString("status"),
                                    obj.getString("serviceStatus"),
                                    obj.getBoolean("isControllable")!!,
                                    obj.getIntValue("valueType")
                                )
                            )
                        }
                    }
                }
            } catch (_: Throwable) {
                arrayListOf()
            }
            // The list is replaced while its own lock is held, so code locking the same list never
            // sees it half filled.
            synchronized(session.remoteControlFunctions) {
                session.remoteControlFunctions.clear()
                session.remoteControlFunctions.addAll(remoteControlFunctions)
            }
        }

        // The status starts from the session's cached values, and the branches below overwrite
        // what they refresh.
        val status = CarStatus(info.carId)
        session.useCacheUpdateCarStatus(status)

        val isSupportICCOARKE = session.checkRkeSupport()
        val channelFrequency =
            session.remoteControlFrequency.value
        // Offline or a frequency of 0 gives true; here this value is only logged.
        val desireRequestRkeVehicleStatus =
            !NetworkMonitor.isNetworkAvailable(context) || channelFrequency.toInt() <= 0
        LogUtils2.logDebugLong(
            TAG,
            "isSupportICCOARKE: $isSupportICCOARKE, desireRequestRkeVehicleStatus: $desireRequestRkeVehicleStatus"
        )
        // Branch choice, for example: RKE supported and offline takes this Bluetooth path; online
        // or unsupported but isOnlySupportRke true takes the next; otherwise offline throws 6003;
        // online takes the remote query.
        if (isSupportICCOARKE && !NetworkMonitor.isNetworkAvailable(context)) {
            checkRkeStatus(byteArrayCarId, isSupportICCOARKE)
            // withTimeoutOrNull returns null after 15 seconds instead of throwing, so the
            // connection flags below are set even when no reply came.
            withTimeoutOrNull(15_000) {
                session.requestRkeVehicleStatus()
            }
            status.isConnected = true
            status.isSupportBluetoothControl = true
            status.isBluetoothConnected = true
        } else if (isOnlySupportRke(carId)) {
            checkRkeStatus(byteArrayCarId, isSupportICCOARKE)
            withTimeoutOrNull(15_000) {
                session.requestRkeVehicleStatus()
            }
            status.isConnected = true
            status.isSupportBluetoothControl = true
            status.isBluetoothConnected = true
        } else if (!NetworkMonitor.isNetworkAvailable(context)) {
            throw ApiException(
                6003, "",
                ""
            )
        } else {
            // The inner runCatching absorbs failures of the extra Bluetooth request, so only a
            // queryRemoteVehicleStatus error reaches the handler below.
            runCatching {
                session.queryRemoteVehicleStatus(status)
                // 蓝牙通道的补充查询失败不影响结果
                runCatching {
                    if (session.checkRkeSupport()) {
                        withTimeoutOrNull(15_000) {
                            session.requestRkeVehicleStatus()
                        }
                    }
                }
            }.exceptionOrNull()?.let { e ->
                if (e is ApiException && e.code == 22207) {
                    // Code 22207 is turned into a company-specific code from the exception's
                    // additionalInfo; any other error is rethrown as is.
                    throw ApiException(
                        VehicleSession.parseErrorCode(info.companyId, e.additionalInfo), "", ""
                    )
                }
                throw e
            }
        }
        // Reached only when no branch threw; the status is marked active and given the session's
        // current instructions.
        status.isActive = true
        status.availableControlInstructions = session.getControlInstructions()

        LogUtils2.logDebugLong(TAG, "carStatus ${status.toString()}")
        return listOf(status)
    }

    companion object {
        private const val TAG = "TORDERENCarInfoRepository"
    }
}
