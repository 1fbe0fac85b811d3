/*
 * Immutable holder for a control command's outcome: command, action and untyped extra data, each
 * nullable.
 */
package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

@Keep
data class ControlResult(val command: String?, val action: String?, val extraData: Any?)
