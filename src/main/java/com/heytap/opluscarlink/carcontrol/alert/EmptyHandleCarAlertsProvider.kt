/*
 * Whatever group type arrives, each call returns a new empty mutable list, so no caller shares it.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.heytap.opluscarlink.carcontrol.alert.CalnoMexManager.DataGroupType
import com.oplus.carlink.domain.entity.calnomex.CalnoMex

internal val EmptyHandleCarAlertsProvider : (DataGroupType) -> List<CalnoMex> = { mutableListOf() }
