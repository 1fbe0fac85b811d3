package com.heytap.opluscarlink.carcontrol.fusion

import com.heytap.opluscarlink.carcontrol.viewmodel.CarFusionDataListener
import kotlinx.coroutines.DisposableHandle

internal class ManagerObserverDisposable(
    private val owner: CarFusionDataControl,
    observer: CarFusionDataListener
) : DisposableHandle {

    /**
     * Kept as a DataObserver so removal matches the entry added to dataObservers.
     */
    private val observer: CarFusionDataManager.DataObserver = observer

    /**
     * If the same observer was added twice, one entry remains.
     */
    override fun dispose() {
        owner.dataObservers.remove(observer)
    }
}
