package com.oplus.carlink.domain.port.fusion

import com.google.gson.reflect.TypeToken
import com.oplus.carlink.domain.entity.fusion.CarFusionData

/**
 * 车联融合数据
 */
internal object CarFusionDataTypeToken : TypeToken<List<CarFusionData>>()
