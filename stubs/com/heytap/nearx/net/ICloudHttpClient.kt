// Stand-in for the vendor network library's HTTP client port (com.heytap.nearx.net.ICloudHttpClient).
package com.heytap.nearx.net

interface ICloudHttpClient {
    fun sendRequest(request: IRequest): IResponse
}
