package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import kotlinx.coroutines.DisposableHandle

internal class StaticObserverDisposable(
    private val observer: (CarFusionData) -> Unit
) : DisposableHandle {

    /**
     * Works on the shared CarFusionDataManager.deletedListeners list, not on any
     * CarFusionDataControl instance.
     */
    override fun dispose() {
        CarFusionDataManager.deletedListeners.remove(observer)
    }
}
