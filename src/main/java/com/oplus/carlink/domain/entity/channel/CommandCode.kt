/*
 * Holds one command as a string key and string value pair.
 */
package com.oplus.carlink.domain.entity.channel

import androidx.annotation.Keep

@Keep
data class CommandCode(val commandKey: String, val commandValue: String)
