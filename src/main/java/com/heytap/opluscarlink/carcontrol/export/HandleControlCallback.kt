/*
 * Turns a ControlMessage callback into coroutine work: each invoke logs the message code and
 * launches a HandleControlMessageAction on the processor's coroutineScope, passing along the car,
 * source, instruction, toast flag and device fixed when this callback was built.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.launch

private const val TAG = "ControlProcessor"

internal class HandleControlCallback(
    private val processor: ControlProcessor,
    private val carInfo: CarInfo,
    private val source: CommandSource,
    private val instruction: ControlInstruction,
    private val isShowToast: Boolean,
    private val device: String,
) : Function1<ControlMessage, Unit> {
    override fun invoke(it: ControlMessage) {
        LogUtils2.logDebug(TAG, "on control callback. ${it.code}")
        // invoke returns at once without waiting for the handling, which runs later inside
        // processor.coroutineScope.
        processor.coroutineScope.launch {
            HandleControlMessageAction(
                processor,
                it,
                carInfo,
                source,
                instruction,
                isShowToast,
                device,
            ).run()
        }
    }
}
