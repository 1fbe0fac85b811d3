/*
 * Binds SubProcessService under Robolectric and sends string-named requests through its AIDL stub,
 * checking the token and login answers before and after AccountManager logs in. Each request
 * returns a Bundle, and the test shows which keys carry the token, the login flag and the result
 * code.
 */
package com.oplus.carlink.data.subprocess

import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import com.heytap.opluscarlink.ipc.SubProcessService
import com.oplus.carlink.ISubProcessInterface
import com.oplus.carlink.data.account.AccountManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubProcessAccountTest {

    @Test
    fun subProcessServiceAnswersAccountCalls() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Set before the service is built so code reading CarStatusUtils.applicationContext finds
        // a context.
        CarStatusUtils.applicationContext = context
        val service = Robolectric.buildService(SubProcessService::class.java).create().get()
        // asInterface on the binder returned by onBind in this process, so each request is a
        // direct call to the service.
        val binder = ISubProcessInterface.Stub.asInterface(
            service.onBind(Intent("oplus.intent.action.carlink.SUB_PROCESS"))
        )

        // Signed out, the token is empty and the account is not logged in.
        assertEquals("", binder.request("get_token", "").getString("response_key_token"))
        assertFalse(binder.request("is_login_account", "").getBoolean("response_key_is_login"))

        // After login the same two requests change their answers.
        runBlocking { AccountManager.instance.login() }
        val token = binder.request("get_token", "")
        // A result_code of 0 marks a successful get_token, and the token equals the one
        // AccountManager returns directly.
        assertEquals(0, token.getInt("result_code"))
        assertEquals(runBlocking { AccountManager.instance.getToken() }, token.getString("response_key_token"))
        assertTrue(binder.request("is_login_account", "").getBoolean("response_key_is_login"))
    }
}
