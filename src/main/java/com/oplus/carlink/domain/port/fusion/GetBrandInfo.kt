/*
 * Decodes the JSON payload into a GetBrandInfoParam, asks the FusionCarPort for the brand info of
 * its type and appId, and returns the port's nullable BrandInfo as it comes.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.calnomex.GetBrandInfoParam
import com.oplus.carlink.domain.entity.fusion.BrandInfo

internal object GetBrandInfo : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): BrandInfo? =
        with(gson.fromJson(parcelable, GetBrandInfoParam::class.java)) {
            processor.getBrandInfo(type, appId)
        }
}
