/*
 * Sends the taskId of the ControlTask held in the Ref.ObjectRef to a string channel, suspending in
 * run until the channel accepts it.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.ControlTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel

private class ControlTaskChannelSender(
    private val controlTaskChannel: Channel<String>,
    private val task: Ref.ObjectRef<ControlTask>,
) {
    suspend fun run() {
        val index = task.element.taskId
        controlTaskChannel.send(
            index
        )
    }
}
