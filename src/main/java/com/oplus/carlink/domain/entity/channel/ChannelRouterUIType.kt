/*
 * Names UI routing types, each carrying a fixed integer code.
 */
package com.oplus.carlink.domain.entity.channel

enum class ChannelRouterUIType(val type: Int) {
    TYPE_VERITY(1), TYPE_JUMP_CAR_APP(2), TYPE_UNDEFINE(100)
}
