/*
 * Bridges a callback-based digital key framework to coroutine Flows for binding, activating,
 * connecting, status, Bluetooth and grace-period requests, and keeps the local car table in step.
 * Each Flow-returning method makes its own Channel, registers a ResultCallback with the framework
 * and returns the channel wrapped by FlowUtils.toFlow, while the callbacks send the outcome from a
 * coroutine launched on ioDispatcher. Bind, activate and update first fetch the key's RkeCarInfo
 * and then hand it to dataSource, whose results are forwarded into that same channel.
 * StatusCallback, installed by setControlListener, turns per-key function and execution reports
 * into result triples for RkeControlCallbackManager or into instruction lists for
 * controlInstructionListener.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.CarStatusUtils
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.data.convert.CarStatusConverter
import com.oplus.carlink.data.errorcode.ErrorCode
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.data.rke.DigitalKeyFramework
import com.oplus.carlink.data.rke.RkeCarInfo
import com.oplus.carlink.data.rke.RkeControlCallbackManager
import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.domain.entity.control.AuthResult
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.RKEVerifyParam
import com.platform.usercenter.common.util.FlowUtils
import app.cache.JsonCacheManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import rkemodel.RkeStatusEntry
import rkecontrol.ControlEventListener
import rkecontrol.ControlInstructionListener
import rkecontrol.RkeDataSource
import rkecontrol.RkeProcessor
import retrofit2.HttpException

/**
 * Implements RkeProcessor: dataSource receives car info to save or update,
 * controlInstructionListener receives instruction lists from StatusCallback, and ioDispatcher runs
 * every channel send and every dataSource collection, so a caller can supply another dispatcher.
 */
class RkeSdkProcessor(
    private val dataSource: RkeDataSource,
    private val controlInstructionListener: ControlInstructionListener,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : RkeProcessor {

    /**
     * Built on first use, so no framework object exists until a processor method needs it, and one
     * instance then serves every key id passed to this processor.
     */
    private val digitalKeyFramework: DigitalKeyFramework by lazy { DigitalKeyFramework() }

    /**
     * Used only by StatusCallback, which reaches it through the processor reference it holds.
     */
    private val rkeCarConvert: CarStatusConverter by lazy { CarStatusConverter() }

    override fun bindCar(digitalKeyId: String): Flow<AuthResult> {
        // Channel() is a rendezvous channel, so each send suspends until the Flow's collector
        // takes the value, which is why every send below runs in its own launched coroutine rather
        // than on the callback's thread.
        val channel = Channel<AuthResult>()
        LogUtils2.debug(TAG, "bindCar: $digitalKeyId")
        digitalKeyFramework.getDigitalKey(digitalKeyId, object : ResultCallback {
            override fun onResult(result: Any?) {
                // The framework hands back Any?, and a null result is treated as a failed lookup.
                // A non-null value of another type would make this cast throw inside the callback.
                val carInfo = result as RkeCarInfo?
                LogUtils2.info(TAG, "bindCar,onResult: ${JsonCacheManager.toJson(carInfo)}")
                if (carInfo == null) {
                    CoroutineScope(ioDispatcher).launch {
                        channel.send(AuthResult(AuthResult.TYPE_BIND, false, ErrorCode.ERROR_FAIL_TO_GET_CAR_INFO))
                    }
                } else {
                    // ErrorCodeManager is reset only after a car has been found, before the server
                    // save starts.
                    ErrorCodeManager.getInstance().reset()
                    // The final bind outcome comes from dataSource.saveCarInfo, not from here, and
                    // each AuthResult it emits is forwarded to the caller's channel.
                    saveCarInfoToServer(carInfo, channel)
                }
            }

            override fun onError(ex: Throwable?) {
                LogUtils2.exception(TAG, ex)
                CoroutineScope(ioDispatcher).launch {
                    channel.send(AuthResult(AuthResult.TYPE_BIND, false, ErrorCode.ERROR_FAIL_TO_GET_CAR_INFO))
                }
            }
        })
        // The framework call has already been started above, so the lookup runs before the caller
        // begins collecting, and the send waits for that collector.
        return FlowUtils.toFlow(channel)
    }

    override fun connectVehicle(digitalKeyId: String): Flow<AuthResult> {
        val channel = Channel<AuthResult>()
        LogUtils2.debug(TAG, "connectVehicle($digitalKeyId)")
        // Success carries no payload, so any onResult call counts as connected. Any onError call
        // is reported as ERROR_FAIL_TO_GET_CAR_INFO under TYPE_CONNECT_VEHICLE.
        digitalKeyFramework.connectVehicle(digitalKeyId, object : ResultCallback {
            override fun onResult(o: Any?) {
                LogUtils2.debug(TAG, "connect vehicle success")
                CoroutineScope(ioDispatcher).launch {
                    channel.send(AuthResult(AuthResult.TYPE_CONNECT_VEHICLE, true, ErrorCode.SUCCEEDED))
                }
            }

            override fun onError(ex: Throwable?) {
                LogUtils2.error(TAG, "connectVehicle:${ex?.message ?: "unknown error"}")
                CoroutineScope(ioDispatcher).launch {
                    channel.send(
                        AuthResult(
                            AuthResult.TYPE_CONNECT_VEHICLE,
                            false,
                            ErrorCode.ERROR_FAIL_TO_GET_CAR_INFO
                        )
                    )
                }
            }
        })
        return FlowUtils.toFlow(channel)
    }

    override fun activateRkeCarInfo(digitalKeyId: String): Flow<AuthResult> {
        val channel = Channel<AuthResult>()
        LogUtils2.debug(TAG, "activateRkeCarInfo: $digitalKeyId")
        digitalKeyFramework.getDigitalKey(digitalKeyId, object : ResultCallback {
            override fun onResult(o: Any?) {
                val carInfo = o as RkeCarInfo?
                LogUtils2.info(TAG, "activateRkeCarInfo getDigitalKey,onResult: ${JsonCacheManager.toJson(carInfo)}")
                if (carInfo == null) {
                    CoroutineScope(ioDispatcher).launch {
                        channel.send(AuthResult(AuthResult.TYPE_ACTIVATE, false, ErrorCode.ERROR_FAIL_TO_GET_CAR_INFO))
                    }
                } else if (carInfo.status == "STATUS_ACTIVE") {
                    // Reached only when status equals the exact string STATUS_ACTIVE, with a
                    // missing brand or model passed on as an empty string. Any other status,
                    // including null, yields ERROR_CAR_INFO_INACTIVE.
                    updateCarInfoToServer(carInfo, carInfo.carBrand ?: "", carInfo.carModel ?: "", channel)
                } else {
                    CoroutineScope(ioDispatcher).launch {
                        channel.send(AuthResult(AuthResult.TYPE_ACTIVATE, false, ErrorCode.ERROR_CAR_INFO_INACTIVE))
                    }
                }
            }

            override fun onError(ex: Throwable?) {
                LogUtils2.exception(TAG, ex)
                CoroutineScope(ioDispatcher).launch {
                    channel.send(AuthResult(AuthResult.TYPE_ACTIVATE, false, ErrorCode.ERROR_FAIL_TO_GET_CAR_INFO))
                }
            }
        })
        return FlowUtils.toFlow(channel)
    }

    /**
     * Emits a raw Int that is either the status the framework reports or
     * ERROR_FAIL_TO_GET_CAR_INFO, so a collector can tell them apart only by value.
     */
    override fun getVehicleStatus(digitalKeyId: String): Flow<Int> {
        val channel = Channel<Int>()
        digitalKeyFramework.getVehicleStatus(digitalKeyId, object : ResultCallback {
            override fun onResult(o: Any?) {
                val status = o as Int?
                LogUtils2.info(TAG, "get vehicle status:$status")
                if (status == null) {
                    // A null status is replaced by the error code in the same Int stream.
                    CoroutineScope(ioDispatcher).launch { channel.send(ErrorCode.ERROR_FAIL_TO_GET_CAR_INFO) }
                } else {
                    CoroutineScope(ioDispatcher).launch {
                        channel.send(status)
                    }
                }
            }

            override fun onError(ex: Throwable?) {
                LogUtils2.error(TAG, "connectVehicle:${ex?.message ?: "unknown error"}")
                CoroutineScope(ioDispatcher).launch {
                    channel.send(ErrorCode.ERROR_FAIL_TO_GET_CAR_INFO)
                }
            }
        }, false)
        return FlowUtils.toFlow(channel)
    }

    override fun updateRkeCarInfo(digitalKeyId: String, carBrand: String, carModel: String): Flow<AuthResult> {
        val channel = Channel<AuthResult>()
        LogUtils2.debug(TAG, "updateRkeCarInfo: $digitalKeyId , $carBrand , $carModel")
        digitalKeyFramework.getDigitalKey(digitalKeyId, object : ResultCallback {
            override fun onResult(o: Any?) {
                val carInfo = o as RkeCarInfo?
                LogUtils2.info(TAG, "updateCarInfo,onResult: ${JsonCacheManager.toJson(carInfo)}")
                if (carInfo == null) {
                    CoroutineScope(ioDispatcher).launch {
                        channel.send(AuthResult(AuthResult.TYPE_UPDATE, false, ErrorCode.ERROR_FAIL_TO_GET_CAR_INFO))
                    }
                } else {
                    // Unlike activateRkeCarInfo, this path skips the status check and uses the
                    // caller's brand and model instead of the values stored on the key.
                    updateCarInfoToServer(carInfo, carBrand, carModel, channel)
                }
            }

            override fun onError(ex: Throwable?) {
                LogUtils2.exception(TAG, ex)
                CoroutineScope(ioDispatcher).launch {
                    channel.send(AuthResult(AuthResult.TYPE_UPDATE, false, ErrorCode.ERROR_FAIL_TO_GET_CAR_INFO))
                }
            }
        })
        return FlowUtils.toFlow(channel)
    }

    /**
     * Follows the same Int contract as getVehicleStatus. Each onResult call launches its own send,
     * so if the framework reports more than once, the collector receives each value in turn.
     */
    override fun registerVehicleStatus(digitalKeyId: String): Flow<Int> {
        val channel = Channel<Int>()
        digitalKeyFramework.registerVehicleStatus(digitalKeyId, object : ResultCallback {
            override fun onResult(o: Any?) {
                val status = o as Int?
                LogUtils2.info(TAG, "register vehicle status:$status")
                if (status == null) {
                    CoroutineScope(ioDispatcher).launch {
                        channel.send(ErrorCode.ERROR_FAIL_TO_GET_CAR_INFO)
                    }
                } else {
                    CoroutineScope(ioDispatcher).launch {
                        channel.send(status)
                    }
                }
            }

            override fun onError(ex: Throwable?) {
                LogUtils2.error(TAG, "registerVehicleStatus:${ex?.message ?: "unknown error"}")
                CoroutineScope(ioDispatcher).launch {
                    channel.send(ErrorCode.ERROR_FAIL_TO_GET_CAR_INFO)
                }
            }
        })
        return FlowUtils.toFlow(channel)
    }

    override fun openBluetooth(digitalKeyId: String): Flow<AuthResult> {
        val channel = Channel<AuthResult>()
        digitalKeyFramework.openBluetooth(digitalKeyId, object : ResultCallback {
            override fun onResult(o: Any?) {
                LogUtils2.info(TAG, "openBluetooth success")
                CoroutineScope(ioDispatcher).launch {
                    channel.send(AuthResult(AuthResult.TYPE_OPEN_BLUETOOTH, true, ErrorCode.SUCCEEDED))
                }
            }

            override fun onError(ex: Throwable?) {
                LogUtils2.error(TAG, "openBluetooth:${ex?.message ?: "unknown error"}")
                CoroutineScope(ioDispatcher).launch {
                    // Every failure is reported as ERROR_OPEN_BLUETOOTH_INVALID_KEY, whatever the
                    // exception was.
                    channel.send(AuthResult(AuthResult.TYPE_OPEN_BLUETOOTH, false, ErrorCode.ERROR_OPEN_BLUETOOTH_INVALID_KEY))
                }
            }
        })
        return FlowUtils.toFlow(channel)
    }

    /**
     * The annotation lets Java callers catch HttpException. The body shown only logs and writes to
     * CarLinkDatabase.
     */
    @Throws(HttpException::class)
    override suspend fun onCarInfoChange(carInfoList: List<CarInfo>) {
        LogUtils2.info(TAG, "onCarInfoChange")
        val db = CarLinkDatabase.getInstance(CarStatusUtils.applicationContext)
        // Replaces the whole stored list: the conversion, the deleteAll and the insertAll run
        // inside one runInTransaction block. An empty carInfoList leaves the table empty.
        db.runInTransaction {
            val carInfoEntities = carInfoList.map { it.convertToEntity() }
            db.carInfoDao().deleteAll()
            db.carInfoDao().insertAll(carInfoEntities)
        }
    }

    /**
     * Emits true on any onResult call and false on any onError call. durationTime is passed to the
     * framework unchanged, with no clamping here.
     */
    override fun setUserAuthenticationGracePeriod(digitalKeyId: String, durationTime: Long): Flow<Boolean> {
        val channel = Channel<Boolean>()
        LogUtils2.info(TAG, "set UA setting :$digitalKeyId,$durationTime")
        digitalKeyFramework.setUserAuthenticationGracePeriod(digitalKeyId, durationTime, object : ResultCallback {
            override fun onResult(o: Any?) {
                LogUtils2.info(TAG, "setUserAuthenticationGracePeriod success")
                CoroutineScope(ioDispatcher).launch {
                    channel.send(true)
                }
            }

            override fun onError(ex: Throwable?) {
                LogUtils2.error(TAG, "setUserAuthenticationGracePeriod:${ex?.message ?: "unknown error"}")
                CoroutineScope(ioDispatcher).launch {
                    channel.send(false)
                }
            }
        })
        return FlowUtils.toFlow(channel)
    }

    override fun getUserAuthenticationGracePeriod(digitalKeyId: String): Flow<RKEVerifyParam> {
        val channel = Channel<RKEVerifyParam>()
        LogUtils2.debug(TAG, "getUserAuthenticationGracePeriod:$digitalKeyId")
        digitalKeyFramework.getDigitalKey(digitalKeyId, object : ResultCallback {
            override fun onResult(o: Any?) {
                val carInfo = o as RkeCarInfo?
                CoroutineScope(ioDispatcher).launch {
                    // A missing car or a null gracePeriod becomes 0, which verifyParam shows as
                    // the every-time text.
                    channel.send(verifyParam(carInfo?.gracePeriod ?: 0))
                }
            }

            override fun onError(ex: Throwable?) {
                LogUtils2.error(TAG, "getUserAuthenticationGracePeriod:${ex?.message ?: "unknown error"}")
                CoroutineScope(ioDispatcher).launch {
                    channel.send(verifyParam(0))
                }
            }
        })
        return FlowUtils.toFlow(channel)
    }

    /**
     * Runs synchronously on the caller's thread, and deleteAll clears every stored car row, not
     * only those for digitalKeyId.
     */
    override fun unBindCar(digitalKeyId: String) {
        digitalKeyFramework.unBindCar(digitalKeyId)
        val db = CarLinkDatabase.getInstance(CarStatusUtils.applicationContext)
        db.carInfoDao().deleteAll()
        LogUtils2.debug(TAG, "unBindCar ,digitalKeyId :$digitalKeyId")
    }

    override fun setControlListener(digitalKeyId: String, controlEventListener: ControlEventListener) {
        // Registers a StatusCallback bound to this key and this processor, whose reports then
        // reach RkeControlCallbackManager and controlInstructionListener.
        digitalKeyFramework.setRkeManagerCallback(digitalKeyId, StatusCallback(digitalKeyId, this))
    }

    /**
     * Caps time at 300 seconds and takes whole minutes by integer division. For example, 150 gives
     * the 2-minute text, 59 gives 0 minutes and so the every-time text, and 400 is capped to 300
     * and shows 5. The returned duration is the capped seconds value, so a negative input is kept
     * as it is while its text is every-time.
     */
    private fun verifyParam(time: Int): RKEVerifyParam {
        //max is 300S
        var duration = time
        if (duration > 300) {
            duration = 300
        }
        val minutes = duration / 60
        val showText = if (duration <= 0 || minutes == 0) {
            CarStatusUtils.applicationContext.getString(R.string.verify_duration_every_time)
        } else {
            CarStatusUtils.applicationContext.getString(R.string.verify_duration_minute, minutes)
        }
        return RKEVerifyParam(duration, showText)
    }

    private fun saveCarInfoToServer(carInfo: RkeCarInfo, channel: Channel<AuthResult>) {
        // Collects dataSource.saveCarInfo on ioDispatcher and relays each item to the caller's
        // channel, suspending on each item until the collector reads it.
        CoroutineScope(ioDispatcher).launch {
            dataSource.saveCarInfo(carInfo).collect { channel.send(it) }
        }
    }

    private fun updateCarInfoToServer(carInfo: RkeCarInfo, carBrand: String, carModel: String, channel: Channel<AuthResult>) {
        // Does the same relay for dataSource.updateCarInfo, shared by activateRkeCarInfo and
        // updateRkeCarInfo.
        CoroutineScope(ioDispatcher).launch {
            dataSource.updateCarInfo(carInfo, carBrand, carModel).collect { channel.send(it) }
        }
    }

    /**
     * Holds one key id and the owning processor, so each report it receives is routed to that
     * key's callback and to the processor's converter and listener.
     */
    class StatusCallback(private val digitalKeyId: String, private val processor: RkeSdkProcessor) :
        DigitalKeyFramework.RkeManagerCallback {
        override fun onFunctionStatus(caseId: Int, functionId: Int, data: ByteArray?) {
            // The error code depends only on functionId, and zero means the report is treated as a
            // usable function status.
            val errorCode = FlowUtils.functionStatusToErrorCode(functionId)
            if (errorCode != 0) {
                //车控指令错误
                val callback = RkeControlCallbackManager.getInstance().getCallback(digitalKeyId)
                // The callback is looked up per key on every report, and if onControlResult is
                // null nothing is delivered. The triple is caseId, functionId and errorCode in
                // that order.
                callback.onControlResult?.invoke(Triple(caseId, functionId, errorCode))
                LogUtils2.debug(TAG, "notifyCarControlMessage by onFunctionStatus")
            } else {
                // 无错误时转换为可用车控指令
                val status = processor.rkeCarConvert.convert(
                    digitalKeyId,
                    listOf(RkeStatusEntry(digitalKeyId, caseId, 0, functionId))
                )
                // A single RkeStatusEntry built from caseId and functionId, with 0 in its third
                // position, is converted, and only its availableControlInstructions are passed on
                // for this key.
                processor.controlInstructionListener.onControlInstructionsChanged(
                    digitalKeyId,
                    status.availableControlInstructions
                )
            }
        }

        override fun onExecutionStatus(caseId: Int, functionId: Int, statusId: Int) {
            // 执行状态转换为 carlink 错误码
            val errorCode = when (statusId) {
                // Worked cases: statusId 17 gives 1024, and 20 gives 22007. 100 lies in the
                // half-open range 80 until 240 and gives 1024, while 240 lies outside it and
                // matches the next branch for 1014. 254 gives 500, and 5 matches nothing and gives
                // 0.
                16, 17, 18, 19 -> 1024
                20 -> 22007
                in 80 until 240 -> 1024
                240, 241, 244, 245 -> 1014
                242, 243 -> 1024
                246, 247, 254, 255 -> 500
                else -> 0
            }
            // Only non-zero codes are logged. The callback below is invoked in every case, so a
            // zero code is still delivered as a result.
            if (errorCode != 0) {
                LogUtils2.error("RkeErrorCode2CarlinkErrorCode", "ExecutionStatus StatusId:$statusId to ErrorCode:$errorCode")
            }
            val callback = RkeControlCallbackManager.getInstance().getCallback(digitalKeyId)
            callback.onControlResult?.invoke(Triple(caseId, functionId, errorCode))
            LogUtils2.debug(TAG, "notifyCarControlMessage by onExecutionStatus")
        }

        override fun onDisconnected(address: String?) {

        }
    }

    companion object {
        private const val TAG = "RkeSdkProcessor"
    }
}
