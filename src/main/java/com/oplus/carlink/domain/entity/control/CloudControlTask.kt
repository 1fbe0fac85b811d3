/*
 * Holds a cloud control task's identifier and timeout as one immutable value.
 */
package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

@Keep
data class CloudControlTask(val taskId: String, val timeout: Long)
