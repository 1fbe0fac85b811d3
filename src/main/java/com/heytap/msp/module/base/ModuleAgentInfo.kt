/*
 * Describes a module agent by name, class names, level and the names it depends on, and orders
 * agents so that a dependency sorts before its dependent, otherwise by higher level first.
 */
package com.heytap.msp.module.base

import androidx.annotation.Keep

@Keep
class ModuleAgentInfo(
    var agentName: String?,
    var level: Int,
    var className: String?,
    var serviceClassName: String?,
    var dependent: MutableList<String?>
) : Comparable<ModuleAgentInfo> {

    /**
     * The shorter form sets level to 10 and starts with an empty dependency list.
     */
    @JvmOverloads
    constructor(
        agentName: String?,
        className: String? = null,
        serviceClassName: String? = null
    ) : this(
        agentName,
        10,
        className,
        serviceClassName,
        ArrayList<String?>()
    )

    override fun compareTo(other: ModuleAgentInfo): Int {
        // A negative result here puts this agent ahead of one that lists it as a dependency.
        if ((other.dependent != null && other.dependent!!.contains(
                this.agentName
            ))
        ) {
            return -1
        }
        if ((this.dependent != null && this.dependent!!.contains(other.agentName))) {
            return 1
        }
        // Example: level 12 against 10 gives a difference of 2, so this agent sorts first; equal
        // levels give 0.
        if ((this.level - other.level) > 0) {
            return -1
        } else if ((this.level - other.level) >= 0) {
            return 0
        } else {
            return 1
        }
    }
}
