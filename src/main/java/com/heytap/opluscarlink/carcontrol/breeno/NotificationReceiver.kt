/*
 * Handles two notification broadcasts, and both cancel the notification whose id arrives in the
 * "notification_id" extra, skipping the cancel when that extra is missing (-1). The smart-control
 * action also sends a "CLOSE" command for the given instruction to the first car in
 * CarStateManager's list, tagged SOURCE_NOTIFICATION. When the car list is empty, no command is
 * sent.
 */
package com.heytap.opluscarlink.carcontrol.breeno

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.domain.entity.channel.CommandCode
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.InstructionType
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when(intent?.action) {
            ACTION_SMART_CONTROL_NOTIFICATION -> {
                LogUtils2.logDebugLong(TAG, "onReceive: action: ACTION_SMART_CONTROL_NOTIFICATION")
                val id = intent?.getIntExtra("notification_id", -1)
                // A missing or empty "instruction" extra falls back to the AC_TEMP instruction
                // name, so the command always names an instruction.
                var instruction = intent?.getStringExtra("instruction").orEmpty()
                if (instruction.isEmpty()) {
                    instruction = InstructionType.AC_TEMP.instructionName
                }

                val manager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                id?.let {
                    if (it != -1) {
                        manager?.cancel(it)
                    }
                }
                // The command runs on GlobalScope, so onReceive returns before the control request
                // is made.
                GlobalScope.launch {
                    // Only the first listed car is controlled, and an empty list ends the
                    // coroutine without sending anything.
                    val carInfo = CarStateManager.getInstance().getCarInfoList().firstOrNull() ?: return@launch
                    CarStateManager.getInstance().executeControl(
                        ControlCommand(
                            carInfo.carId!!,
                            listOf(CommandCode(instruction, "CLOSE"))),
                        CommandSource.SOURCE_NOTIFICATION
                    )
                }
            }
            // A plain notification click only dismisses the notification and sends no command.
            ACTION_USER_CLICK_NOTIFICATION -> {
                val id = intent?.getIntExtra("notification_id", -1)
                val manager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                id?.let {
                    if (it != -1) {
                        manager?.cancel(it)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "NotificationReceiver"
        private const val ACTION_SMART_CONTROL_NOTIFICATION = "oplus.intent.action.carlink.SMART_CONTROL_NOTIFICATION"
        private const val ACTION_USER_CLICK_NOTIFICATION = "oplus.intent.action.carlink.USER_CLICK_NOTIFICATION"
    }
}
