// Stand-in for the vendor network library's statistics helper (com.heytap.nearx.taphttp.statitics.HttpStatHelper):
// only its app code is used here, the same id the library's v3 statistics report under.
package com.heytap.nearx.taphttp.statitics

object HttpStatHelper {
    const val APP_CODE: Int = 20214
}
