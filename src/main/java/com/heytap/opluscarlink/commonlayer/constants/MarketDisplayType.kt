/*
 * Names three market display modes, each mapped to an integer style from 0 to 2.
 */
package com.heytap.opluscarlink.commonlayer.constants

enum class MarketDisplayType(val style: Int) {
    FULL_SCREEN(0),
    HALF_SCREEN(1),
    DIALOG(2)
}
