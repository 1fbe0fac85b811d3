/*
 * Builds the CarRepository implementation that matches a car's control type, so callers pick a
 * status source by ControlType alone. APP wraps the company's cached SDK repository in a
 * CarControlSdk and a CarAppChecker. CLOUD builds a Retrofit CarApi over an OkHttp client with a
 * logging interceptor and 10-second connect, read and write timeouts. TORDEREN uses the
 * application context held by CarStatusUtils, and RKE pairs an RkeCarConverter with the RKE
 * repository. OTHER yields null.
 */
package com.oplus.carlink.data.carinfo

import com.oplus.carlink.data.request.CloudBaseUrl
import android.content.Context
import app.remote.api.CarApi
import app.CarStatusUtils
import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.data.companyinfo.CarAppChecker
import com.oplus.carlink.data.control.CarControlSdk
import com.oplus.carlink.data.control.SdkRepositoryCache
import com.oplus.carlink.data.convert.RkeCarConverter
import com.oplus.carlink.data.torderen.TORDERENCarInfoRepository
import com.oplus.carlink.data.request.RequestBeanProvider
import com.oplus.carlink.domain.entity.control.ControlType
import carcontrol.dao.RkeInstructionDao
import app.http.LoggingInterceptor
import okhttp3.OkHttpClient
import app.carinfo.CarRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 仓库工厂类
 */
object CarInfoRepositoryFactory {

    /**
     * 创建车辆信息仓库
     * @param controlType 控制类型
     * @param companyId 公司ID
     * @return 车辆信息仓库
     */
    fun createCarInfoRepository(
        context: Context,
        controlType: ControlType,
        companyId: String
    ): CarRepository? {
        return when (controlType) {
            ControlType.APP -> {
                val companyRepository = SdkRepositoryCache.getRepository(companyId)
                val controlSdk = CarControlSdk(companyId, companyRepository)
                val checker = CarAppChecker(controlSdk)
                CarInfoAppRepositoryImpl(controlSdk, checker, companyId)
            }

            ControlType.CLOUD -> {
                val requestBean = RequestBeanProvider.RequestBeanFactory.createRequestBean(context)
                // If the request bean cannot be created, the let block is skipped and CLOUD also
                // returns null, so callers must handle null in two cases.
                requestBean?.let {
                    val requestBeanProvider = RequestBeanProvider(it)
                    requestBeanProvider.setCompanyId(companyId)
                    val carApi = Retrofit.Builder().client(
                        OkHttpClient.Builder()
                            .addInterceptor(LoggingInterceptor())
                            .connectTimeout(10L, TimeUnit.SECONDS)
                            .readTimeout(10L, TimeUnit.SECONDS)
                            .writeTimeout(10L, TimeUnit.SECONDS).build()
                    ).addConverterFactory(GsonConverterFactory.create(Gson()))
                        .baseUrl(CloudBaseUrl.resolve("https://carcontrol.example/"))
                        .build().create(CarApi::class.java)

                    CarInfoCloudRepositoryImpl(context, carApi, requestBeanProvider)
                }
            }

            ControlType.TORDEREN -> {
                // Uses CarStatusUtils.applicationContext rather than the context passed in.
                TORDERENCarInfoRepository(CarStatusUtils.applicationContext)
            }

            ControlType.OTHER -> {
                null
            }

            ControlType.RKE -> {
                // The DAO opened here feeds only the converter. CarInfoRKERepositoryImpl gets its
                // own DAO through the same CarLinkDatabase.getInstance call and shares it with the
                // callbacks.
                val rkeInstructionDao: RkeInstructionDao =
                    CarLinkDatabase.getInstance(context).rkeInstructionDao()
                val converter = RkeCarConverter(rkeInstructionDao)
                CarInfoRKERepositoryImpl(context, converter)
            }
        }
    }
}
