/*
 * Sends RKE instructions to the digital key framework and turns the results that come back into
 * ControlMessages. onControlRequest starts a request whose RkeResultCallback, once the request is
 * accepted, records the taskId under the functionId in taskIdMap. setControlCallback registers a
 * handler under digitalKeyId that takes that taskId back out by function id and reports success or
 * failure through resultCallback. digitalKeyId must be set before setControlCallback is called,
 * and a result only produces a message if its map entry was recorded first.
 */
package com.oplus.carlink.data.control

import app.cache.JsonCacheManager
import com.oplus.carlink.data.rke.ControlMessageFactory
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.data.rke.RkeControlCallbackManager
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.logErrorWithTag
import control.RkeInstruction
import java.util.concurrent.ConcurrentHashMap

class CarControlRke(screenId: Int = 0) {
    /**
     * 车控结果回调
     */
    var resultCallback: ((ControlMessage) -> Unit)? = null

    /**
     * Volatile, so a key id written on another thread is seen by setControlCallback, which reads
     * it once through let.
     */
    @Volatile
    var digitalKeyId: String? = null
    val rkeMessageFactory = ControlMessageFactory

    //key 表示functionId
    val taskIdMap = ConcurrentHashMap<String, String>()

    /**
     * Each call overwrites any earlier handler for the same key id in the shared callbacks map;
     * with no key id, it only logs an error.
     */
    fun setControlCallback() {
        digitalKeyId?.let {
            // The first value of the Triple is matched to a functionId, and the third is the
            // outcome. For example, (3, x, 0) removes entry "3" and reports success for its task
            // id. Because the entry is removed, each task id is reported at most once.
            RkeControlCallbackManager.instance.callbacks[it] = { result: Triple<Int, Int, Int> ->
                val taskId = taskIdMap.remove(result.first.toString())
                LogUtils2.logDebugLong(
                    "CarControlRkeImpl",
                    StringBuilder("onControlResult :").append(result).append(",map=").append(taskIdMap)
                        .append(",taskId=").append(taskId).toString()
                )
                // "taskId is null" is also logged when no result callback is set
                taskId?.let { id ->
                    if (result.third == 0) {
                        // Success is reported with code 1, and its data is a JSON ControlData with
                        // the task id and status 0.
                        resultCallback?.invoke(
                            ControlMessage(
                                1,
                                "",
                                JsonCacheManager.toJson(
                                    ControlMessage.ControlData(
                                        id,
                                        0,
                                        "车控成功"
                                    )
                                )
                            )
                        )
                    } else {
                        // A nonzero third value is passed as the failure code to the message
                        // factory.
                        resultCallback?.invoke(
                            rkeMessageFactory.createControlFailedMessage(
                                result.third,
                                id
                            )
                        )
                    }
                } ?: logErrorWithTag("CarControlRkeImpl", "taskId is null")
            }
        } ?: let {
            // The hash code in the log shows which instance had no key id.
            logErrorWithTag("CarControlRkeImpl", "onControlResult hashcode :${hashCode()} , digitalKeyId is null")
        }
    }

    /**
     * The taskId is not stored here; it goes into taskIdMap only when RkeResultCallback.onResult
     * runs.
     */
    fun onControlRequest(rkeInstruction: RkeInstruction, taskId: String) {
        DigitalKeyFrameworkManager.instance.requestAction(
            rkeInstruction.digitalKeyId, rkeInstruction.functionId, rkeInstruction.statusId,
            RkeResultCallback(this, rkeInstruction, taskId)
        )
    }
}
