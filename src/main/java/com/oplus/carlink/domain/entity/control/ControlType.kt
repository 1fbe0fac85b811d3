/*
 * Maps string codes to control channels, with OTHER as the fallback for any code that is not
 * recognised.
 */
package com.oplus.carlink.domain.entity.control

enum class ControlType(val type: String) {
    CLOUD("cloud"), APP("local"), RKE("bluetooth"), TORDEREN("torderen"), OTHER("");

    companion object ControlTypeParser {
        /**
         * Matching is exact and case-sensitive, so null or "Cloud" yields OTHER, and APP is
         * reached from "local", not "app".
         */
        fun parse(s: String?): ControlType {
            when (s) {
                "cloud" -> return CLOUD
                "torderen" -> return TORDEREN
                "local" -> return APP
                "bluetooth" -> return RKE
                else -> return OTHER
            }
        }
    }
}
