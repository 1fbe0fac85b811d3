package com.heytap.opluscarlink.carcontrol.fusion

import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager.CarFusionDataListener
import kotlinx.coroutines.DisposableHandle

internal class ManagerObserverDisposable(
    private val owner: CarFusionDataControl,
    observer: CarFusionDataListener
) : DisposableHandle {

    /**
     * Kept as a CarFusionDataListener so removal matches the entry added to dataObservers.
     */
    private val observer: CarFusionDataListener = observer

    /**
     * If the same observer was added twice, one entry remains.
     */
    override fun dispose() {
        owner.dataObservers.remove(observer)
    }
}
