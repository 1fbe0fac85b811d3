/*
 * Runs the RKE binding activity under Robolectric and plays the statement screen it starts for a
 * result. A cancelled statement must finish the activity with RESULT_CANCELED. An accepted one
 * must bind the wallet's key and finish with RESULT_OK. Before each activity is built,
 * CloudServerRule starts a cloud server, signs a user in and waits for the car-data store to open.
 */
package com.heytap.opluscarlink.torderen.view

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.OwnServices
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.oplus.cardigitalkey.DigitalKeyServices
import com.oplus.cardigitalkey.TorderenDigitalKeyService
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TORDERENBindRKEActivityTest {
    @get:Rule
    val cloud = CloudServerRule()

    /** R3: binding starts with the user statement; declining it cancels the binding. */
    @Test
    fun decliningTheStatementCancels() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(context, TORDERENBindRKEActivity::class.java).putExtra("digitalKeyId", "key-1")
        val activity = Robolectric.buildActivity(TORDERENBindRKEActivity::class.java, intent).setup().get()
        // Runs the main-looper work queued during setup, so the statement start has been recorded
        // before it is read below.
        shadowOf(Looper.getMainLooper()).idle()

        val statement = shadowOf(activity).nextStartedActivityForResult
        assertEquals("/statement", statement.intent.data?.path)
        // The statement is recognised by its URI path and this request code, and receiveResult
        // routes the answer back by that code.
        assertEquals(1000021, statement.requestCode)

        shadowOf(activity).receiveResult(statement.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    /** R3: once agreed, a key the wallet holds (not RKE-only) is bound: its car is stored under the key id, with the key's model. */
    @Test
    fun agreeingBindsTheWalletsKeyCar() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        DigitalKeyServices.install(app)
        OwnServices.install(app)
        // The key id bytes 0x0A 0x0B read as the hex text "0A0B", which is the id the intent
        // passes in. The profile supplies the model "M1".
        TorderenDigitalKeyService.addKey(byteArrayOf(0x0A, 0x0B), """{"vehicleModel":"M1"}""", "window")
        val intent = Intent(app, TORDERENBindRKEActivity::class.java).putExtra("digitalKeyId", "0A0B")
        val activity = Robolectric.buildActivity(TORDERENBindRKEActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val statement = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(statement.intent, Activity.RESULT_OK, null)
        // Binding finishes only after the accepted result has been handled, so the test polls
        // isFinishing instead of idling the looper once.
        ServiceCars.await { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // the model is the car's type code too, which its fusion data takes as the model
        assertEquals("M1", CarStateManager.getInstance().getCarInfoById("0A0B")?.typeCode)
    }
}
