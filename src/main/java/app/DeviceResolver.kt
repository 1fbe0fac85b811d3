package app

import app.dns.UrlInfo

interface DeviceResolver {
    /**
     * The parts of [input] as a URL, or null when it does not parse (callers skip that host).
     */
    fun resolve(input: String): UrlInfo?
}
