/*
 * Loads cars from the cloud into the local car table and then exercises the store's operations on
 * them. Two cars of one company are put on the rule's server and fetched through a cloud
 * repository built the way the app builds it. They are then saved, listed, removed one at a time,
 * and finally cleared for the company with verifyAccount. The rule points CloudBaseUrl at the
 * local server and signs a user in; the requests and the stored ssoid both depend on that.
 */
package com.oplus.carlink.data.carinfo

import app.remote.api.CarApi
import com.google.gson.JsonObject
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.data.CloudServerRule
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.request.CloudBaseUrl
import com.oplus.carlink.data.request.RequestBeanProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class CarListTest {
    @get:Rule
    val cloud = CloudServerRule()
    /**
     * These are getters rather than stored values, because the rule sets its lateinit context only
     * in before(), after this class is constructed.
     */
    private val server get() = cloud.server
    private val context get() = cloud.context

    @Test
    fun carListLoadsFromTheCloudIntoTheDatabase() {
        for (id in listOf("car-1", "car-2")) {
            server.cars[id] = JsonObject().apply {
                addProperty("carId", id)
                addProperty("companyId", "company-1")
                addProperty("controlType", "cloud")
                // The store keeps no car without these.
                for (key in listOf("name", "typeName", "image", "powerType")) addProperty(key, "$key of $id")
            }
        }
        // Built as CarInfoRepositoryFactory builds its CLOUD repository.
        val provider = RequestBeanProvider(RequestBeanProvider.RequestBeanFactory.createRequestBean(context)!!)
        // CloudBaseUrl.PROPERTY was already set to the local server's address by the rule before
        // this resolve call.
        val api = Retrofit.Builder().baseUrl(CloudBaseUrl.resolve("https://carcontrol.example/"))
            .addConverterFactory(GsonConverterFactory.create()).build().create(CarApi::class.java)
        val cloud = CarInfoCloudRepositoryImpl(context, api, provider)
        val db = CarInfoDbRepositoryImpl(CarLinkDatabase.getInstance(context).carInfoDao())

        runBlocking {
            db.updateCars(cloud.loadCars())
            // The ids are sorted, so the order in which the store returns cars does not matter.
            assertEquals(listOf("car-1", "car-2"), db.loadCars().map { it.carId }.sorted())
            // The stored cars belong to the signed-in account.
            assertEquals(AccountManager.getInstance().getSsoid(), db.loadCars()[0].ssoid)
            db.removeCar("car-1")
            // Removing by car id leaves only the other car.
            assertEquals(listOf("car-2"), db.loadCars().map { it.carId })
            // Removing the company's cars (verifyAccount on the store) takes the rest.
            db.verifyAccount("company-1")
            assertEquals(emptyList<String>(), db.loadCars().map { it.carId })
        }
    }
}
