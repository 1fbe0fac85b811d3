package com.oplus.carlink.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.cloud.CarCloudServer
import com.oplus.carlink.data.request.CloudBaseUrl
import com.oplus.carlink.domain.utils.FileNameHelper
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/** The car cloud stand-in for a test: started, the app's API clients pointed at it, the statement agreed and a user signed in. */
class CloudServerRule : ExternalResource() {
    val server = CarCloudServer()
    lateinit var context: Context

    override fun before() {
        context = ApplicationProvider.getApplicationContext()
        CarStatusUtils.applicationContext = context
        System.setProperty(CloudBaseUrl.PROPERTY, server.start())
        System.setProperty(FileNameHelper.PUBLIC_KEY_PROPERTY, server.publicKey)
        MultiProcessSpManager.getInstance().setUserStatementStatus(context, true)
        runBlocking { AccountManager.instance.login() }
        // The application's start opens the car-data manager's database on an IO thread; callers read it after that.
        ServiceCars.await { runCatching { CarFusionDataManager.database }.isSuccess }
    }

    override fun after() {
        server.stop()
        System.clearProperty(CloudBaseUrl.PROPERTY)
        System.clearProperty(FileNameHelper.PUBLIC_KEY_PROPERTY)
    }
}
