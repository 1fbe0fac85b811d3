/*
 * Checks a vehicle's authorizations by its bare id and returns the processor's Int result as
 * decimal text; for example, 0 becomes "0".
 */
package com.oplus.carlink.domain.port.rke

import com.google.gson.Gson
import com.oplus.carlink.domain.port.fusion.FusionAction

internal object CheckAuthorizations : FusionAction<ICCCRkeProcessor> {
    override suspend fun invoke(
        processor: ICCCRkeProcessor,
        gson: Gson,
        parcelable: String
    ): String =
        processor.checkAuthorizations(parcelable).toString()
}
