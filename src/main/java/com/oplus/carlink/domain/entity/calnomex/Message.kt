/*
 * Immutable message record: type and subtype codes with display names, title, content and status,
 * plus deeplink fields that default to null.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class Message(
    val messageId: String,
    val messageType: String,
    val subType: String,
    val messageTitle: String,
    val messageContent: String,
    val messageTypeName: String,
    val subTypeName: String,
    val status: Int,
    val deeplink: String? = null,
    val deeplinkButton: String? = null
)
