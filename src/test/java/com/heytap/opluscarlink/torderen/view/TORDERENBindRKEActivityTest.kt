package com.heytap.opluscarlink.torderen.view

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TORDERENBindRKEActivityTest {

    /** R3: binding starts with the user statement; declining it cancels the binding. */
    @Test
    fun decliningTheStatementCancels() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(context, TORDERENBindRKEActivity::class.java).putExtra("digitalKeyId", "key-1")
        val activity = Robolectric.buildActivity(TORDERENBindRKEActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val statement = shadowOf(activity).nextStartedActivityForResult
        assertEquals("/statement", statement.intent.data?.path)
        assertEquals(1000021, statement.requestCode)

        shadowOf(activity).receiveResult(statement.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
