/*
 * Adapts a RequestExecutor to an (IRequest) -> IResponse function that always executes the request
 * given at construction.
 */
package com.heytap.httpdns.serverHost

import app.RequestExecutor
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse

class SendRequestFunction(
    val request: IRequest,
    val handle: RequestExecutor,
) : (IRequest) -> IResponse {

    /**
     * The argument is ignored.
     */
    override fun invoke(it: IRequest): IResponse {
        return handle.execute(request)
    }
}
