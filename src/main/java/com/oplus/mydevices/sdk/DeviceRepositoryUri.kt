/*
 * Builds a content Uri on each call from the scheme prefix plus the store's deviceId value,
 * appending path as one segment when it is given, so a changed value shows up in the next Uri.
 */
package com.oplus.mydevices.sdk

import android.net.Uri

internal class DeviceRepositoryUri(
    private val store: DeviceInfoStore,
    private val path: String?
) : () -> Uri {
    override fun invoke(): Uri {
        val authority = store.deviceId
        return Uri.parse(authority?.let { "content://$it" })
            .buildUpon()
            .apply {
                if (path != null) {
                    appendPath(path)
                }
            }
            .build()
    }
}
