/*
 * Keeps the List<AbilityData> element type so Gson can build typed lists.
 */
package com.heytap.opluscarlink.commonlayer.port.fusion

import com.google.gson.reflect.TypeToken
import com.oplus.carlink.domain.entity.fusion.AbilityData

internal object AbilityTypeToken : TypeToken<List<AbilityData>>()
