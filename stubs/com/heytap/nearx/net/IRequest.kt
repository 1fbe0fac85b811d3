// Stand-in for the vendor network library's request (com.heytap.nearx.net.IRequest): URL, headers, query
// params, per-request configs and timeouts, made with a Builder; executors turn it into an HTTP call.
package com.heytap.nearx.net

class IRequest private constructor(
    val url: String,
    val method: String,
    val header: Map<String, String>,
    val params: Map<String, String>,
    val configs: Map<String, Any>,
    val connectTimeout: Int,
    val readTimeout: Int,
    val writeTimeout: Int
) {
    class Builder {
        private var url: String = ""
        private var method: String = "GET"
        private val headers: MutableMap<String, String> = LinkedHashMap()
        private val params: MutableMap<String, String> = LinkedHashMap()
        private val configs: MutableMap<String, Any> = LinkedHashMap()
        private var connectTimeout = 0
        private var readTimeout = 0
        private var writeTimeout = 0

        fun url(url: String): Builder = apply { this.url = url }

        fun method(method: String): Builder = apply { this.method = method }

        fun addHeader(key: String, value: String): Builder = apply { headers[key] = value }

        val header: Map<String, String> get() = headers

        fun addParam(key: String, value: String): Builder = apply { params[key] = value }

        fun addConfig(key: String, value: Any): Builder = apply { configs[key] = value }

        fun setTimeOut(connect: Int, read: Int, write: Int): Builder = apply {
            connectTimeout = connect
            readTimeout = read
            writeTimeout = write
        }

        fun build(): IRequest = IRequest(
            url, method, LinkedHashMap(headers), LinkedHashMap(params), LinkedHashMap(configs),
            connectTimeout, readTimeout, writeTimeout
        )
    }
}
