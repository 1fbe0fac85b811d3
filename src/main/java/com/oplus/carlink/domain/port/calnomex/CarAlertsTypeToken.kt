package com.oplus.carlink.domain.port.calnomex

import com.google.gson.reflect.TypeToken
import com.oplus.carlink.domain.entity.calnomex.CalnoMex

/**
 * Gson 解析 List<CalnoMex> 所用的类型
 */
object CarAlertsTypeToken : TypeToken<List<CalnoMex>>()
