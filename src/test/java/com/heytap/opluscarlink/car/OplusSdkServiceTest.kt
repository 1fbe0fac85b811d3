/*
 * Checks that OplusSdkService's IConnector accepts a car app's Messenger only after the OCS has
 * authorised the caller's pid and uid through CarAppProvider. The calling pid 5151 and uid 10088
 * are faked with ShadowBinder, and the package manager maps that uid to a package name. On the
 * first successful connect the service posts one message to the main looper, with what 0 and a
 * replyTo Messenger. A repeated connect from the same pid still returns true but posts nothing
 * more.
 */
package com.heytap.opluscarlink.car

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import com.heytap.opluscarlink.IConnector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder

@RunWith(RobolectricTestRunner::class)
class OplusSdkServiceTest {

    @Test
    fun onlyACarAppTheOcsAuthorisedConnects() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CarStatusUtils.applicationContext = app
        ShadowBinder.setCallingPid(5151)
        ShadowBinder.setCallingUid(10088)
        shadowOf(app.packageManager).setNameForUid(10088, "com.example.car")
        val service = Robolectric.buildService(OplusSdkService::class.java).create().get()
        // The binder is called in-process, so the faked calling pid and uid apply inside connect.
        val connector = IConnector.Stub.asInterface(service.onBind(Intent()))
        val received = ArrayList<Message>()
        // Message.obtain copies each message, because the looper recycles the original once the
        // handler returns.
        val messenger = Messenger(Handler(Looper.getMainLooper()) { received.add(Message.obtain(it)); true })

        // Refused, since no grant exists yet for pid 5151.
        assertFalse(connector.connect(messenger))

        // The OCS authorises this pid for the car app's uid through CarAppProvider.
        val client = app.contentResolver
            .acquireContentProviderClient("com.heytap.opluscarlink.car.CarAppProvider")!!
        shadowOf(client.localContentProvider).setCallingPackage("com.oplus.ocs")
        shadowOf(app).grantPermissions("com.oplus.permission.safe.AUTHENTICATE")
        // The pid and uid here must match the faked caller set above.
        client.call("setOcsPermits", null, bundleOf("pid" to 5151, "uid" to 10088))
        client.close()

        assertTrue(connector.connect(messenger))
        // The reply is posted to the main looper, so the looper is idled before the messages are
        // counted.
        shadowOf(Looper.getMainLooper()).idle()
        // The first message hands the car app its processor's messenger.
        assertEquals(1, received.size)
        assertEquals(0, received[0].what)
        assertNotNull(received[0].replyTo)
        // A second connect from the same pid adds no sender and sends nothing.
        assertTrue(connector.connect(messenger))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, received.size)
    }
}
