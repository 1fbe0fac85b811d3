package com.heytap.opluscarlink.commonlayer.port.fusion

import com.oplus.carlink.domain.entity.fusion.AggregationCompanyModel
import com.oplus.carlink.domain.entity.fusion.BrandInfo
import com.oplus.carlink.domain.entity.fusion.NfcPrivateCarKey

/**
 * Suspending queries that each return a whole list: aggregation companies, brands, or NFC private
 * car keys.
 */
interface FusionQueryPort {

    suspend fun getAggregationCompanies(): List<AggregationCompanyModel>

    suspend fun getAllBrands(): List<BrandInfo>

    suspend fun getNfcPrivateCarKeys(): List<NfcPrivateCarKey>
}
