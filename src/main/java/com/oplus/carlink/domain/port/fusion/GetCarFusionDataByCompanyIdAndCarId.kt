/*
 * Fetches a car's fusion record by company and car id. The JSON payload becomes a
 * CarFusionDataByCompanyIdAndCarIdParam, and its numeric dataTypeFlag is mapped back to one of
 * five FusionFlag objects. The port is then queried with that flag object, not the raw number.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.calnomex.CarFusionDataByCompanyIdAndCarIdParam
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FusionFlag

internal object GetCarFusionDataByCompanyIdAndCarId : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): CarFusionData? =
        with(gson.fromJson(parcelable, CarFusionDataByCompanyIdAndCarIdParam::class.java)) {
            // The flag travels as its bit value; an unknown value matches no flag and throws.
            val fusionFlag = listOf(
                FusionFlag.CarConnectFlag,
                FusionFlag.CarControlFlag,
                FusionFlag.BluetoothCarKeyFlag,
                FusionFlag.NfcCarKeyFlag,
                FusionFlag.PrivateNfcCarKeyFlag
            ).first { it.value == dataTypeFlag }
            // first takes the earliest match, so the list order decides which flag is used if two
            // share a value.
            processor.getCarFusionDataByCompanyIdAndCarId(fusionFlag, companyId, carId)
        }
}
