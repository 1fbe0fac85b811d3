/*
 * Performs the network exchange at the end of an interceptor chain: it writes the request headers
 * and body through the exchange's codec, then reads the response headers and attaches the response
 * body. It needs an InterceptorChain whose exchange is set. Write failures that the exchange has
 * recorded are held, so a response the server already sent can still be read; if reading fails
 * too, the held write error is thrown with the read error suppressed.
 */
package app.network.http

import app.clientid.ClientIdHelper
import app.network.util.HttpUtil
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http2.ConnectionShutdownException
import okio.buffer
import java.io.IOException
import java.net.ProtocolException

class CallServerInterceptor(
    private val forWebSocket: Boolean
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val interceptorChain = chain as InterceptorChain
        val exchange = interceptorChain.exchange
        val codec = exchange!!.codec
        val call = exchange.call
        val connection = exchange.connection
        val request = interceptorChain.request
        val requestBody = request.body
        // Stored as sentRequestAtMillis on every built response.
        val startTime = System.currentTimeMillis()
        var responseBuilder: Response.Builder? = null
        var exception: IOException? = null

        try {
            try {
                codec.writeRequestHeaders(request)
            } catch (e: IOException) {
                exchange.trackFailure(e)
                throw e
            }
            // There is no body to send when the method takes none or the body is null, so the
            // message is marked done at once.
            if (!ClientIdHelper.hasRequestBody(request.method) || requestBody == null) {
                call.messageDone(exchange, true, false, null)
            } else {
                // With Expect: 100-continue, the headers are flushed and the response headers are
                // read before any body is written.
                if ("100-continue".equals(
                        request.headers["Expect"],
                        ignoreCase = true
                    )
                ) {
                    try {
                        codec.flushRequest()
                    } catch (e: IOException) {
                        exchange.trackFailure(e)
                        throw e
                    }
                    responseBuilder = exchange.readResponseHeaders(true)
                }
                if (responseBuilder != null) {
                    // The server answered before the body was sent, so the body is skipped
                    call.messageDone(exchange, true, false, null)
                    // A connection without an HTTP/2 session takes no further exchanges, since the
                    // unsent body was never written to it.
                    if (connection.http2Connection == null) {
                        codec.connection().noNewExchanges()
                    }
                } else {
                    exchange.isDuplex = false
                    val requestBody2 = request.body
                    // A contentLength of -1 passes an unknown length on to createRequestBody.
                    val byteCount = requestBody2!!.contentLength()
                    val sink2 = exchange.RequestBodySink(codec.createRequestBody(request, byteCount), byteCount)
                    val bufferedSink = sink2.buffer()
                    requestBody.writeTo(bufferedSink)
                    // Closing the buffered sink flushes the remaining body bytes.
                    bufferedSink.close()
                }
            }
            try {
                codec.finishRequest()
            } catch (e: IOException) {
                exchange.trackFailure(e)
                throw e
            }
        } catch (e: IOException) {
            // Shutdown errors, and failures the exchange did not record, are rethrown at once;
            // others are kept in exception.
            if (e is ConnectionShutdownException) {
                throw e
            }
            if (!exchange.hasFailure) {
                throw e
            }
            // Keep going: the server may still have sent a response
            exception = e
        }

        try {
            if (responseBuilder == null) {
                // Without a 100-continue reply in hand, the headers are read here; the !! makes a
                // null result throw.
                responseBuilder = exchange.readResponseHeaders(false)!!
            }

            responseBuilder.request = request
            responseBuilder.handshake = connection.handshake
            responseBuilder.sentRequestAtMillis = startTime
            responseBuilder.receivedResponseAtMillis = System.currentTimeMillis()
            var response = responseBuilder.build()
            var statusCode = response.code

            // Informational response: read the actual response that follows
            if (statusCode == 100 || (statusCode in 102..199)) {
                val responseBuilder2 = exchange.readResponseHeaders(false)!!
                responseBuilder2.request = request
                responseBuilder2.handshake = connection.handshake
                responseBuilder2.sentRequestAtMillis = startTime
                responseBuilder2.receivedResponseAtMillis = System.currentTimeMillis()
                response = responseBuilder2.build()
                statusCode = response.code
            }

            // A WebSocket upgrade response gets an empty body instead of the connection's stream.
            if (forWebSocket && statusCode == 101) {
                val responseBuilder3 = response.newBuilder()
                responseBuilder3.body = HttpUtil.EMPTY_RESPONSE
                response = responseBuilder3.build()
            } else {
                val responseBuilder4 = response.newBuilder()
                responseBuilder4.body = exchange.openResponseBody(response)
                response = responseBuilder4.build()
            }

            val connectionHeader = response.request.headers["Connection"]
            // Connection: close on either the request or the response stops the connection from
            // taking more exchanges.
            if ("close".equals(connectionHeader, ignoreCase = true) ||
                "close".equals(response.header("Connection"), ignoreCase = true)
            ) {
                codec.connection().noNewExchanges()
            }

            // For example, a 204 with Content-Length 12 throws, while an unknown length of -1 or a
            // length of zero passes.
            if ((statusCode == 204 || statusCode == 205)) {
                val contentLength = response.body?.contentLength() ?: -1L
                if (contentLength > 0) {
                    val message = "HTTP $statusCode had non-zero Content-Length: ${response.body?.contentLength()}"
                    throw ProtocolException(message)
                }
            }

            return response
        } catch (e: IOException) {
            if (exception != null) {
                exception.addSuppressed(e)
                throw exception
            }
            throw e
        }
    }

}
