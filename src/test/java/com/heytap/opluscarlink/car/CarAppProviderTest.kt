/*
 * Checks the gate in CarAppProvider's call method. setOcsPermits passes only when the caller
 * package is com.oplus.ocs and the app holds the authenticate permission. Only after such a grant
 * does isFeatureSupport answer true for the calling pid. The pid is faked with ShadowBinder and
 * the caller package with the provider's shadow, so every call runs in-process.
 */
package com.heytap.opluscarlink.car

import android.app.Application
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder

@RunWith(RobolectricTestRunner::class)
class CarAppProviderTest {

    @Test
    fun onlyTheOcsWithItsPermissionAuthorisesACallerPid() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CarStatusUtils.applicationContext = app
        val client = app.contentResolver
            .acquireContentProviderClient("com.heytap.opluscarlink.car.CarAppProvider")!!
        val provider = client.localContentProvider as CarAppProvider
        // This is the same pid the grant bundle names, so a passing grant covers the calls that
        // follow.
        ShadowBinder.setCallingPid(4242)
        val query = Bundle().apply { putInt("flag", 5) }
        val grant = Bundle().apply { putInt("pid", 4242); putInt("uid", 10077) }

        // With no grant yet, the feature query for flag 5 is refused.
        assertFalse(client.call("isFeatureSupport", "flag", query)!!.getBoolean("result_code"))

        shadowOf(provider).setCallingPackage("com.example.other")
        // A foreign caller package is refused even though the grant bundle is well formed.
        assertFalse(client.call("setOcsPermits", null, grant)!!.getBoolean("is_ocs_check_pass"))
        shadowOf(provider).setCallingPackage("com.oplus.ocs")
        // The right package is still refused while the permission is missing.
        assertFalse(client.call("setOcsPermits", null, grant)!!.getBoolean("is_ocs_check_pass"))

        shadowOf(app).grantPermissions("com.oplus.permission.safe.AUTHENTICATE")
        assertTrue(client.call("setOcsPermits", null, grant)!!.getBoolean("is_ocs_check_pass"))
        // After a passing grant, the same query from pid 4242 succeeds.
        assertTrue(client.call("isFeatureSupport", "flag", query)!!.getBoolean("result_code"))
        client.close()
    }
}
