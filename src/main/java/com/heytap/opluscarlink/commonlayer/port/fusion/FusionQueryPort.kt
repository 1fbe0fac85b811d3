/*
 * Three suspend fetches, each taking no arguments and returning a list: aggregation company
 * models, brand infos and NFC private car keys.
 */
package com.heytap.opluscarlink.commonlayer.port.fusion

import com.oplus.carlink.domain.entity.fusion.AggregationCompanyModel
import com.oplus.carlink.domain.entity.fusion.BrandInfo
import com.oplus.carlink.domain.entity.fusion.NfcPrivateCarKey

interface FusionQueryPort {

    suspend fun fetchAggregationCompanies(): List<AggregationCompanyModel>

    suspend fun fetchBrands(): List<BrandInfo>

    suspend fun fetchNfcPrivateCarKeys(): List<NfcPrivateCarKey>
}
