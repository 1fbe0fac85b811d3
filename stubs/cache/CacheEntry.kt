// Stand-in for the device-id SDK's cache entry (cache.CacheEntry): an id value and when it expires.
package cache

class CacheEntry(@JvmField val value: String, @JvmField val expiry: Long)
