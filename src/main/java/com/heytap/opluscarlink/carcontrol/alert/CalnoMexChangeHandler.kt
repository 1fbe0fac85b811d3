/*
 * Refreshes or removes seedling cards after the car alerts change. It reads the current warning
 * alerts from calnoMexProcessor and weighs them with the dismiss tips and the event's dismiss
 * source to decide whether to cancel the card. Otherwise it builds one info object and pushes it
 * to every card in SeedlingTool's card map. Wherever the provider has no context,
 * CarStatusUtils.applicationContext is used instead.
 */
package com.heytap.opluscarlink.carcontrol.alert

import android.os.Build
import app.CarStatusUtils
import com.oplus.carlink.domain.entity.calnomex.UpdateSeedlingCardEvent
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.pantanal.seedling.util.SeedlingTool
import kotlinx.coroutines.delay

internal suspend fun CalnoMexSeedlingCardWidgetProvider.handleCalnoMexChange(dismissTips: String?, event: UpdateSeedlingCardEvent) {
    // Cleared first, so every path below, early returns included, leaves the stored old info null.
    oldCalnoMexInfo.value = null
    val warningAlerts = calnoMexProcessor.getWarningCarAlerts()
    // Nothing to show: with no tips and no alerts, the card is cancelled at once.
    if ((dismissTips == null || dismissTips.length <= 0) && warningAlerts.isEmpty()) {
        cancelSeedlingCard(context ?: CarStatusUtils.applicationContext)
        return
    }

    // Cancel only when no warning alerts remain and the dismissal did not come from the card itself,
    // unless it came from the details page.
    val isCancelCard = warningAlerts.isEmpty() && (event.dismissSourceType == DismissSourceType.DETAILS_PAGE ||
            (warningAlerts.isEmpty() || seedlingCardSize.get() == 0 || seedlingCardSize.get() == 7) &&
            event.dismissSourceType != DismissSourceType.CARD)
    LogUtils2.logDebugLong("CalnoMexSeedlingCardWidgetProvider", "isCancelCard = $isCancelCard, event = $event")
    if (isCancelCard) {
        cancelSeedlingCard(context ?: CarStatusUtils.applicationContext)
        LogUtils2.logErrorWithTag(
            "CalnoMexSeedlingCardWidgetProvider",
            "not warning car alert, dismissSourceType = ${event.dismissSourceType}"
        )
        return
    }

    // Built once and shared by every card updated below; the same alert list is passed in both
    // alert slots.
    val updateSeedlingInfo = createUpdateCalnoMexInfo(
        event.urgencyType,
        event.dismissSourceType,
        warningAlerts, warningAlerts, event.companyId, event.subType
    )
    // On SDK levels below VANILLA_ICE_CREAM, a dismissal from the card itself waits 2000 ms before
    // any card is updated.
    if (event.dismissSourceType == DismissSourceType.CARD && Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        delay(2000L)
    }
    for ((_, value) in SeedlingTool.getSeedlingCardMap()) {
        value.forEach {
            updateDefaultSeedlingCard(
                context ?: CarStatusUtils.applicationContext,
                it, updateSeedlingInfo, false, dismissTips
            )
        }
        // Example: alerts empty, tips present, source CARD. The cards are updated with the tips,
        // then a delayed cancel runs once per map entry.
        if (warningAlerts.isEmpty()) {
            delayCancelSeedlingCard(context ?: CarStatusUtils.applicationContext)
        }
    }
}
