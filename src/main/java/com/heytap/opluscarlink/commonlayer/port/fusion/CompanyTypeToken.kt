/*
 * Keeps the List<Company> element type for Gson; visible only in this file.
 */
package com.heytap.opluscarlink.commonlayer.port.fusion

import com.google.gson.reflect.TypeToken
import com.oplus.carlink.domain.entity.fusion.Company

private object CompanyTypeToken : TypeToken<List<Company>>()
