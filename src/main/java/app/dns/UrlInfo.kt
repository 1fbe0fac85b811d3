/*
 * Immutable record of a URL's parsed parts, null by default with port 0, plus the whole url.
 */
package app.dns

data class UrlInfo (
  val scheme: String? = null,
  val username: String? = null,
  val password: String? = null,
  val host: String? = null,
  val port: Int = 0,
  val pathSegments: List<String>? = null,
  val query: String? = null,
  val fragment: String? = null,
  val url:String? = null,
)
