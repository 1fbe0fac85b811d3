/*
 * Runs vehicle control commands over a digital key. control builds a task id, connects to the
 * vehicle, then requests the action on an IO coroutine, and returns a ControlTask with 15L right
 * away. Results reach the callback from setControlCallback in two ways: error paths invoke it
 * directly, and RkeControlCallbackManager's result callback matches a function id to its task id
 * through taskIdMap. Registration happens whenever both a callback and a key id are known, so
 * setControlCallback and control can come in either order.
 */
package com.oplus.carlink.data.control

import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.data.rke.RkeControlCallbackManager
import com.oplus.carlink.data.rke.RkeControlMessageFactory
import com.oplus.carlink.data.rke.RkeResultCallback
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.ControlTask
import domain.CarControlService
import errorcode.RkeErrorCodeMapper
import instruction.RkeInstruction
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 通过rke指令进行对应的车控操作
 */
class CarControlRkeImpl : CarControlService {
    companion object {
        private const val TAG = "CarControlRkeImpl"
    }

    /**
     * Turns a result code and task id into a ControlMessage for failure results.
     */
    private val resultMapper = RkeControlMessageFactory()

    private var controlCallback: ((ControlMessage) -> Unit)? = null

    /**
     * Maps a function id, as text, to the task id of the latest accepted request. An entry is
     * added when requestAction succeeds and removed when the matching result arrives, so a second
     * request on the same function replaces the first entry.
     */
    private val taskIdMap = ConcurrentHashMap<String, String>()

    /**
     * Set by each control call and read by registerControlCallback; volatile makes the latest key
     * visible across threads.
     */
    @Volatile
    private var digitalKeyId: String? = null

    override fun setControlCallback(callback: (ControlMessage) -> Unit) {
        controlCallback = callback

        registerControlCallback()
    }

    override fun control(rkeInstruction: RkeInstruction): ControlTask {
        // Example: functionId 3 and param 1 at time 1000 give RKE_1000_3_1. Two calls in the same
        // millisecond with the same function and param share an id.
        val taskId =
            "RKE_${System.currentTimeMillis()}_${rkeInstruction.functionId}_${rkeInstruction.param}"

        digitalKeyId = rkeInstruction.digitalKeyId
        LogUtils2.i(
            TAG, "onControl,hashcode :${hashCode()},digitalKeyId:$digitalKeyId , taskId:$taskId"
        )

        // Without a digital key id no request is made, but a task with the same 15L value is still
        // returned.
        val key = digitalKeyId ?: return ControlTask(taskId, 15L)
        // Registers again for the current key, since digitalKeyId may have changed after
        // setControlCallback ran.
        if (controlCallback != null) {
            registerControlCallback()
        }
        DigitalKeyFrameworkManager.getInstance().connectVehicle(key, object : RkeResultCallback<Void?> {
            override fun onResult(result: Void?) {
                // Each call creates a new IO coroutine scope for requestAction, outside the
                // connect callback.
                CoroutineScope(Dispatchers.IO).launch {
                    DigitalKeyFrameworkManager.getInstance().requestAction(
                        rkeInstruction.digitalKeyId, rkeInstruction.functionId,
                        rkeInstruction.param, object : RkeResultCallback<Void?> {
                            override fun onResult(result: Void?) {
                                // The entry is stored only after the request is accepted, so a
                                // result that arrives earlier finds no task id and is dropped.
                                taskIdMap[rkeInstruction.functionId.toString()] = taskId
                                LogUtils2.log("requestAction onResult,taskId=$taskId,functionId=${rkeInstruction.functionId},map=$taskIdMap")
                            }

                            override fun onError(error: Throwable?) {
                                LogUtils2.i(TAG, "requestAction onError ${error?.message}")
                                // The message carries the numeric error code. Errors without a
                                // numeric message produce no callback.
                                val errorCode: Int? = error?.message?.toIntOrNull()
                                errorCode?.let {
                                    // Request errors go through RkeErrorCodeMapper, while connect
                                    // errors below pass the raw code.
                                    val code = RkeErrorCodeMapper.map(it)
                                    controlCallback?.invoke(
                                        resultMapper.create(
                                            code,
                                            taskId
                                        )
                                    )
                                }
                            }
                        })

                }
            }

            override fun onError(error: Throwable?) {
                LogUtils2.d(TAG, "connectVehicle onError ," + error)
                LogUtils2.i(TAG, "doConnectVehicleError onError ${error?.message}")
                // Follows the same numeric-message rule as request errors, but the code goes to
                // resultMapper unmapped.
                val errorCode: Int? = error?.message?.toIntOrNull()
                errorCode?.let {
                    controlCallback?.invoke(resultMapper.create(it, taskId))
                }
            }
        })
        return ControlTask(taskId, 15L)
    }

    private fun registerControlCallback() {
        digitalKeyId?.run {
            // The triple's first value is looked up as the function id in taskIdMap, and the third
            // is the result code.
            RkeControlCallbackManager.getIns().register(this).resultCallback = { triple ->
                val taskId = taskIdMap.remove(triple.first.toString())
                LogUtils2.i(TAG, "onControlResult :$triple,map=$taskIdMap,taskId=$taskId")
                taskId?.let {
                    // Success is built here with outer code 1 and item code 0; any other result
                    // code goes through resultMapper.
                    if (triple.third == 0) {
                        controlCallback?.invoke(
                            ControlMessage(
                                code = 1,
                                msg = "",
                                data = listOf(
                                    ControlMessage.ControlData(
                                        taskId = it,
                                        code = 0,
                                        msg = "车控成功"
                                    )
                                )
                            )
                        )
                    } else {
                        controlCallback?.invoke(resultMapper.create(triple.third, it))
                    }
                } ?: run {
                    // Results with no pending task id, such as a second result for the same
                    // function, are only logged.
                    LogUtils2.d(TAG, "taskId is null")
                }
            }

        } ?: LogUtils2.d(TAG, "onControlResult hashcode :${hashCode()} , digitalKeyId is null")
    }


}
