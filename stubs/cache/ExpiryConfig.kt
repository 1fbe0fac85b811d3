// Stand-in for the device-id SDK's expiry settings (cache.ExpiryConfig): how long an id stays cached.
package cache

object ExpiryConfig {
    @JvmStatic
    fun getTimeout(key: String): Long = if (key.startsWith("OUID")) 60_000L else 24 * 3_600_000L
}
