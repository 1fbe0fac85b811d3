/*
 * Reads the payload as a decimal integer, wraps it in Flags and reports the migration to the port;
 * non-numeric text throws NumberFormatException.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.fusion.Flags

internal object MigratedAction : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ) {
        processor.migrated(Flags(parcelable.toInt()))
    }
}
