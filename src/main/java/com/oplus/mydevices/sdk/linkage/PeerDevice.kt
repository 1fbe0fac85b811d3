/*
 * Immutable snapshot of a peer device's name, activity states, connection and auto-switch flag.
 */
package com.oplus.mydevices.sdk.linkage

import androidx.annotation.Keep

@Keep
data class PeerDevice(
    val name: String,
    val isScreenOn: Boolean,
    val isCallActive: Boolean,
    val isMusicActive: Boolean,
    val isConnected: Boolean,
    val autoSwitch: Boolean
)
