/*
 * Splits a URL with android.net.Uri into a UrlInfo. Any exception gives null, and a missing port
 * arrives as -1.
 */
package net.rallazo

import android.net.Uri
import app.DeviceResolver
import app.dns.UrlInfo

class UriParserImpl : DeviceResolver {
    override fun resolve(url: String): UrlInfo? = try {
        val uri = Uri.parse(url)
        UrlInfo(uri.scheme, uri.userInfo, uri.authority, uri.host, uri.port, uri.pathSegments, uri.query, uri.fragment, uri.toString())
    } catch (e: Exception) {
        null
    }
}
