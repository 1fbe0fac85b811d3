/*
 * Maps each market display mode to an integer style value.
 */
package com.oplus.carlink.domain.entity.common

enum class MarketDisplayType(val style: Int) {
    FULL_SCREEN(0),
    HALF_SCREEN(1),
    DIALOG(2),
}
