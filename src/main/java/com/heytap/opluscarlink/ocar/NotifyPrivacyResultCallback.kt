/*
 * Exposes OCarProvider.notifyPrivacyResult as a suspend (String, Bundle) -> Bundle function and
 * returns the provider's Bundle unchanged.
 */
package com.heytap.opluscarlink.ocar

import android.os.Bundle

class NotifyPrivacyResultCallback(private val provider: OCarProvider) : suspend (String, Bundle) -> Bundle {
    override suspend fun invoke(arg: String, bundle: Bundle): Bundle {
        return provider.notifyPrivacyResult(arg, bundle)
    }
}
