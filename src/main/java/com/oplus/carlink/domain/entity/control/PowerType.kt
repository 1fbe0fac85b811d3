/*
 * Maps numeric string codes to vehicle power types, with OTHER as the fallback.
 */
package com.oplus.carlink.domain.entity.control

enum class PowerType(val type: String) {
    OTHER("0"), FUEL_OIL("1"), PURE_ELECTRIC("2"), OIL_ELECTRIC_HYBRID("3");

    companion object PowerTypeParser {
        /**
         * Matching is exact, so "1" gives FUEL_OIL, but " 1", "01" and "0" all give OTHER.
         */
        fun parse(s: String): PowerType {
            when (s) {
                "1" -> return FUEL_OIL
                "2" -> return PURE_ELECTRIC
                "3" -> return OIL_ELECTRIC_HYBRID
                else -> return OTHER
            }
        }
    }
}
