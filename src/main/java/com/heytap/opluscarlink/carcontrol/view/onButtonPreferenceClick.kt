/*
 * Forwards a row click to modeItemCallback with the item's action, only when enable is true.
 */
package com.heytap.opluscarlink.carcontrol.view

import com.oplus.carlink.domain.entity.fusion.AbilityData

suspend fun CarCommonFunctionsPreferenceFragment.onButtonPreferenceClick(enable: Boolean, it: AbilityData) {
    if (enable) {
        modeItemCallback?.invoke(it.action, it)
    }
}
