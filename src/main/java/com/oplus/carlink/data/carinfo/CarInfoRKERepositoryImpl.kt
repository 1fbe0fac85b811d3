/*
 * Supplies car status for RKE-controlled cars through a flow backed by a channel, while the other
 * CarRepository members return fixed values. observeCarStatus asks the RKE service for the car's
 * authorization state. Answers that are not -1 cancel the channel with an error code. -1 hands the
 * channel to AuthorizationCallback, which later passes it to RequestAllStatusCallback to deliver
 * statuses. Both callbacks reach back into this class for its DAO, converter and
 * toCancellationException, so a failure at any step cancels the same channel.
 */
package com.oplus.carlink.data.carinfo

import android.content.Context
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.data.convert.RkeCarConverter
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.data.rke.RkeService
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.exception.ControlException
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import app.carinfo.CarRepository
import java.util.concurrent.CancellationException

/**
 * fun：负责获取车辆状态信息
 */
class CarInfoRKERepositoryImpl(
    context: Context,
    val converter: RkeCarConverter
) : CarRepository {

    /**
     * Shared with AuthorizationCallback, which reads the stored instructions for a key id from it.
     */
    val rkeInstructionDao = CarLinkDatabase.getInstance(context).rkeInstructionDao()

    /**
     * 错误转换为 CancellationException，用于 Flow 取消传播
     */
    fun Throwable.toCancellationException(): CancellationException? {
        // The message is expected to be a decimal integer string such as "22011". A null message
        // or any other text yields null.
        val rkeErrorCode = message?.toIntOrNull()
        LogUtils2.logDebug("CarInfoRKERepositoryImpl", "rkeErrorCode:$rkeErrorCode")
        // Example: a Throwable with message "22011" yields a CancellationException whose cause is
        // a ControlException holding 22011 and the text ErrorCodeManager returns for that code.
        return rkeErrorCode?.let {
            CancellationException("rkeException").also { ex ->
                ex.initCause(ControlException(it, ErrorCodeManager.getInstance().getMessageByCode(it)))
            }
        }
    }

    /**
     * This member and the ones after it up to hasUserAgreed return fixed values without calling
     * any service.
     */
    override suspend fun addCar(info: CarInfo): Boolean {
        return false
    }

    override suspend fun removeCar(carId: String): Boolean {
        return false
    }

    override suspend fun updateCars(cars: List<CarInfo>): Boolean {
        return false
    }

    override suspend fun hasBoundCar(): Boolean {
        return false
    }

    override suspend fun verifyAccount(account: String?): Boolean {
        return false
    }

    override suspend fun loadCars(): List<CarInfo> {
        return emptyList()
    }

    override suspend fun refreshCars(): List<CarInfo> {
        return emptyList()
    }

    override fun findCar(carId: String?): Any? {
        return emptyList<CarInfo>()
    }

    override suspend fun hasUserAgreed(): Boolean {
        return false
    }

    /**
     * 用于监听车辆状态数据流（Flow）
     */
    override suspend fun observeCarStatus(carInfo: CarInfo): Flow<List<CarStatus>> {
        // A default Channel has no buffer, so each send in RequestAllStatusCallback suspends until
        // the flow collector receives it.
        val channel = Channel<List<CarStatus>>()
        val vin = carInfo.carId
        val rkeService: RkeService = DigitalKeyFrameworkManager.getInstance()
        // The method returns the flow without waiting on this callback, so results and failures
        // reach the collector only through the channel.
        rkeService.checkAuthorizations(vin!!, object : ResultCallback<Int?> {
            override fun onResult(value: Int?) {
                val authorizations = value as Int?
                LogUtils2.logError("CarInfoRKERepositoryImpl", "checkAuthorizations ,$authorizations")
                // A null value is only logged: the channel is neither cancelled nor fed.
                authorizations?.let {
                    // Branches are checked in order: -3 gives code 22018, -4 or -2 give 22011, any
                    // other value except -1 gives 22019, and only -1 goes on to connect the
                    // vehicle.
                    when {
                        it == -3 -> {
                            channel.cancel(Throwable("22018").toCancellationException())
                        }

                        it == -4 || it == -2 -> {
                            channel.cancel(Throwable("22011").toCancellationException())
                        }

                        it != -1 -> {
                            channel.cancel(Throwable("22019").toCancellationException())
                        }

                        else -> {
                            // authorization = -1，need connect vehicle
                            val rkeService: RkeService = DigitalKeyFrameworkManager.getInstance()
                            rkeService.connectVehicle(
                                vin!!,
                                AuthorizationCallback(this@CarInfoRKERepositoryImpl, vin, channel)
                            )
                        }
                    }
                }
            }

            override fun onError(e: Throwable?) {
                LogUtils2.logError("CarInfoRKERepositoryImpl", "getCarStatusListFlow:onError:${e?.message}")
                e?.let {
                    channel.cancel(it.toCancellationException())
                }
            }
        })
        return channel.receiveAsFlow()
    }

    /**
     * 提供刷新车辆信息的接口，此处不刷新，直接返回 null
     */
    override suspend fun refreshCarInfo(carInfo: CarInfo): CarInfo? {
        return null
    }
}
