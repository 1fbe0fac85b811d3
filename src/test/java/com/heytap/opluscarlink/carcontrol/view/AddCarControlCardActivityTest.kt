/*
 * Checks the two steps of the card-subscription page. On setup, the page starts one VIEW intent
 * whose assistantscreen URI carries the card type and the app's package, and the page stays open.
 * Once the user returns, which the test models by pausing and resuming the controller, the page
 * finishes.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddCarControlCardActivityTest {

    /** The subscribe step opens the card store once, and the page closes when the user comes back. */
    @Test
    fun opensTheCardStoreThenFinishesOnReturn() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val controller = Robolectric.buildActivity(
            AddCarControlCardActivity::class.java,
            Intent(context, AddCarControlCardActivity::class.java)
        ).setup()
        val activity = controller.get()

        // nextStartedActivity yields the first intent that the activity started during setup.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        val uri = started.data!!
        assertEquals("assistantscreen", uri.scheme)
        assertEquals("10000586", uri.getQueryParameter("cardType"))
        assertEquals(context.packageName, uri.getQueryParameter("astPkg"))
        assertFalse(activity.isFinishing)

        // Pausing and then resuming is how the test has the user leave for the card store and come
        // back.
        controller.pause().resume()
        assertTrue(activity.isFinishing)
    }
}
