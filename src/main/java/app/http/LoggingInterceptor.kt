/*
 * Logs each call passing through this OkHttp interceptor: method, path and protocol before
 * sending, then status, message and elapsed time after. It forces a keep-alive Connection header,
 * and turns any exception from proceeding into a 418 response with an empty body instead of
 * throwing. It then buffers the whole response body and parses a code and traceId from it with
 * Gson. Parsing reads a clone of the buffer, so the returned response still carries its full body
 * for the caller.
 */
package app.http

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.oplus.carlink.domain.entity.response.HttpResponseBody
import com.oplus.carlink.domain.utils.LogUtils2
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http.RealInterceptorChain
import okio.Buffer
import okio.BufferedSource
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

class LoggingInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()
        // header() replaces any Connection value already set; only this rebuilt request is sent,
        // while the failure response below refers to originalRequest.
        requestBuilder.header("Connection", "keep-alive")
        val request = requestBuilder.build()

        val connection = realChain.connection()
        val path = request.url.toUri().path
        // connection is null when no connection is bound to the chain yet, and then the protocol
        // part of the log line is empty.
        val protocol = if (connection != null) " " + connection.protocol() else ""
        LogUtils2.logDebugWithThrowable(
            "HttpInterceptor",
            "--> env:PRD " + request.method + " " + path + protocol,
            null
        )
        // Timing brackets only the proceed call, so tookMs covers everything later in the chain,
        // network included.
        val startNs = System.nanoTime()
        
        val response: Response
        try {
            response = realChain.proceed(request)
        } catch (e: Exception) {
            LogUtils2.logErrorWithThrowable("HttpInterceptor", "<-- HTTP FAILED: $e", null)
            // Falls back to toString() for exceptions without a message, since Response.Builder
            // refuses to build without one.
            val message = e.message ?: e.toString()
            // Callers get code 418 and an empty body instead of an exception, so failures show up
            // only through the response code.
            return Response.Builder()
                .code(418)
                .request(originalRequest)
                .body(EmptyResponseBody())
                .message(message)
                .protocol(Protocol.HTTP_1_1)
                .build()
        }

        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        // A response without a body is returned here with no further logging.
        val responseBody = response.body ?: return response

        // Read before buffering; it is -1 when the length is unknown, which the checks below treat
        // like a non-empty body.
        val contentLength = responseBody.contentLength()

        val message = response.message
        val messageStr = if (message.isNotEmpty()) " $message" else ""
        LogUtils2.logDebugWithThrowable(
            "HttpInterceptor",
            "<-- method: $path ${response.code}$messageStr ($tookMs" + "ms)",
            null
        )

        val source = responseBody.source()
        source.request(Long.MAX_VALUE) // Buffer the entire body.
        val buffer = source.buffer

        val contentType = responseBody.contentType()
        val charset = contentType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8

        try {
            try {
                // Reading from a clone leaves the buffered bytes in place, so the body the caller
                // reads later is still complete.
                val respContent = buffer.clone().readString(charset)
                // Gson returns null for empty input, so code and traceId are then logged as null
                // instead of failing.
                val httpResponse: HttpResponseBody? = Gson().fromJson(respContent, HttpResponseBody::class.java)
                LogUtils2.logDebugLong(
                    "HttpInterceptor",
                    "code: ${httpResponse?.code}  traceId: ${httpResponse?.traceId} "
                )
            } catch (e: JsonSyntaxException) {
                // Parse errors are logged and swallowed, so a body that is not this JSON shape
                // never fails the call.
                LogUtils2.logErrorWithTag("HttpInterceptor", "JsonSyntaxException : ${e.message} ")
                // The raw body is only dumped in the DEV environment; this build runs in PRD.
                if (contentLength != 0L && "DEV" == "PRD") {
                    LogUtils2.logDebugWithThrowable("HttpInterceptor", buffer.clone().readString(charset), null)
                }
            } catch (e: IllegalStateException) {
                LogUtils2.logErrorWithTag("HttpInterceptor", "IllegalStateException : ${e.message} ")
                if (contentLength != 0L && "DEV" == "PRD") {
                    LogUtils2.logDebugWithThrowable("HttpInterceptor", buffer.clone().readString(charset), null)
                }
            }
        } finally {
            // buffer.size is the whole buffered body, since the clones above consumed none of it.
            LogUtils2.logDebugWithThrowable("HttpInterceptor", "<-- END HTTP (${buffer.size}-byte body)", null)
        }

        return response
    }

    /**
     * Body for failure responses: zero length, no media type, and a new empty Buffer on each
     * source() call.
     */
    class EmptyResponseBody : ResponseBody() {
        override fun contentLength(): Long = 0
        override fun contentType(): MediaType? = null
        override fun source(): BufferedSource = Buffer()
    }
}
