/*
 * Builds an AreaCode's full update URL by concatenating its host with checkUpdateUrl.
 */
package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.util.checkUpdateUrl

fun AreaCode.areaUrl(): String {
    return host() + checkUpdateUrl()
}
