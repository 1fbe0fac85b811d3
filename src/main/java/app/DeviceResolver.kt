package app

import app.dns.UrlInfo

interface DeviceResolver {
    /**
     * The return type is non-null, so every input must resolve to some UrlInfo.
     */
    fun resolve(input: String): UrlInfo
}
