/*
 * Forwards a row click to modeItemCallback with the item's action, with no enabled check.
 */
package com.heytap.opluscarlink.carcontrol.view

import com.oplus.carlink.domain.entity.fusion.AbilityData

suspend fun CarCommonFunctionsPreferenceFragment.onLoadInstallProgressPreferenceClick(it: AbilityData) {
    modeItemCallback?.invoke(it.action, it)

}
