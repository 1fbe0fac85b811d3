/*
 * Starts activating one car through a ControlService and turns each outcome into a
 * handleActiveResult call on a CarActiveHandler. onActiveCar first registers a message listener
 * for error messages, then calls startControl with a callback that turns matching statuses into
 * export statuses. A returned ActiveTask is passed on to notifyActiveTask. Exceptions thrown
 * during setup map to result codes: ControlException goes through processErrorMessage in a new
 * coroutine, HttpException and AccountException take code and text from ErrorHandlingUtils, and
 * anything else reports 1000.
 */
package com.heytap.opluscarlink.carcontrol.export

import kotlinx.coroutines.Job
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.exception.ControlException
import com.oplus.carlink.domain.exception.HttpException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.utils.ErrorHandlingUtils
import app.carinfo.ControlService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ActiveCarProcessor(
    val controlStatusProcessor: ControlStatusProcessor,
    val carInfoProcessor: CarInfoProcessor,
    mObserver: CarStateManager
) {
    /**
     * Both forwarding methods below delegate to this handler, which is built from the same
     * processors and observer passed to this class.
     */
    private val activeHandler = CarActiveHandler(controlStatusProcessor, carInfoProcessor, mObserver)

    /** The activation that runs now; a new one cancels it. */
    var job: Job? = null

    fun handleActiveResult(code: Int, data: Any?, carId: String, message: String) =
        activeHandler.handleActiveResult(code, data, carId, message)

    fun notifyActiveTask(carId: String, task: ActiveTask) = activeHandler.notifyActiveTask(carId, task)

    suspend fun onActiveCar(
        carId: String,
        control: ControlService,
        carInfo: CarInfo
    ) {
        try {
            // One-element list, used both to request control of carId and to filter callback
            // statuses so only this car's entries count.
            val controlList = arrayListOf(carId)

            control.setMessageListener { msg: ControlMessage ->
                LogUtils2.logInfo("ActiveCarProcessor", "Active error! $msg")
                when (msg.code) {
                    6 -> {
                        // Message code 6 carries the failure code in data as a Double, which is
                        // converted to Int before reporting.
                        val code = (msg.data as Double).toInt()
                        handleActiveResult(code, null, carId, "Active Car Failed")
                    }
                    else ->
                        handleActiveResult(1000, null, carId, "Unknown error when active car.")
                }
            }
            val task = control.startControl(controlList) {
                LogUtils2.logInfo("ActiveCarProcessor", "callback send active car status")
                // Statuses for other cars are dropped; if none remain, the result is 5001 instead
                // of success.
                val controlStatus = it.filter { status -> controlList.contains(status.carId) }
                when {
                    controlStatus.isEmpty() ->
                        handleActiveResult(5001, null, carId, "Car status is not match!")
                    else -> {
                        // Each matching status is paired with the CarInfo looked up by its carId
                        // and built into an export status; the list becomes the data of the code 0
                        // result.
                        val result = controlStatus.map { status ->
                            controlStatusProcessor.buildExportStatus(
                                carInfoProcessor.getCarInfoById(status.carId, null),
                                status
                            )
                        }
                        handleActiveResult(0, result, carId, "Car active.")
                    }
                }
                // Runs after either branch, so control state is set to 2 and the stored job is
                // cancelled whether or not statuses matched.
                control.setControlState(2)
                job?.cancel()
            }

            (task as? ActiveTask)?.let {
                notifyActiveTask(carId, it)
            }
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag("ActiveCarProcessor", "process error msg: <${e.message}>")
            when (e) {
                is ControlException ->
                    CoroutineScope(Dispatchers.IO).launch {
                        processErrorMessage(e, carInfo)
                    }
                is HttpException, is AccountException -> {
                    val code = ErrorHandlingUtils.getErrorCode(e)
                    val msg = ErrorHandlingUtils.getErrorMessage(e, "")
                    handleActiveResult(code, null, carInfo.carId, msg)
                }
                else ->
                    handleActiveResult(1000, null, carInfo.carId, "Exception unknown error.")
            }
        }
    }

    private suspend fun processErrorMessage(
        exception: Exception,
        carInfo: CarInfo
    ) {
        // The cast holds for the only call shown, which passes a ControlException.
        val carlinkException = exception as ControlException

        when (carlinkException.code) {
            // For code 6001, the company info for carInfo.companyId replaces the exception's data,
            // so the reported result carries it; other codes keep their own data.
            6001 ->
                carlinkException.data = CompanyInfoManager.getInstance()
                    .getCompanyInfo(carInfo.companyId)
        }
        handleActiveResult(
            carlinkException.code,
            carlinkException.data,
            carInfo.carId,
            carlinkException.msg
        )
    }
}
