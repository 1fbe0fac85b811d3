package com.oplus.carlink.domain.port.fusion

import com.google.gson.reflect.TypeToken
import com.oplus.carlink.domain.entity.fusion.Company

/**
 * 车联接入公司
 */
internal object CompanyTypeToken : TypeToken<List<Company>>()
