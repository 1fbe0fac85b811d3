/*
 * Maps a color key and an urgency level to a hex color string, picking a night or a day table from
 * the system UI mode. Both tables use keys built by urgencyColorKey, so lookups and table entries
 * agree on the suffix rule. A lookup with no matching entry returns an empty string. The
 * UiModeManager is fetched lazily and cached in the object for later calls.
 */
package com.heytap.opluscarlink.carcontrol.alert

import android.app.UiModeManager
import android.content.Context
import com.oplus.carlink.domain.entity.calnomex.UrgencyType

object CalnoMexColors {
    private val nightColors = hashMapOf(
        urgencyColorKey(
            "carAppNameColor",
            UrgencyType.NORMAL
        ) to "#8AFFFFFF",
        urgencyColorKey(
            "calnoMexTypeColor",
            UrgencyType.SEVERE
        ) to "#FF6C61",
        urgencyColorKey(
            "calnoMexTypeColor",
            UrgencyType.NORMAL
        ) to "#E5A100",
        urgencyColorKey(
            "calnoMexInfoColor",
            UrgencyType.NORMAL
        ) to "#E5FFFFFF",
        urgencyColorKey("buttonTypeColor", UrgencyType.NORMAL) to "#FFFFFF"
    )

    private val dayColors = hashMapOf(
        urgencyColorKey(
            "carAppNameColor",
            UrgencyType.NORMAL
        ) to "#66000000",
        urgencyColorKey(
            "calnoMexTypeColor",
            UrgencyType.SEVERE
        ) to "#DB382C",
        urgencyColorKey(
            "calnoMexTypeColor",
            UrgencyType.NORMAL
        ) to "#DB9A00",
        urgencyColorKey(
            "calnoMexInfoColor",
            UrgencyType.NORMAL
        ) to "#99000000",
        urgencyColorKey("buttonTypeColor", UrgencyType.NORMAL) to "#000000"
    )

    /**
     * When CalnoMexHelper.isSevere accepts the urgency, the key gets the enum name as a suffix,
     * e.g. ("calnoMexTypeColor", SEVERE) becomes "calnoMexTypeColor_SEVERE"; otherwise the plain
     * key is used, so every non-severe urgency shares the NORMAL entry.
     */
    private fun urgencyColorKey(colorKeyConst: String, urgencyType: UrgencyType): String =
        if (CalnoMexHelper.isSevere(urgencyType)) "${colorKeyConst}_${urgencyType.name}"
        else colorKeyConst

    private var uiModeManager: UiModeManager? = null
    /**
     * A null result from getSystemService is stored as null, so the next call asks the context
     * again.
     */
    private fun uiModeManager(context: Context) = uiModeManager ?: context
        .getSystemService(UiModeManager::class.java)
        .also {
            uiModeManager = it
        }

    /**
     * Only MODE_NIGHT_YES selects the night table; MODE_AUTO, MODE_NIGHT_NO or a missing manager
     * all fall to the day table.
     */
    private fun isNotificationNightMode(context: Context): Boolean = uiModeManager(context)
        ?.nightMode == UiModeManager.MODE_NIGHT_YES

    fun getColor(context: Context, colorKeyConst: String, urgencyType: UrgencyType): String {
        val isNightNotification: Boolean = isNotificationNightMode(context)
        val urgencyColorKey = urgencyColorKey(colorKeyConst, urgencyType)
        return if (isNightNotification) {
            // A key with no entry, such as a suffixed key whose base has only a NORMAL entry,
            // yields "" rather than null, so callers must cope with an empty color string.
            nightColors[urgencyColorKey] ?: ""
        } else {
            dayColors[urgencyColorKey] ?: ""
        }
    }

    fun getNormalColor(context: Context, colorKeyConst: String): String =
        getColor(context, colorKeyConst, UrgencyType.NORMAL)
}
