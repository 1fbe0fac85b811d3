/*
 * Adapts OCarProvider.getDevices to a suspend (String, Bundle) -> Bundle function, forwarding both
 * arguments and its result.
 */
package com.heytap.opluscarlink.ocar

import android.os.Bundle

class GetDevicesCallback(private val provider: OCarProvider) : suspend (String, Bundle) -> Bundle {
    override suspend fun invoke(arg: String, bundle: Bundle): Bundle {
        return provider.getDevices(arg, bundle)
    }
}
