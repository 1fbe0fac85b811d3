/*
 * Holds one shared OkHttpClient and sends GET and JSON POST requests through it without blocking
 * the caller. doGetAsync and doPostAsync hand work to ThreadExecutor, whose task logs the URL
 * through SensitiveInfoUtils, validates it, builds the request and enqueues it on the shared
 * client, which then reports the response or failure to the Callback. An unparseable URL goes
 * straight to Callback.onFailure with a null Call. isUrlInCallQueue reads the same client's
 * dispatcher to tell whether a URL is already running or waiting.
 */
package com.heytap.msp.sdk.common.utils

import android.content.Context
import com.heytap.msp.sdk.base.BaseSdkAgent
import com.heytap.msp.sdk.base.common.executor.impl.ThreadExecutor
import com.heytap.msp.sdk.base.common.log.MspLog
import com.heytap.msp.sdk.base.common.util.SensitiveInfoUtils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

object OkHttpUtil {
   private const val TAG = "OkHttpUtil"
   /**
    * Built on first access to the object: it keeps up to 5 idle connections for 10 seconds, allows
    * 10 seconds to connect and 5 to read, and runs PublicParamInterceptor on every call, with the
    * context taken from BaseSdkAgent at that moment.
    */
   private val M_OKHTTP_CLIENT: OkHttpClient = OkHttpClient.Builder()
      .connectionPool(
         ConnectionPool(
            5, 10, TimeUnit.SECONDS
         )
      )
      .connectTimeout(10, TimeUnit.SECONDS)
      .readTimeout(5, TimeUnit.SECONDS)
      .addInterceptor(PublicParamInterceptor(BaseSdkAgent.getInstance().getContext()))
      .build()

   @JvmStatic
   fun doGetAsync(context: Context?, url: String?, callback: Callback?) {
      // Parsing, building and enqueueing all happen on the executor thread, so this returns before
      // any request exists.
      ThreadExecutor.getInstance().execute { runGetAsync(url, callback) }
   }


   @JvmStatic
   fun doPostAsync(context: Context?, url: String?, json: String, callback: Callback?) {

      ThreadExecutor.getInstance()
         .execute { doPostAsyncBody(url, callback, json) }

   }

   @JvmStatic
   fun get(): OkHttpClient {
      return M_OKHTTP_CLIENT
   }

   @JvmStatic
   fun isUrlInCallQueue(url: String): Boolean {
      var isUpdate = false
      // A URL that OkHttp cannot parse cannot match any call, so this returns false at once.
      val httpUrl: HttpUrl = url.toHttpUrlOrNull() ?: return false

      val runningCalls: List<Call> = M_OKHTTP_CLIENT.dispatcher.runningCalls()
      val queuedCalls: List<Call> = M_OKHTTP_CLIENT.dispatcher.queuedCalls()
      // Running and queued calls are merged so a single pass checks both.
      val allCalls: MutableList<Call> = ArrayList(runningCalls.size + queuedCalls.size)
      allCalls.addAll(runningCalls)
      allCalls.addAll(queuedCalls)
      if (!allCalls.isEmpty()) {
         val iter = allCalls.iterator()
         while (true) {
            if (!iter.hasNext()) break
            val eqCall = iter.next()
            val request = eqCall.request()
            // The match compares parsed HttpUrl values rather than raw strings; the loop does not
            // stop at a hit, and the result is true when any call matches.
            if (request != null && httpUrl == request.url) {
                               isUpdate = true
             }
         }
      }

      return isUpdate
   }

    /**
     * doGetAsync 异步执行
     *
     * @param urlString url
     * @param callback  callback
     */
    @JvmStatic
    fun runGetAsync(urlString: String?, callback: Callback?) {
        MspLog.d(TAG) { toLogString(urlString) }
        // The parse guards only against malformed text; urlString itself is treated as non-null.
        val httpUrl: HttpUrl? = urlString!!.toHttpUrlOrNull()
        if (httpUrl == null) {
            MspLog.w(TAG, "doGetAsync() url not acceptable")
            callback!!.onFailure(noCall(), IOException("url not acceptable"))
            return
        }
        // A GET has no body, yet the JSON Content-Type header is still set.
        val request: Request = Request.Builder().url(urlString)
             .method("GET", null)
            .addHeader("Content-Type", "application/json")
             .build()
        // enqueue returns at once, and OkHttp calls the callback from its dispatcher threads.
        M_OKHTTP_CLIENT.newCall(request).enqueue(callback!!)
    }

    /**
     * doPostAsync 异步执行
     *
     * @param urlString url
     * @param callback  callback
     * @param jsonStr   post param
     */
    private fun doPostAsyncBody(
        urlString: String?, callback: Callback?, jsonStr: String
    ) {
        MspLog.d(TAG) { buildPostUrlLog(urlString) }
        val httpUrl: HttpUrl? = urlString!!.toHttpUrlOrNull()
        if (httpUrl == null) {
            MspLog.e(TAG, "doPostAsync() url not acceptable ")
            callback!!.onFailure(noCall(), IOException("url not acceptable"))
            return
        }
        // The JSON is encoded as UTF-8 bytes with a null media type, so the content type comes
        // only from the header added below.
        val requestBody: RequestBody = RequestBody.create(null, jsonStr.toByteArray())
        val request: Request = Request.Builder().url(urlString).post(requestBody)
            .addHeader("Content-Type", "application/json")
              .build()
        M_OKHTTP_CLIENT.newCall(request).enqueue(callback!!)
    }

    // The failure is reported before any call exists, so a null call is handed to the callback.
    @Suppress("UNCHECKED_CAST")
    private fun <T> noCall(): T = null as T

    private fun buildPostUrlLog(url: String?): String {
        // The URL passes through SensitiveInfoUtils.getNewUrl before it is logged.
        return "doPostAsync() url:" + SensitiveInfoUtils.getNewUrl(url)
    }

    @JvmStatic
    fun toLogString(url: String?): String {
        // Builds the debug log line for the GET path; runGetAsync passes it lazily to MspLog.d.
        return "doGetAsync() url:" + SensitiveInfoUtils.getNewUrl(url)
    }
}
