/*
 * Immutable holder for a provider call; only method is non-null, while uri, authority and extra
 * may be null.
 */
package com.heytap.opluscarlink.commonlayer.constants

import androidx.annotation.Keep

@Keep
data class ProviderExtra(val uri: String?, val authority: String?, val method: String, val extra: String?)
