/*
 * Checks that fetching the company list pulls the one company on the rule's cloud server and
 * returns it. It also checks that the company is stored in the company table and can be read back
 * by its id. The rule supplies the server, the signed-in user and the context.
 */
package com.oplus.carlink.data.companyinfo

import com.google.gson.JsonObject
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.data.CloudServerRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompanyInfoManagerTest {
    @get:Rule
    val cloud = CloudServerRule()
    private val server get() = cloud.server
    /**
     * A getter, because the rule assigns context only in before().
     */
    private val context get() = cloud.context

    @Test
    fun companyListLoadsFromTheCloudIntoTheDatabase() {
        server.companies += JsonObject().apply {
            addProperty("companyId", "c1")
            addProperty("companyName", "Alpha Motors")
            addProperty("grantType", "app")
            addProperty("controlType", "cloud")
            addProperty("companyImg", "")
        }

        val list = runBlocking { CompanyInfoManager.getInstance().fetchAndGetCompanyInfoList() }

        assertEquals(listOf("c1"), list.map { it.companyId })
        // Read straight from the DAO, to show the fetch also wrote to the database and did not
        // only return the list.
        val rows = CarLinkDatabase.getInstance(context).companyInfoDao().getCompanyInfoList()
        assertEquals(listOf("c1"), rows!!.map { it.companyId })
        assertEquals("Alpha Motors", runBlocking { CompanyInfoManager.getInstance().getCompanyInfo("c1") }?.companyName)
    }
}
