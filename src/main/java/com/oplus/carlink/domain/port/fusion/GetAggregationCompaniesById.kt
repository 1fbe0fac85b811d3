/*
 * Serves the aggregation-companies lookup. The raw payload is the id itself and is passed to
 * FusionCarPort without JSON parsing, so gson goes unused.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.fusion.Company

internal object GetAggregationCompaniesById : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): List<Company> =
        processor.getAggregationCompaniesById(parcelable)
}
