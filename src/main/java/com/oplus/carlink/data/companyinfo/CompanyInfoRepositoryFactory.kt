/*
 * Chooses and builds a CompanyRepository for a DataRequestType. DATABASE wraps the company-info
 * DAO of the shared CarLinkDatabase, HTTPS builds a Retrofit CarApi client around a request bean,
 * and CACHED creates a cache repository with no dependencies. A new repository object is built on
 * every call, and any other request type gives null.
 */
package com.oplus.carlink.data.companyinfo

import com.oplus.carlink.data.request.CloudBaseUrl
import app.remote.api.CarApi
import app.CarStatusUtils.applicationContext
import app.CarStatusUtils
import app.carinfo.CompanyRepository
import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.data.request.RequestBeanProvider
import com.oplus.carlink.domain.entity.request.DataRequestType
import app.http.LoggingInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Create the corresponding CompanyRepository implementation object according to the data request type
 */
@Suppress("MagicNumber")
object CompanyInfoRepositoryFactory {
    /**
     * The result is nullable for two reasons: a request type with no matching branch, or an HTTPS
     * request whose request bean cannot be created.
     */
    fun createRepository(requestType: DataRequestType): CompanyRepository? {
        return when (requestType) {
            DataRequestType.DATABASE -> {
                CompanyInfoDbDataSource(
                    CarLinkDatabase.getInstance(CarStatusUtils.applicationContext).companyInfoDao()
                )
            }

            DataRequestType.HTTPS -> {
                // If createRequestBean returns null, the let block is skipped and the HTTPS branch
                // yields null; otherwise the bean is wrapped in a RequestBeanProvider for the
                // repository.
                RequestBeanProvider.RequestBeanFactory.createRequestBean(CarStatusUtils.applicationContext)?.let {
                    val retrofit = Retrofit.Builder()
                    // Each HTTPS repository gets its own OkHttp client, with 10-second connect,
                    // read and write timeouts.
                    val client = OkHttpClient.Builder()
                        .addInterceptor(LoggingInterceptor())
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .build()
                    // Retrofit.Builder methods change the builder itself and return it, so the
                    // returned values can be dropped here and build below still sees the client,
                    // the converter and the base URL.
                    retrofit.client(client)
                        .addConverterFactory(GsonConverterFactory.create(Gson()))
                        .baseUrl(CloudBaseUrl.resolve("https://vehicle-service.example/"))
                    val serviceApi = retrofit.build()
                        .create(CarApi::class.java)
                    CompanyInfoHttpRepositoryImpl(
                        CarStatusUtils.applicationContext,
                        serviceApi,
                        RequestBeanProvider(it)
                    )
                }
            }

            DataRequestType.CACHED -> {
                CompanyInfoCacheRepositoryImpl()
            }

            else -> null
        }
    }
}
