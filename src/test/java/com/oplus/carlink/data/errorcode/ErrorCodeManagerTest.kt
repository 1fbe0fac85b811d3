package com.oplus.carlink.data.errorcode

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import com.google.gson.JsonObject
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.cloud.CarCloudServer
import com.oplus.carlink.data.request.CloudBaseUrl
import com.oplus.carlink.domain.utils.FileNameHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorCodeManagerTest {
    private val server = CarCloudServer()
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        CarStatusUtils.applicationContext = context
        System.setProperty(CloudBaseUrl.PROPERTY, server.start())
        System.setProperty(FileNameHelper.PUBLIC_KEY_PROPERTY, server.publicKey)
        MultiProcessSpManager.getInstance().setUserStatementStatus(context, true)
        runBlocking { AccountManager.instance.login() }
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(CloudBaseUrl.PROPERTY)
        System.clearProperty(FileNameHelper.PUBLIC_KEY_PROPERTY)
    }

    @Test
    fun errorCodesLoadFromTheCloudIntoTheDatabase() {
        server.errorCodes += JsonObject().apply {
            addProperty("code", 1023)
            addProperty("tips", "The car did not answer in time")
        }
        val dao = CarLinkDatabase.getInstance(context).errorCodeDao()

        ErrorCodeManager.getInstance().forceUpdateErrorCode()
        for (i in 0 until 100) {
            if (!dao.getErrorCodeList().isNullOrEmpty()) break
            Thread.sleep(100)
        }

        assertEquals(listOf(1023), dao.getErrorCodeList()!!.map { it.code })
        assertEquals("The car did not answer in time", ErrorCodeManager.getInstance().getMessageByCode(1023))
        // A code the cloud does not configure falls back to the built-in text.
        assertEquals(
            context.getString(com.heytap.opluscarlink.R.string.control_result_msg_code_1014_err_command_not_support),
            ErrorCodeManager.getInstance().getMessageByCode(1014),
        )
    }
}
