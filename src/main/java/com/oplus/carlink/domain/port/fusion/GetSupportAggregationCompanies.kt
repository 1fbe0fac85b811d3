/*
 * Lists aggregation companies for a data type and company. The JSON payload becomes a
 * CompanyParam, and its raw dataTypeFlag is wrapped in Flags before it reaches the port.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.calnomex.CompanyParam
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.Flags

internal object GetSupportAggregationCompanies : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): List<Company> =
        with(gson.fromJson(parcelable, CompanyParam::class.java)) {
            processor.getAggregationCompanies(Flags(dataTypeFlag), companyId)
        }
}
