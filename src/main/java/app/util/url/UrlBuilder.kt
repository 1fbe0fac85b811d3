/*
 * Assembles a URL from a base and the pairs in params, which build() sorts by key in place before
 * joining them into a query string.
 */
package app.util.url

import android.util.Pair
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class UrlBuilder(@JvmField val baseUrl: String) {
    @JvmField
    val params = ArrayList<Pair<String, String>>()

    object ParamKeyComparator : Comparator<Pair<String, String>> {
        override fun compare(o1: Pair<String, String>, o2: Pair<String, String>): Int {
            return o1.first.compareTo(o2.first)
        }
    }

    @Throws(IllegalArgumentException::class)
    fun build(): String {
        if (params.isEmpty()) return baseUrl
        // String.compareTo is case-sensitive, so "B" sorts before "a"; the sort is stable, so
        // duplicate keys keep their insertion order.
        params.sortWith(ParamKeyComparator)
        val queryString = try {
            buildString {
                params.forEach { entry ->
                    if (isNotEmpty()) append("&")
                    // Only values are URL-encoded as UTF-8, and keys go in raw; an empty value
                    // yields just key=.
                    if (!entry.second.isNullOrEmpty()) {
                        append(entry.first).append("=").append(
                            URLEncoder.encode(entry.second, "UTF-8")
                        )
                    } else {
                        append(entry.first).append("=")
                    }
                }
            }
        } catch (e: UnsupportedEncodingException) {
            throw IllegalArgumentException(e.message)
        }
        // Example: base /p?x=1 with b=2 and a=1 gives /p?x=1&a=1&b=2; a base ending in & gets no
        // extra separator.
        return when {
            baseUrl.contains("?") -> {
                if (baseUrl.endsWith("&")) "$baseUrl$queryString" else "$baseUrl&$queryString"
            }
            else -> "$baseUrl?$queryString"
        }
    }
}
