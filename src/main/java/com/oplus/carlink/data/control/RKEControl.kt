/*
 * Sends remote keyless entry instructions to a car through the digital key framework and reports
 * outcomes through CarControlRke's resultCallback. Results reach a caller only after
 * setMessageListener has installed that callback. sendInstruction looks up the instruction name in
 * the DAO and turns it into a function id. It then builds an RkeInstruction and connects to the
 * vehicle with an RkeControlCallback, which runs the control request once the connection succeeds.
 * startControl, listenToCar and setControlState do nothing here.
 */
package com.oplus.carlink.data.control

import android.content.Context
import app.carinfo.ControlService
import com.oplus.carlink.data.convert.RkeCarConverter
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.utils.LogUtils2
import control.RkeInstruction
import kotlinx.coroutines.channels.Channel

class RKEControl(
    private val context: Context,
    private val carControl: CarControlRke,
    private val convert: RkeCarConverter,
    private val companyId: String
) : ControlService {
    override suspend fun startControl(
        companyIds: ArrayList<*>,
        callback: (List<CarStatus>) -> Unit
    ): ControlTask? {
        return null
    }

    override fun setMessageListener(result: (ControlMessage) -> Unit) {
        // The listener is stored on carControl, which is the object RkeControlCallback invokes for
        // failures.
        carControl.resultCallback = { result(it) }
        carControl.setControlCallback()
    }

    override suspend fun sendInstruction(
        instruction: ControlInstruction,
        channel: Channel<ControlTask>?
    ): ControlTask {
        val instructionName: String = instruction.instruction
        // The DAO entry stored for the instruction name is parsed into the numeric function id
        // sent to the car.
        val functionId = RkeCarConverter.FunctionIdParser.parseFunctionId(
            convert.instructionDao.getInstruction(instructionName)
        )
        // Only the exact, case-sensitive value "OPEN" gives action 1, and any other value, "open"
        // included, gives 0.
        val actionId = if (instruction.instructionValue == "OPEN") 1 else 0
        LogUtils2.logDebug(
            "RkeCarConvertImpl",
            "convertInstruction: instructionValue:" + instruction.instructionValue
        )
        LogUtils2.logDebug("RkeCarConvertImpl", "convertInstruction: functionId:$functionId")
        val carId: String = instruction.carId
        val request = RkeInstruction(carId, functionId, actionId)

        // For function id 5, the id has the form RKE_<current millis>_5_<statusId>, and the
        // callback's reports are tagged with it.
        val taskId = "RKE_" + System.currentTimeMillis() + "_" + functionId + "_" + request.statusId
        // The car id is written to the shared carControl, and the let below reads it back as the
        // key to connect with.
        carControl.digitalKeyId = carId
        LogUtils2.logInfo(
            "CarControlRkeImpl",
            "onControl,hashcode :" + carControl.hashCode() + ",digitalKeyId:" +
                carControl.digitalKeyId + " , taskId:" + taskId
        )
        carControl.digitalKeyId?.let { keyId ->
            if (carControl.resultCallback != null) {
                // The control callback is registered again only when a result listener exists.
                carControl.setControlCallback()
            }
            DigitalKeyFrameworkManager.instance.connectVehicle(
                keyId,
                RkeControlCallback(carControl, request, taskId)
            )
        }
        // Returns right away with the task id and 15, before the vehicle connection finishes, and
        // the outcome arrives later through resultCallback.
        return ControlTask(taskId, 15L)
    }

    override suspend fun listenToCar(carId: String, callback: (ControlMessage) -> Unit) {
        // do nothing
    }

    override fun setControlState(state: Int) {
        //do Nothing
    }

}
