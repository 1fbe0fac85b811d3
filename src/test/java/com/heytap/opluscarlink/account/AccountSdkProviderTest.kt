/*
 * Checks that the manifest registers AccountSdkProvider under its authority, and that once the
 * provider has been created the account SDK is initialised and reports a signed-out user.
 */
package com.heytap.opluscarlink.account

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.common.constants.AccountLoginStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountSdkProviderTest {
    @Test
    fun manifestProviderStartsTheAccountSdk() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val client = context.contentResolver
            .acquireContentProviderClient("com.heytap.opluscarlink.account.AccountSdkProvider")!!
        // localContentProvider is non-null only for a provider running in this process, so the
        // type check shows the authority resolves to this class.
        assertTrue(client.localContentProvider is AccountSdkProvider)
        client.close()
        // Initialised by the provider at start: the SDK answers, signed out.
        assertEquals(AccountLoginStatus.LOGOUT, AcAccountManager.getAccountLoginStatus())
    }
}
