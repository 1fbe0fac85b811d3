/*
 * Tracks the connection state of each fused car entry from two sources: a connect-side state
 * fetched from OCar, and a control-side state pushed through CarCallback. Connect-side values are
 * cached per deviceId and go through applyConnectionStatus, which notifies statusListeners only
 * when the stored value changes. Control-side values are cached per carId in onCarStatusChange.
 * getConnectionStatus uses the flags to return one side or a merge of both. connect and disconnect
 * call the OCar provider with the entry's carId, and the constructor registers the helper with
 * CarStateManager.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import kotlinx.coroutines.Job
import android.app.Application
import android.content.Context
import app.carinfo.CarCallback
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.ConnectOCarResult
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag
import com.oplus.carlink.domain.entity.fusion.isSameValue
import com.oplus.carlink.domain.exception.OCarException
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class CarConnectionHelper(context: Context) : CarCallback {

    /**
     * Last connect-side status per deviceId. It is written only by applyConnectionStatus, and only
     * for entries that have carConnectData.
     */
    private val connectionStatusByDevice = HashMap<Int, ConnectionStatus>()
    /**
     * Each listener gets the deviceId, the flag of the side that changed, and the new status.
     * Listeners run on whichever thread notifies, which is the IO scope for control-side changes.
     */
    val statusListeners =
        ArrayList<(deviceId: Int, flags: FlagValue<FusionFlag>, status: ConnectionStatus) -> Unit>()

    /**
     * Control-side status keyed by carId. While logged in, a carId with no report yet reads as
     * UNKNOWN and is stored that way.
     */
    private val carStatusById = HashMap<String, ConnectionStatus>()

    // 车控协程 scope
    private val scope = CoroutineScope(Dispatchers.IO + Job())

    init {
        // The observer is live from construction, so onCarStatusChange can fill carStatusById
        // before any query.
        CarStateManager.getInstance().addObserver(this)
    }

    /**
     * 连接车机，可传入车机的deviceId
     */
    suspend fun connect(deviceId: Int): ConnectOCarResult {
        // A deviceId with no fusion entry yields code -1 without calling OCar.
        val carFusionData = CarFusionDataManager.getCarFusionData(deviceId)
            ?: return ConnectOCarResult(-1)
        // The block resumes the continuation before returning, so the provider call runs on the
        // caller's thread and never really suspends.
        return suspendCancellableCoroutine { continuation ->
            carFusionData.carConnectData?.aggregationData?.let { carInfoForOCar ->
                val result = runCatching {
                    val bundle = OCarManager.pairsToBundle("carId" to carInfoForOCar.carId)
                    OCarManager.callProvider(bundle, "connect")
                }.map {
                    // Any normal return from the provider maps to code 0, and its return value is
                    // ignored.
                    ConnectOCarResult(0)
                }.recoverCatching { throwable ->
                    if (throwable is OCarException && throwable.code != null) {
                        // An OCarException that carries a code passes it through, so code 3 gives
                        // ConnectOCarResult(3). Any other failure gives -1.
                        ConnectOCarResult(throwable.code!!)
                    } else {
                        ConnectOCarResult(-1)
                    }
                }
                // recoverCatching has turned failures into result codes, so the caller receives a
                // value rather than an exception.
                continuation.resumeWith(result)
            } ?: continuation.resumeWith(Result.success(ConnectOCarResult(-1)))
        }
    }

    /**
     * 断开车机架构，可传入车机的deviceId
     */
    suspend fun disconnect(deviceId: Int): Boolean {
        val carFusionData = CarFusionDataManager.getCarFusionData(deviceId) ?: return false
        val disconnected = suspendCancellableCoroutine { continuation ->
            val result = runCatching {
                // An entry without aggregationData yields false, and the provider is not called.
                val carInfoForOCar = carFusionData.carConnectData?.aggregationData
                if (carInfoForOCar != null) {
                    val bundle = OCarManager.pairsToBundle("carId" to carInfoForOCar.carId)
                    OCarManager.callProvider(bundle, "disconnect")
                    true
                } else {
                    false
                }
            }
            // A thrown error is logged, and getOrDefault then reports it as false.
            result.exceptionOrNull()?.let {
                LogUtils2.logErrorWithThrowable("OCarManager", "disconnect error", it)
            }
            continuation.resumeWith(Result.success(result.getOrDefault(false)))
        }
        // Local state is left unchanged unless the provider call returned normally.
        if (!disconnected) {
            return false
        }
        // NOT_CONNECTED is recorded without asking OCar again, and listeners fire if the stored
        // value differed.
        applyConnectionStatus(carFusionData, ConnectionStatus.NOT_CONNECTED)

        LogUtils2.logDebugLong(TAG, "disconnect: $deviceId")
        return true
    }

    /**
     * Without control data the result is UNKNOWN. When logged out it is NOT_CONNECTED whatever is
     * cached.
     */
    private suspend fun getCarControlConnectionStatus(carFusionData: CarFusionData): ConnectionStatus {
        val carControlData = carFusionData.carControlData ?: return ConnectionStatus.UNKNOWN
        return if (AccountManager.getInstance().isLogin()) {
            carStatusById.computeIfAbsent(carControlData.carId) {
                ConnectionStatus.UNKNOWN
            }
        } else {
            ConnectionStatus.NOT_CONNECTED
        }
    }

    private suspend fun getConnectionStatus(carFusionData: CarFusionData): ConnectionStatus {
        carFusionData.carConnectData ?: return ConnectionStatus.UNKNOWN
        // A failed OCar query becomes UNKNOWN, which is still stored and broadcast. For example, a
        // device cached as CONNECTED whose query throws notifies listeners with UNKNOWN.
        val connectionStatus = runCatching {
            // 向OCar获取连接状态
            OCarManager.getConnectionState(carFusionData)
        }.getOrDefault(ConnectionStatus.UNKNOWN)
        applyConnectionStatus(carFusionData, connectionStatus)
        // The map entry was just written by applyConnectionStatus, so this normally returns the
        // fetched status.
        return connectionStatusByDevice.computeIfAbsent(carFusionData.deviceId) {
            ConnectionStatus.UNKNOWN
        }
    }

    /**
     * 查询同步
     */
    suspend fun getConnectionStatus(deviceId: Int, flags: FlagValue<FusionFlag>): ConnectionStatus {
        val carFusionData = CarFusionDataManager.getCarFusionData(deviceId)
        carFusionData ?: return ConnectionStatus.UNKNOWN

        return when {
            // The single-side branches apply only when the flags name exactly that side and its
            // data exists. Otherwise the value falls through to the merge or to UNKNOWN.
            flags.isSameValue(FusionFlag.CarConnectFlag) && carFusionData.carConnectData != null ->
                getConnectionStatus(carFusionData)
            flags.isSameValue(FusionFlag.CarControlFlag) && carFusionData.carControlData != null ->
                getCarControlConnectionStatus(carFusionData)
            // Both sides are queried. If either is connected the result is CONNECTED, unless the
            // connect side is casting. Both NOT_CONNECTED gives NOT_CONNECTED, and any other mix
            // gives UNKNOWN. For example, connect NOT_CONNECTED with control UNKNOWN gives
            // UNKNOWN.
            flags.containsFlag(FusionFlag.CarConnectFlag) && flags.containsFlag(FusionFlag.CarControlFlag) -> {
                val connectStatus = getConnectionStatus(carFusionData)
                val controlStatus = getCarControlConnectionStatus(carFusionData)
                when {
                    connectStatus.connected || controlStatus.connected -> {
                        // Casting on the connect side takes priority, so connect CASTING_SCREEN
                        // with control CONNECTED yields CASTING_SCREEN.
                        if (connectStatus == ConnectionStatus.CASTING_SCREEN) {
                            ConnectionStatus.CASTING_SCREEN
                        } else {
                            ConnectionStatus.CONNECTED
                        }
                    }

                    (connectStatus == ConnectionStatus.NOT_CONNECTED)
                            && (controlStatus == ConnectionStatus.NOT_CONNECTED)
                    -> ConnectionStatus.NOT_CONNECTED

                    else -> ConnectionStatus.UNKNOWN
                }
            }

            else -> ConnectionStatus.UNKNOWN
        }
    }

    /**
     * 通知所有监听器当前状态发生变化
     */
    private fun notifyStatusChanges(deviceId: Int, flag: FusionFlag, status: ConnectionStatus) {
        LogUtils2.logDebugLong(TAG, "notifyStatusChanges: $deviceId ${flag.value} $status")
        // Listeners are called synchronously, in the order they were added.
        statusListeners.forEach { it.invoke(deviceId, flag, status) }
    }

    /**
     * 主动刷新当前车机与手机的连接状态
     */
    suspend fun updateConnectionStatus(deviceId: Int, status: ConnectionStatus) {
        // An unknown deviceId is ignored. A known entry without carConnectData is also left
        // untouched by applyConnectionStatus.
        val carFusionData = CarFusionDataManager.getCarFusionData(deviceId) ?: return
        applyConnectionStatus(carFusionData, status)
    }

    private fun applyConnectionStatus(
        carFusionData: CarFusionData,
        status: ConnectionStatus,
    ) {
        carFusionData.carConnectData?.let {
            // put returns null on the first write for a device, so the first status always counts
            // as a change and notifies.
            val preStatus = connectionStatusByDevice.put(carFusionData.deviceId, status)
            val processName = Application.getProcessName()
            LogUtils2.logDebugLong(
                TAG,
                "updateConnectionStatus $processName " +
                    "${hashCode()} ${carFusionData.deviceId} -> $preStatus => $status",
            )
            // A repeated status is logged but not broadcast.
            if (preStatus != status) {
                notifyStatusChanges(carFusionData.deviceId, FusionFlag.CarConnectFlag, status)
            }
        }
    }

    override fun notifyUnbindResult(msg: String, unbindResult: Int) {
    }

    /**
     * The verify request is not acted on, and false is returned.
     */
    override fun notifyStartRequestVerify(request: VerifyRequest): Boolean = false

    /**
     * The control request is not acted on, and false is returned.
     */
    override fun notifyStartControlInCarApp(request: ControlRequest): Boolean = false

    override fun onCarStatusChange(carId: String, event: Int, result: CarStatusResult?, msg: String) {
        // Event 0 means CONNECTED unless isConnected is explicitly false, so a null result or null
        // isConnected counts as connected. Any nonzero event means NOT_CONNECTED.
        val status = if (event == 0) {
            if (result?.mExportCarStatus?.isConnected != false) {
                ConnectionStatus.CONNECTED
            } else {
                ConnectionStatus.NOT_CONNECTED
            }
        } else {
            ConnectionStatus.NOT_CONNECTED
        }
        // The cache is updated before the launch, so a query made right after this callback
        // already sees the new value.
        carStatusById[carId] = status

        scope.launch {
            // Only the first fusion entry whose control carId matches is notified. The
            // notification is sent even when the status is unchanged.
            CarFusionDataManager.getAllCarFusionDataList().find { carFusionData ->
                carFusionData.carControlData?.carId == carId
            }?.let { carFusionData ->
                notifyStatusChanges(carFusionData.deviceId, FusionFlag.CarControlFlag, status)
            }
        }
    }

    override fun onControlResult(carId: String, event: Int, result: ControlResult?, msg: String) {
    }

    override fun notifyUserAgreementResult(result: Boolean) {
    }

    override fun onCarInfoChange(event: Int, carInfoResult: CarInfoResult?, msg: String) {
    }

    companion object {
        private const val TAG = "CarConnectionHelper"
    }
}
