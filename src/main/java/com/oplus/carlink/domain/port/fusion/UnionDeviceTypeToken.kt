/*
 * Keeps the List<UnionDevice> element type at runtime for Gson parsing.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.reflect.TypeToken
import com.oplus.carlink.domain.entity.fusion.UnionDevice

internal object UnionDeviceTypeToken : TypeToken<List<UnionDevice>>()
