/*
 * Display styles, each carrying an integer style code from 0 to 2.
 */
package com.oplus.carlink.domain.entity.carlink

/**
 * 展示样式
 */
enum class MarketDisplayType(val style: Int) {
    FULL_SCREEN(0),
    HALF_SCREEN(1),
    DIALOG(2);
}
