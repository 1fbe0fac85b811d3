/*
 * Declares the operations for writing one HTTP request and reading its response.
 * CallServerInterceptor calls methods of these names on the exchange's codec in this order:
 * writeRequestHeaders, then flushRequest or createRequestBody when a body exists, then
 * finishRequest.
 */
package app.network.http

import java.io.IOException
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealConnection
import okio.Sink
import okio.Source

interface ExchangeCodec {
    fun cancel()

    fun connection(): RealConnection

    @Throws(IOException::class)
    fun createRequestBody(
        request: Request?,
        contentLength: Long
    ): Sink

    @Throws(IOException::class)
    fun finishRequest()

    @Throws(IOException::class)
    fun flushRequest()

    @Throws(IOException::class)
    fun openResponseBody(response: Response?): Source?

    @Throws(IOException::class)
    fun readResponseHeaders(expectContinue: Boolean): Response.Builder?

    @Throws(IOException::class)
    fun reportedContentLength(response: Response?): Long

    @Throws(IOException::class)
    fun writeRequestHeaders(request: Request?)
}
