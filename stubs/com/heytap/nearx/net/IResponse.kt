// Stand-in for the vendor network library's response (com.heytap.nearx.net.IResponse): status, headers,
// and the body and its length read on demand.
package com.heytap.nearx.net

class IResponse(
    val code: Int,
    val message: String?,
    val header: Map<String, String>,
    private val bodyFunction: () -> String?,
    private val contentLengthFunction: () -> Long,
    val configs: MutableMap<String, Any>
) {
    val body: String? by lazy { bodyFunction() }

    val contentLength: Long get() = contentLengthFunction()

    val isSuccess: Boolean get() = code in 200..299
}
