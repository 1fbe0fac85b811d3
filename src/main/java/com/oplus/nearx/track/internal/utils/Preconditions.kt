package com.oplus.nearx.track.internal.utils

object Preconditions {
    private val TAG = "Preconditions"

    /**
     * Ensures the truth of an expression.
     *
     * @param expression   a boolean expression
     * @param errorMessage the exception message to use if the check fails
     */
    fun checkArgument(expression: Boolean, errorMessage: Any) {
        // A failed check only logs the exception. Nothing is thrown and the caller continues.
        if (!expression) {
            val illegalArgumentException = IllegalArgumentException(errorMessage.toString())
            logger.e(TAG, illegalArgumentException.localizedMessage, illegalArgumentException)
        }
    }

    /**
     * @param value     给定的值
     * @param min       最小值，包含
     * @param max       最大值，包含
     * @param valueName 值的名称，用于提示日志
     */
    fun checkArgumentInRange(value: Long, min: Long, max: Long, valueName: String): Long {
        // Clamps into [min, max] inclusive. For example, value 0 with range [1, 10] returns 1, and
        // 15 returns 10. The lower bound is checked first.
        if (value < min) {
            logger.d(
                TAG,
                valueName + " is out of range of [" + min + ", " + max + "](too low), return " + min
            )
            return min
        }
        if (value > max) {
            logger.d(
                TAG,
                valueName + " is out of range of [" + min + ", " + max + "](too high), return " + max
            )
            return max
        }
        return value
    }
}
