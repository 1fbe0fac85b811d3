/*
 * Holds a car's instruction and status; task id, time and cached priority default to null, 0 and
 * false.
 */
package com.oplus.carlink.domain.entity.export

import androidx.annotation.Keep

/**
 * Kept from shrinking so field names survive; every field is mutable.
 */
@Keep
data class ExecutingInstruction(var carId: String,
                                var instruction: String,
                                var status: Int,
                                var taskId: String? = null,
                                var timeMillis: Long = 0,
                                var cachedPriority: Boolean = false)
