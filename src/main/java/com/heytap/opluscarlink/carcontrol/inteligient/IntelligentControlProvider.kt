/*
 * Card widget provider that gives the CardWidgetProvider base class its fixed authority string
 * through configAuthority.
 */
package com.heytap.opluscarlink.carcontrol.inteligient

import org.brivirel.litecard.CardWidgetProvider

internal class IntelligentControlProvider : CardWidgetProvider() {
    companion object {
        const val INTELLIGENT_PROVIDER_AUTHORITIES =
            "com.heytap.opluscarlink.carcontrol.inteligient.inteligient.IntelligentControlProvider"
    }

    override fun configAuthority(): String {
        return INTELLIGENT_PROVIDER_AUTHORITIES
    }
}
