/*
 * Executes a request and returns its response, or fails with IOException.
 */
package app

import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse

import java.io.IOException

interface RequestExecutor {

    @Throws(IOException::class)
    fun execute(request: IRequest): IResponse

}
