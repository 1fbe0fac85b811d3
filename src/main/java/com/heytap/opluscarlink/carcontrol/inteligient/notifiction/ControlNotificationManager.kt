/*
 * Gets the system notification service and, as soon as an instance is built, registers a
 * default-importance channel with id car_control_channel.
 */
package com.heytap.opluscarlink.carcontrol.inteligient.notifiction

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

class ControlNotificationManager(private val context: Context) {
    /**
     * Lazy, but first read inside init, so the service lookup still happens during construction.
     */
    internal val notificationManager by lazy {
        context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
    }

    init {
        val channel = NotificationChannel(
            "car_control_channel",
            "车控通知",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "车控系统通知"
        }
        // Registering an id that already exists does not add a second channel.
        notificationManager.createNotificationChannel(channel)
    }
}
