/*
 * Sends a list of reminders to a callback repository and reports whether it succeeded. At
 * construction it uses the CLOUD type to build a request bean from the application context. Only
 * when that bean is non-null does it wrap a Retrofit CarApi client in a cloud repository bound to
 * the given coroutine scope. That client uses OkHttp with request logging, 10-second connect, read
 * and write timeouts, and Gson conversion. remindCallback then delegates to that repository.
 */
package com.heytap.opluscarlink.carcontrol.alert

import app.CarStatusUtils
import app.clientid.ClientIdHelper
import app.http.LoggingInterceptor
import app.remote.api.CarApi
import com.google.gson.Gson
import com.oplus.carlink.data.alert.CalnoMexCallbackCloudRepository
import com.oplus.carlink.data.alert.CalnoMexCallbackRepositoryType
import com.oplus.carlink.data.request.RequestBeanProvider
import com.oplus.carlink.domain.entity.calnomex.CalnoMexRemind
import com.oplus.carlink.domain.entity.request.RequestBean
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import okhttp3.OkHttpClient
import repository.CarAlertCallbackRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import com.oplus.carlink.data.request.CloudBaseUrl

class CalnoMexNetHelper(coroutineScope: CoroutineScope) {
    private val repository: CarAlertCallbackRepository? =
        with(CarStatusUtils.applicationContext) {
            // The when subject is the constant CLOUD, so the CLOUD branch decides the repository.
            when (CalnoMexCallbackRepositoryType.CLOUD) {
                // A null request bean leaves repository null, and every later remindCallback then
                // returns false without any network call.
                CalnoMexCallbackRepositoryType.CLOUD -> RequestBeanProvider.RequestBeanFactory.createRequestBean(
                    applicationContext
                )?.let { requestBean: RequestBean ->
                    CalnoMexCallbackCloudRepository(
                        applicationContext,
                        Retrofit.Builder()
                            .client(
                                OkHttpClient.Builder()
                                    .addInterceptor(LoggingInterceptor())
                                    .connectTimeout(10L, TimeUnit.SECONDS)
                                    .readTimeout(10L, TimeUnit.SECONDS)
                                    .writeTimeout(10L, TimeUnit.SECONDS)
                                    .build()
                            )
                            .addConverterFactory(GsonConverterFactory.create(Gson()))
                            .baseUrl(CloudBaseUrl.resolve("https://carcontrol-cn.example/"))
                            .build()
                            .create(CarApi::class.java),
                        RequestBeanProvider(requestBean),
                        coroutineScope
                    )
                }

                CalnoMexCallbackRepositoryType.LOCAL_TEST -> ClientIdHelper()
            }
        }

    private var job: Job? = null

    suspend fun remindCallback(calnoMexReminds: ArrayList<CalnoMexRemind>): Boolean {
        LogUtils2.logDebugLong("CalnoMexNetHelper", "calnoMexReminds: $calnoMexReminds")
        // Returns false when no repository was created; otherwise the repository's own result is
        // passed through.
        return repository?.remindCallback(calnoMexReminds) ?: false
    }
}
