package com.heytap.httpdns.webkit.extension.api

/**
 * Looks up a response header value by its name.
 */
internal class HeaderResponseHeaderLambda(
        private val url: String,
        private val rspHeader: Map<String, String>
) : (String) -> String? {

    /**
     * Returns null when no entry exists for this name; url is never consulted.
     */
    override fun invoke(headerName: String): String? {
        return rspHeader[headerName]
    }
}
