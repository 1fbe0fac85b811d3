// Stand-in for the device-id SDK's collector base: ids are served from a cache
// of entries with an expiry time; the ids missing from it are collected by the subclass (collectMissing).
package ids

import android.content.Context
import cache.CacheEntry
import java.util.concurrent.ConcurrentHashMap

abstract class BaseIdCollector {
    /** Cached ids: key -> CacheEntry. */
    @JvmField
    val cache: MutableMap<String, CacheEntry> = ConcurrentHashMap()

    /** Collects the ids still in [collectors] into the cache, taking each collected key off the list. */
    abstract fun collectMissing(context: Context, collectors: MutableList<String>, clearCache: Boolean)

    fun getIds(context: Context?, idList: List<String>): HashMap<String, String> {
        val now = System.currentTimeMillis()
        val missing = idList.filter { key -> cache[key]?.let { it.expiry < now } ?: true }.toMutableList()
        if (missing.isNotEmpty() && context != null) {
            collectMissing(context, missing, false)
        }
        val result = HashMap<String, String>()
        for (key in idList) {
            result[key] = cache[key]?.value ?: ""
        }
        return result
    }
}
