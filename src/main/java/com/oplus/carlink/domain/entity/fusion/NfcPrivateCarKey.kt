/*
 * Holds nine non-null strings for one private NFC car key; equality compares all of them.
 */
package com.oplus.carlink.domain.entity.fusion

import androidx.annotation.Keep

@Keep
data class NfcPrivateCarKey(
        val aid: String,
        val appId: String,
        val carMode: String,
        val cardId: String,
        val cardThumbUrl: String,
        val cardType: String,
        val keyName: String,
        val carCode: String,
        val status: String
)
