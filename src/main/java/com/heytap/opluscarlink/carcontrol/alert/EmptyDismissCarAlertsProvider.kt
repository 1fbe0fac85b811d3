/*
 * Ignores the group type and builds a fresh empty mutable list on each call, so callers never
 * share one.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.heytap.opluscarlink.carcontrol.alert.CalnoMexManager.DataGroupType
import com.oplus.carlink.domain.entity.calnomex.CalnoMex

internal val EmptyDismissCarAlertsProvider: (DataGroupType) -> List<CalnoMex> = { mutableListOf() }
