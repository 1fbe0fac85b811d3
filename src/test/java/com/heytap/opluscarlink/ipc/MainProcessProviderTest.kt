/*
 * Checks that the user-statement flag makes a round trip through the main-process content
 * provider. A get call answers false on a fresh app, a set call stores true, and the next get on
 * the same client reads true back.
 */
package com.heytap.opluscarlink.ipc

import android.content.Context
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainProcessProviderTest {
    @Test
    fun statementStatusIsStoredAndReadBack() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val client = context.contentResolver
            .acquireContentProviderClient("com.heytap.opluscarlink.ipc.MainProcessProvider")!!
        // Nothing has set the flag yet, so it must read false before the set call.
        assertFalse(client.call("getUserStatementStatus", null, null)!!.getBoolean("userStatementStatus"))
        client.call("setUserStatementStatus", null, Bundle().apply { putBoolean("userStatementStatus", true) })
        assertTrue(client.call("getUserStatementStatus", null, null)!!.getBoolean("userStatementStatus"))
        client.close()
    }
}
