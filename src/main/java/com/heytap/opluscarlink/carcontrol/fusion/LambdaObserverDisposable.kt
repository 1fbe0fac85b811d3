/*
 * Handle whose dispose removes the given lambda from the owner's fusion data observers, which ends
 * its notifications.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import kotlinx.coroutines.DisposableHandle

internal class LambdaObserverDisposable(
    private val owner: CarFusionDataControl,
    private val observer: (CarFusionData) -> Unit
) : DisposableHandle {

    override fun dispose() {
        owner.fusionDataObservers.remove(observer)
    }
}
