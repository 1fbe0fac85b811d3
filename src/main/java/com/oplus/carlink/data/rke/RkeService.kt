package com.oplus.carlink.data.rke

import com.heytap.opluscarlink.carcontrol.breeno.BreenoCallback
import com.heytap.opluscarlink.carcontrol.export.VehicleStatusCallback
import com.heytap.opluscarlink.carcontrol.viewmodel.CarStatusCallback
import com.heytap.opluscarlink.carcontrol.viewmodel.StatementPermissionCallback
import com.heytap.opluscarlink.carcontrol.viewmodel.SupportCapacityCallback
import com.oplus.carlink.data.carinfo.RequestAllStatusCallback
import com.oplus.carlink.data.control.RkeResultCallback

interface RkeService {
    /**
     * For functionId 2, the statusId reaching both status methods is already folded to 0 or 1 by
     * the tasks in this package.
     */
    interface ExecutionCallback {
        fun onExecutionStatus(functionId: Int, actionId: Int, statusId: Int)

        /**
         * Called directly only when the manager has no callback of its own; otherwise statuses are
         * queued as RkeInstruction and flushed after 200 ms.
         */
        fun onFunctionStatus(functionId: Int, statusId: Int)

        fun onComplete()
    }

    fun removeCar(carId: String)

    suspend fun getFunctionState(carId: String): Int

    suspend fun getCarState(carId: String): Int

    fun setFunctionListener(carId: String, callback: SupportCapacityCallback)

    fun bindCar(executionCallback: ExecutionCallback, carId: String)

    fun registerFunctionListener(carId: String, callback: VehicleStatusCallback)

    fun setAuthenticationGracePeriod(carId: String, gracePeriod: Long, callback: RkeSdkProcessorGracePeriodCallback)

    fun setCarInfo(carId: String, index: IntArray, callback: RequestAllStatusCallback)

    fun onControl(carId: String, controlAction: Int, controlState: Int, callback: RkeResultCallback)

    fun setCarCallback(carId: String, callback: CarStatusCallback)

    fun getRkeInfo(carId: String, resultCallback: ResultCallback<DigitalKeyBean>)

    fun getRkeStatus(carId: String, resultCallback: ResultCallback<Int>)

    fun getRkeVoid(carId: String, resultCallback: ResultCallback<Void>)

    suspend fun getCarIds(): List<String>

    suspend fun stopAction(carId: String)

    suspend fun getDigitalKeys(): Any?

    suspend fun selectCar(carId: String)

    fun setBreenoListener(callback: StatementPermissionCallback)

    suspend fun getRkeInfoSuspend(carId: String): DigitalKeyBean

    fun setBreenoCallback(carId: String, callback: BreenoCallback)
}
