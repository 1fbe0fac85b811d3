/*
 * Immutable payload pairing an integer device id with a ConnectionStatus from the fusion entity
 * package.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus

@Keep
data class UpdateConnectionStatusParam(
    val deviceId: Int,
    val connectionStatus: ConnectionStatus
)
