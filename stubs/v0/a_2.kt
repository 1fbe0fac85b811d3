// Stand-in for the device-id SDK's collector base (shrunk as v0.a_2): ids are served from a cache
// of entries with an expiry time; the ids missing from it are collected by the subclass (e).
package v0

import android.content.Context
import cache.CacheEntry
import java.util.concurrent.ConcurrentHashMap

abstract class a_2 {
    /** Cached ids: key -> CacheEntry. */
    @JvmField
    val b: MutableMap<String, CacheEntry> = ConcurrentHashMap()

    /** Collects the ids still in [collectors] into the cache, taking each collected key off the list. */
    abstract fun e(context: Context, collectors: MutableList<String>, clearCache: Boolean)

    fun getIds(context: Context?, idList: List<String>): HashMap<String, String> {
        val now = System.currentTimeMillis()
        val missing = idList.filter { key -> b[key]?.let { it.expiry < now } ?: true }.toMutableList()
        if (missing.isNotEmpty() && context != null) {
            e(context, missing, false)
        }
        val result = HashMap<String, String>()
        for (key in idList) {
            result[key] = b[key]?.value ?: ""
        }
        return result
    }
}
