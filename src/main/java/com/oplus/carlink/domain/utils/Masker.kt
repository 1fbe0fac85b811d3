package com.oplus.carlink.domain.utils

/**
 * Hides ids (car ids, account ids...) in log texts: only the first and last two characters stay.
 */
object Masker {

    @JvmStatic
    fun mask(value: String?): String {
        if (value == null) return "null"
        if (value.length <= 4) return "*".repeat(value.length)
        return value.take(2) + "*".repeat(value.length - 4) + value.takeLast(2)
    }
}
