package com.oplus.carlink.domain.port.rke

import com.google.gson.Gson
import com.oplus.carlink.domain.port.fusion.FusionAction

/*
 * The "ICCCRkeProcessor.<method>" actions of the universal IPC: each takes the vehicle id as its
 * whole parameter text and runs on the main process's ICCCRkeProcessor (CCCRkeProcessor is the
 * calling side).
 */

object GetVehicleStatus : FusionAction<ICCCRkeProcessor> {
    override suspend fun invoke(processor: ICCCRkeProcessor, gson: Gson, parcelable: String): Int =
        processor.getVehicleStatus(parcelable)
}

object ConnectVehicle : FusionAction<ICCCRkeProcessor> {
    override suspend fun invoke(processor: ICCCRkeProcessor, gson: Gson, parcelable: String) =
        processor.connectVehicle(parcelable)
}

object OpenBluetooth : FusionAction<ICCCRkeProcessor> {
    override suspend fun invoke(processor: ICCCRkeProcessor, gson: Gson, parcelable: String) =
        processor.openBluetooth(parcelable)
}

object CheckAuthorizations : FusionAction<ICCCRkeProcessor> {
    override suspend fun invoke(processor: ICCCRkeProcessor, gson: Gson, parcelable: String): Int =
        processor.checkAuthorizations(parcelable)
}
