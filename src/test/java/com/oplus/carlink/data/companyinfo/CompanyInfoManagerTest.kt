package com.oplus.carlink.data.companyinfo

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
class CompanyInfoManagerTest {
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
        val rows = CarLinkDatabase.getInstance(context).companyInfoDao().getCompanyInfoList()
        assertEquals(listOf("c1"), rows!!.map { it.companyId })
        assertEquals("Alpha Motors", runBlocking { CompanyInfoManager.getInstance().getCompanyInfo("c1") }?.companyName)
    }
}
