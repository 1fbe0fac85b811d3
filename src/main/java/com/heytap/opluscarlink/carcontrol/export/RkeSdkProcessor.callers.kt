package com.heytap.opluscarlink.carcontrol.export

import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.data.convert.RkeCarConverter
import com.oplus.carlink.data.rke.DigitalKeyBean
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.data.rke.RkeCarInfo
import com.oplus.carlink.domain.entity.control.AuthResult
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.RKEVerifyParam
import com.oplus.carlink.domain.utils.LogUtils2
import app.CarStatusUtils
import com.heytap.opluscarlink.R
import control.RkeInstruction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * The RKE processor in the form CarStateManager and ControlExportedService call it
 * (RkeSdkProcessor.kt is another version: a RkeProcessor over a RkeDataSource). Its work is done by
 * the pieces beside it: `updateCarInfoToServer` (RkeCarInfoUpdater.kt), the AuthResult senders,
 * RkeCarConvertProvider and DigitalKeyFrameworkProvider.
 */
class RkeSdkProcessor(
    private val carInfoProcessor: CarInfoProcessor,
    private val carStatusProcessor: CarStatusProcessor,
) {

    /** The digital-key framework the RKE cars are reached through. */
    val rkeSdk: DigitalKeyFrameworkManager by lazy(DigitalKeyFrameworkProvider)

    /** Where RKE cars are stored and announced: the car-info processor. */
    internal val dataSource: CarInfoProcessor
        get() = carInfoProcessor

    private val rkeCarConvert: RkeCarConverter by lazy(RkeCarConvertProvider)

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Hands the digital key's car info to [block]: null when the framework has no such key or fails.
     */
    fun queryCarInfo(digitalKeyId: String, block: (RkeCarInfo?) -> Unit) {
        rkeSdk.getDigitalKey(digitalKeyId, object : ResultCallback<DigitalKeyBean?> {
            override fun onResult(t: DigitalKeyBean?) {
                block(t?.let { RkeCarInfo(it) })
            }

            override fun onError(th: Throwable?) {
                LogUtils2.logErrorWithThrowable(TAG, "queryCarInfo($digitalKeyId)", th)
                block(null)
            }
        })
    }

    /**
     * An active digital key updates its car on the server under the key's own name and art
     * (AuthResult 2 on success); a missing or inactive key fails with AuthResult 3.
     */
    fun onActivateRkeCarInfo(info: RkeCarInfo?, channel: Channel<AuthResult>) {
        scope.launch {
            when {
                info == null -> channel.sendActivateRkeCarInfoError()
                info.extensionData == CarInfo.STATUS_RKE_DIGITAL_KEY_ACTIVATING ->
                    info.updateCarInfoToServer(info.carName, info.image ?: "", channel, this@RkeSdkProcessor)
                else -> channel.sendActivateRkeCarInfoResult()
            }
        }
    }

    /** Renames the key's car and sets its image on the server; a missing key fails (AuthResult 3). */
    fun onUpdateRkeCarInfo(info: RkeCarInfo?, name: String, image: String, channel: Channel<AuthResult>) {
        scope.launch {
            if (info == null) {
                sendOnErrorAuthResult(channel)
            } else {
                info.updateCarInfoToServer(name, image, channel, this@RkeSdkProcessor)
            }
        }
    }

    /**
     * Asks the framework for the state of every function stored for the car (its RKE instructions)
     * and gives the car the status they make.
     */
    fun refreshRkeStatus(carId: String) {
        val functionIds = CarLinkDatabase.getInstance(CarStatusUtils.applicationContext)
            .rkeInstructionDao().getInstructionByCarId(carId).orEmpty()
            .map { RkeCarConverter.FunctionIdParser.parseFunctionId(it) }
            .filter { it != 0 }
        LogUtils2.logDebugLong(TAG, "refreshRkeStatus: $carId $functionIds")
        rkeSdk.requestRkeAllStatus(carId, functionIds.toIntArray(), object : ResultCallback<List<RkeInstruction>> {
            override fun onResult(t: List<RkeInstruction>) {
                val carInfo = carInfoProcessor.getCarInfoById(carId) ?: return
                carStatusProcessor.updateCarStatus(carInfo, rkeCarConvert.buildCarStatus(carId, t))
            }

            override fun onError(th: Throwable?) {
                LogUtils2.logErrorWithThrowable(TAG, "refreshRkeStatus($carId)", th)
            }
        })
    }

    /** Makes sure the digital-key framework is bound before the car's status is read or a command sent. */
    fun prepare(carId: String) {
        rkeSdk.ensureConnected {
            LogUtils2.logDebugLong(TAG, "prepare: $carId")
        }
    }

    /** The key's user-authentication grace period as the verify setting shows it (-1 when unknown). */
    fun getUserAuthenticationGracePeriod(digitalKeyId: String): Flow<RKEVerifyParam> {
        val channel = Channel<RKEVerifyParam>()
        queryCarInfo(digitalKeyId) { info ->
            scope.launch { GracePeriodResultSender(info, channel, this@RkeSdkProcessor).run() }
        }
        return channel.receiveAsFlow()
    }

    /** Sets the key's user-authentication grace period (seconds, -1 turns verification off); emits the outcome. */
    fun setUserAuthenticationGracePeriod(digitalKeyId: String, durationTime: Long): Flow<Boolean> {
        val channel = Channel<Boolean>()
        LogUtils2.info(TAG, "set UA setting :$digitalKeyId,$durationTime")
        rkeSdk.setUserAuthenticationGracePeriod(digitalKeyId, durationTime, object : ResultCallback<Void?> {
            override fun onResult(t: Void?) {
                LogUtils2.info(TAG, "setUserAuthenticationGracePeriod success")
                scope.launch { channel.send(true) }
            }

            override fun onError(th: Throwable?) {
                LogUtils2.error(TAG, "setUserAuthenticationGracePeriod:${th?.message ?: "unknown error"}")
                scope.launch { channel.send(false) }
            }
        })
        return channel.receiveAsFlow()
    }

    /**
     * At most 300 s; shown as whole minutes, or as "every time" when under a minute or not set.
     */
    fun buildVerifyParam(time: Int): RKEVerifyParam {
        val duration = if (time > 300) 300 else time
        val minutes = duration / 60
        return if (duration <= 0 || minutes == 0) {
            RKEVerifyParam(duration, R.string.verify_duration_every_time)
        } else {
            RKEVerifyParam(duration, R.string.verify_duration_minute, minutes)
        }
    }

    companion object {
        private const val TAG = "RkeSdkProcessor"

        @JvmStatic
        fun createVerifyParam(processor: RkeSdkProcessor, time: Int): RKEVerifyParam = processor.buildVerifyParam(time)
    }
}
