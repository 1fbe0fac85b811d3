package com.heytap.opluscarlink.dkf

import android.content.Context
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DKFProviderTest {
    @Test
    fun deleteCarKeyNeedsKeyTypeAndAccount() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val client = context.contentResolver
            .acquireContentProviderClient("com.heytap.opluscarlink.dkf.DKFProvider")!!
        val complete = Bundle().apply {
            putString("key_id", "0A0B")
            putString("type", "TORDEREN")
            putString("sso_id", "1001")
        }
        assertEquals(0, client.call("deleteCarKey", null, complete)!!.getInt("code"))
        complete.remove("sso_id")
        assertEquals(-1, client.call("deleteCarKey", null, complete)!!.getInt("code"))
        client.close()
    }
}
