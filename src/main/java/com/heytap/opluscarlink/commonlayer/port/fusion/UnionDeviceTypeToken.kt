/*
 * Keeps the List<UnionDevice> element type for Gson; visible only in this file.
 */
package com.heytap.opluscarlink.commonlayer.port.fusion

import com.google.gson.reflect.TypeToken
import com.oplus.carlink.domain.entity.fusion.UnionDevice

private object UnionDeviceTypeToken : TypeToken<List<UnionDevice>>()
