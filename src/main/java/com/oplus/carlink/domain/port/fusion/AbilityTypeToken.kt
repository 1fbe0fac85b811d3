package com.oplus.carlink.domain.port.fusion

import com.google.gson.reflect.TypeToken
import com.oplus.carlink.domain.entity.fusion.AbilityData

/**
 * 车联能力
 */
internal object AbilityTypeToken : TypeToken<List<AbilityData>>()
