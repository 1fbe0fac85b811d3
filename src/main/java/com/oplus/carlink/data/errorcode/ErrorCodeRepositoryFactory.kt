/*
 * Chooses the error code repository for a request type. HTTPS builds a Retrofit client for the
 * cloud API and wraps it in the HTTP repository, and DATABASE wraps the database's DAO in the
 * database repository. Any other type gives null. Callers must also handle null when the request
 * bean cannot be created.
 */
package com.oplus.carlink.data.errorcode

import com.oplus.carlink.data.request.CloudBaseUrl
import app.CarStatusUtils
import app.carinfo.ErrorCodeRepository
import app.http.LoggingInterceptor
import app.remote.api.CarApi
import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.data.request.RequestBeanProvider
import com.oplus.carlink.domain.entity.request.DataRequestType
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object ErrorCodeRepositoryFactory {

    fun createErrorCodeRepository(dataType: DataRequestType): ErrorCodeRepository? {
        return when (dataType) {
            DataRequestType.HTTPS -> {
                val requestBean = RequestBeanProvider.RequestBeanFactory.createRequestBean(CarStatusUtils.applicationContext)
                // let yields null when createRequestBean returns null, so no client is built in
                // that case.
                requestBean?.let { bean ->
                    val requestBeanProvider = RequestBeanProvider(bean)
                    val context = CarStatusUtils.applicationContext

                    val apiRetrofit: CarApi = Retrofit.Builder().apply {
                        // Each call builds a new OkHttp client with logging and 10 second connect,
                        // read and write timeouts.
                        client(OkHttpClient.Builder()
                            .addInterceptor(LoggingInterceptor())
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .build())
                        addConverterFactory(GsonConverterFactory.create(Gson()))
                        // Gson parses the responses, and the base URL passes through
                        // CloudBaseUrl.resolve before use.
                        baseUrl(CloudBaseUrl.resolve("https://api.example/"))
                    }.build().create(CarApi::class.java)
                    ErrorCodeHttpRepositoryImpl(context, apiRetrofit, requestBeanProvider)
                }
            }

            DataRequestType.DATABASE -> {
                ErrorCodeDbRepositoryImpl(CarLinkDatabase.getInstance(CarStatusUtils.applicationContext).errorCodeDao())
            }

            else -> null
        }
    }

}
