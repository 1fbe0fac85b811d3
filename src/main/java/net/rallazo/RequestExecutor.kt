/*
 * Runs an IRequest on HttpClient by wrapping it in RequestWrapper and returning the response field
 * of the result. Exceptions from doRequest reach the caller.
 */
package net.rallazo

import app.NetworkExecutor
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import network.HttpClient
import network.RequestWrapper
import java.io.IOException

class RequestExecutor(private val client: HttpClient) : NetworkExecutor {

    @Throws(IOException::class)
    override fun execute(request: IRequest): IResponse {
        val wrapper = RequestWrapper(request)
        return client.doRequest(wrapper).response
    }
}
