/*
 * Describes a content provider call: uri, authority and extra may be null, but the method name is
 * required.
 */
package com.oplus.carlink.domain.entity.carlink

import androidx.annotation.Keep

@Keep
data class ProviderExtra(val uri: String?,
                         val authority:String?,
                         val method:String,
                         val extra: String?)
