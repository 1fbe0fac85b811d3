/*
 * Adapts OCarProvider.notifyOfflineAbilityChange to a suspend (String, Bundle) -> Bundle function,
 * forwarding both arguments and its returned Bundle.
 */
package com.heytap.opluscarlink.ocar

import android.os.Bundle

class NotifyOfflineAbilityChangeCallback(private val provider: OCarProvider) : suspend (String, Bundle) -> Bundle {
    override suspend fun invoke(arg: String, bundle: Bundle): Bundle {
        return provider.notifyOfflineAbilityChange(arg, bundle)
    }
}
