/*
 * Urgency categories with separate integer codes; FAULT has no code, and OTHER's code 2 differs
 * from its ordinal 3.
 */
package com.heytap.opluscarlink.carcontrol.alert

enum class UrgencyType {
    SEVERE, NORMAL, FAULT, OTHER;

    companion object {
        const val VALUE_URGENCY_TYPE_SEVERE = 0

        const val VALUE_URGENCY_TYPE_NORMAL = 1

        const val VALUE_URGENCY_TYPE_OTHER = 2
    }
}
