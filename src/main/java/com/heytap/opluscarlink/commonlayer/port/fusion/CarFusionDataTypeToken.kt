/*
 * Keeps the List<CarFusionData> element type for Gson; visible only in this file.
 */
package com.heytap.opluscarlink.commonlayer.port.fusion

import com.google.gson.reflect.TypeToken
import com.oplus.carlink.domain.entity.fusion.CarFusionData

private object CarFusionDataTypeToken : TypeToken<List<CarFusionData>>()
