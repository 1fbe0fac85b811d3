/*
 * Builds the ControlService implementation for a ControlType and company, returning null for
 * OTHER, and for CLOUD when no request bean can be created from the application context. APP wraps
 * a repository taken from SdkRepositoryCache, so APP services for the same company share one
 * repository. CLOUD assembles a Retrofit CarApi client with a logging interceptor and 10-second
 * timeouts. RKE and TORDEREN take the application context from CarStatusUtils, and each call
 * constructs a new service object.
 */
package com.oplus.carlink.data.control

import com.oplus.carlink.data.request.CloudBaseUrl
import app.CarStatusUtils
import app.carinfo.ControlService
import app.http.LoggingInterceptor
import app.remote.api.CarApi
import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.data.companyinfo.CarAppChecker
import com.oplus.carlink.data.torderen.TORDERENCarControl
import com.oplus.carlink.data.request.RequestBeanProvider
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.data.convert.RkeCarConverter
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ControlFactory {
    fun create(
        controlType: ControlType,
        companyId: String,
    ): ControlService? {
        // Used as an expression with no else, so every ControlType value needs a branch here
        // before the code compiles.
        return when (controlType) {
            ControlType.APP -> {
                AppControl(
                    CarControlSdk(companyId, SdkRepositoryCache.getRepository(companyId)),
                    CarAppChecker(null),
                    companyId
                )
            }

            ControlType.CLOUD -> {
                val context = CarStatusUtils.applicationContext
                // If createRequestBean returns null the let block is skipped and the CLOUD branch
                // yields null, as OTHER does.
                RequestBeanProvider.RequestBeanFactory.createRequestBean(context)?.let { requestBean ->
                    val requestBeanProvider = RequestBeanProvider(requestBean)
                    // The company id is set on the provider before CloudControl receives it.
                    requestBeanProvider.setCompanyId(companyId)
                    CloudControl(
                        context,
                        Retrofit.Builder().run {
                            // Connect, read and write timeouts are each 10 seconds, and a new
                            // OkHttp client is built for every CLOUD service.
                            client(OkHttpClient.Builder().addInterceptor(LoggingInterceptor()).apply {
                                connectTimeout(10, TimeUnit.SECONDS)
                                readTimeout(10, TimeUnit.SECONDS)
                                writeTimeout(10, TimeUnit.SECONDS)
                            }.build())
                            addConverterFactory(GsonConverterFactory.create(Gson()))
                            // The literal goes through CloudBaseUrl.resolve, so the base URL is
                            // whatever that returns; Retrofit rejects a base URL without a
                            // trailing slash.
                            baseUrl(CloudBaseUrl.resolve("https://vehicle-api.example/"))
                            build()
                        }.create(CarApi::class.java),
                        requestBeanProvider
                    )
                }
            }

            ControlType.RKE -> {
                val context = CarStatusUtils.applicationContext
                // The converter reads RKE instruction mappings from the DAO of the shared
                // CarLinkDatabase.
                RKEControl(
                    context = context,
                    CarControlRke(),
                    RkeCarConverter(CarLinkDatabase.getInstance(context).rkeInstructionDao()),
                    companyId
                )
            }

            ControlType.OTHER -> {
                null // not support
            }

            ControlType.TORDEREN -> {
                TORDERENCarControl(CarStatusUtils.applicationContext, companyId)
            }
        }
    }
}
