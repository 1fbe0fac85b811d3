/*
 * Describes one DNS lookup as an index entry, a URL, a retry flag and an extras map. Equality,
 * hashing and the string form use only id, dnsIndex, url and isHttpRetry, so two requests that
 * differ only in extras are equal.
 */
package app.dns

import com.heytap.httpdns.dnsList.a_2
import java.util.LinkedHashMap

/**
 * @param dnsIndex Dns index entry
 * @param url Request url
 */
class DnsRequest (
  val dnsIndex: a_2?,
  val url: String?
) {
  var isHttpRetry: Boolean = false
  val id = ""
  val extras: MutableMap<String, Any> = LinkedHashMap()
  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o !is DnsRequest) return false
    return (
        id == o.id &&
            dnsIndex == o.dnsIndex &&
            url == o.url &&
            isHttpRetry == o.isHttpRetry
        )
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    // A null dnsIndex or url hashes to 0 through Kotlin's nullable hashCode extension.
    result = 31 * result + dnsIndex.hashCode()
    result = 31 * result + url.hashCode()
    result = 31 * result + (if (isHttpRetry) 1 else 0)
    return result
  }

  override fun toString(): String {
    return "DnsRequest(id=$id, dnsIndex=$dnsIndex, url=$url, isHttpRetry=$isHttpRetry)"
  }
}
