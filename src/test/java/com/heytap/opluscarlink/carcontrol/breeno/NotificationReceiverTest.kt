/*
 * Checks the broadcast handling behind the smart-control notification for a car bound in the fake
 * cloud. A SMART_CONTROL_NOTIFICATION broadcast is expected to set the car's AC-TEMP instruction
 * to CLOSE. A USER_CLICK_NOTIFICATION broadcast with a notification_id is expected to cancel that
 * notification. The second test shows that a control broadcast carrying a notification_id cancels
 * the notification as well. Every broadcast is limited to the app's own package.
 */
package com.heytap.opluscarlink.carcontrol.breeno

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.export.bindCar
import com.heytap.opluscarlink.carcontrol.export.instructionValue
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationReceiverTest {
    @get:Rule
    val cloud = CloudServerRule()

    @Test
    fun theNotificationsButtonTurnsTheAirConditionerOffAndAClickDismissesIt() {
        bindCar(cloud.server, "car-b1")
        val context = cloud.context
        context.sendBroadcast(Intent("oplus.intent.action.carlink.SMART_CONTROL_NOTIFICATION").setPackage(context.packageName))
        // The control completes asynchronously, so the cloud value is polled rather than read
        // once.
        assertTrue(ServiceCars.await { cloud.server.instructionValue("car-b1", "AC-TEMP") == "CLOSE" })

        val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A channel must exist before notify on API 26 and later; id 7 is the id the click
        // broadcast names.
        notifications.createNotificationChannel(NotificationChannel("smart", "smart", NotificationManager.IMPORTANCE_DEFAULT))
        notifications.notify(7, Notification.Builder(context, "smart").setContentTitle("A/C on").build())
        context.sendBroadcast(Intent("oplus.intent.action.carlink.USER_CLICK_NOTIFICATION")
            .setPackage(context.packageName).putExtra("notification_id", 7))
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // count is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, shadowOf(notifications).size())
    }

    @Test
    fun theNotificationsButtonAlsoDismissesItsNotification() {
        bindCar(cloud.server, "car-b2")
        val context = cloud.context
        val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notifications.createNotificationChannel(NotificationChannel("smart", "smart", NotificationManager.IMPORTANCE_DEFAULT))
        notifications.notify(8, Notification.Builder(context, "smart").setContentTitle("A/C on").build())
        context.sendBroadcast(Intent("oplus.intent.action.carlink.SMART_CONTROL_NOTIFICATION")
            .setPackage(context.packageName).putExtra("notification_id", 8))
        assertTrue(ServiceCars.await { cloud.server.instructionValue("car-b2", "AC-TEMP") == "CLOSE" })
        // Checked after the await, by which point notification 8 is expected to be gone as well.
        assertEquals(0, shadowOf(notifications).size())
    }
}
