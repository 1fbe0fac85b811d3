/*
 * Contract for a source that returns a mutable list of module agent descriptions.
 */
package com.heytap.msp.module.base

import androidx.annotation.Keep

@Keep
interface IManager {
    fun getInfo(): MutableList<ModuleAgentInfo>
}
