/*
 * Connection states; only CONNECTED and CASTING_SCREEN count as connected, so CONNECTING does not.
 */
package com.oplus.carlink.domain.entity.fusion

enum class ConnectionStatus(val connected: Boolean) {
    NOT_CONNECTED(false),
    CONNECTED(true),
    CONNECTING(false),
    CASTING_SCREEN(true),
    UNKNOWN(false);

    companion object
}
