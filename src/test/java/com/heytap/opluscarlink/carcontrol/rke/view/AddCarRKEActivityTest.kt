package com.heytap.opluscarlink.carcontrol.rke.view

import android.content.Intent
import android.os.Looper
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.OwnServices
import com.oplus.cardigitalkey.DigitalKeyServices
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddCarRKEActivityTest {

    @get:Rule
    val cloud = CloudServerRule()

    /**
     * R1: the key is activated through the control service, which answers the activation's outcome; a key the wallet
     * does not hold binds no car, so the screen says the bind failed and closes.
     */
    @Test
    fun missingKeyToastsAndCloses() {
        val context = cloud.context as android.app.Application
        OwnServices.install(context)
        DigitalKeyServices.install(context)
        // as BluetoothPairActivity hands it on
        val intent = Intent(context, AddCarRKEActivity::class.java)
            .putExtra("digitalKeyId", "key-1")
            .putExtra("companyId", "100000")
        val activity = Robolectric.buildActivity(AddCarRKEActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 15000
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        assertTrue(activity.isFinishing)
        assertEquals(context.getString(R.string.toast_bind_car_fail), ShadowToast.getTextOfLatestToast())
    }
}
