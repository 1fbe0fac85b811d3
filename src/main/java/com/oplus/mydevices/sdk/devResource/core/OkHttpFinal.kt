/*
 * Configures an OkHttp client builder once per process through a synchronized lazy singleton. It
 * adds a disk cache in the app cache directory when a context is available, 30-second connect,
 * read and write timeouts, and a network logging interceptor whose full-body output goes to the
 * debug log.
 */
package com.oplus.mydevices.sdk.devResource.core

import com.oplus.mydevices.sdk.MyDevicesServiceHolder
import com.oplus.mydevices.sdk.utils.LogUtils2
import kotlin.LazyThreadSafetyMode
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File
import java.util.concurrent.TimeUnit

class OkHttpFinal {
    private val context by lazy {
        MyDevicesServiceHolder.context
    }

    init {
        val okHttpBuilder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor(LogForwarder())
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // No cache is set when the holder's context or its cache directory is null. 5242880 is the
        // cache's maximum size in bytes.
        context?.cacheDir?.absolutePath?.let {
            okHttpBuilder.cache(Cache(File(it), 5242880))
        }
        okHttpBuilder
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addNetworkInterceptor(loggingInterceptor)
        okHttpBuilder.build()

    }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OkHttpFinal() }
    }

    /**
     * Sends each HTTP log line to LogUtils2 under the tag OkHttpFinal.
     */
    class LogForwarder: HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            LogUtils2.logDebug("OkHttpFinal", message)
        }

    }
}
