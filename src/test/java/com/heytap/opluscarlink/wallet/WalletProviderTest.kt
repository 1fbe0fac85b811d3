/*
 * Checks that the wallet provider answers isFeatureSupported only when the caller is the expected
 * package and the app holds the Bluetooth permission. A wrong caller that has the permission gets
 * a bundle with no result_code. So does the right caller without the permission. Only the right
 * caller with the permission gets true.
 */
package com.heytap.opluscarlink.wallet

import android.app.Application
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletProviderTest {

    @Test
    fun onlyTheWalletWithTheBluetoothPermissionIsServed() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val client = app.contentResolver
            .acquireContentProviderClient("com.heytap.opluscarlink.wallet.WalletProvider")!!
        // The local provider instance is needed so that its shadow can set the calling package for
        // each call.
        val provider = client.localContentProvider as WalletProvider
        val query = Bundle().apply { putInt("feature", 5) }

        shadowOf(provider).setCallingPackage("com.example.other")
        shadowOf(app).grantPermissions("com.oppo.permission.safe.BLUETOOTH")
        assertFalse(client.call("isFeatureSupported", null, query)!!.containsKey("result_code"))

        shadowOf(provider).setCallingPackage("com.heytap.tas")
        shadowOf(app).denyPermissions("com.oppo.permission.safe.BLUETOOTH")
        assertFalse(client.call("isFeatureSupported", null, query)!!.containsKey("result_code"))

        shadowOf(app).grantPermissions("com.oppo.permission.safe.BLUETOOTH")
        assertTrue(client.call("isFeatureSupported", null, query)!!.getBoolean("result_code"))
        client.close()
    }
}
