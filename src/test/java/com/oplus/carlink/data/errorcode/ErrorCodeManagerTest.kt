/*
 * Checks that error codes published by the fake cloud server reach the local database and drive
 * message lookup. The test adds one entry to the server's error-code list, forces a refresh and
 * polls the DAO until rows appear. It then checks the stored codes and the message for that code,
 * and that a code the cloud does not list still gets the built-in text.
 */
package com.oplus.carlink.data.errorcode

import com.google.gson.JsonObject
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorCodeManagerTest {
    @get:Rule
    val cloud = CloudServerRule()
    /**
     * Read through getters, so each use asks the rule at that moment instead of keeping a value
     * captured when the test class is built.
     */
    private val server get() = cloud.server
    private val context get() = cloud.context

    @Test
    fun errorCodesLoadFromTheCloudIntoTheDatabase() {
        server.errorCodes += JsonObject().apply {
            addProperty("code", 1023)
            addProperty("tips", "The car did not answer in time")
        }
        val dao = CarLinkDatabase.getInstance(context).errorCodeDao()

        ErrorCodeManager.getInstance().forceUpdateErrorCode()
        // The refresh can finish after forceUpdateErrorCode returns, so this polls up to 100 times
        // at 100 ms (about 10 s) and stops at the first non-empty list; a timeout is left to the
        // assertions.
        for (i in 0 until 100) {
            if (!dao.getErrorCodeList().isNullOrEmpty()) break
            Thread.sleep(100)
        }

        // Exactly one stored code, 1023, the one added to the server above.
        assertEquals(listOf(1023), dao.getErrorCodeList()!!.map { it.code })
        assertEquals("The car did not answer in time", ErrorCodeManager.getInstance().getMessageByCode(1023))
        // A code the cloud does not configure falls back to the built-in text.
        assertEquals(
            context.getString(com.heytap.opluscarlink.R.string.control_result_msg_code_1014_err_command_not_support),
            ErrorCodeManager.getInstance().getMessageByCode(1014),
        )
    }
}
