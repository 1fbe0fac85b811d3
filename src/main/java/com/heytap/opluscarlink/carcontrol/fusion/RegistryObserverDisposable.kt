/*
 * Disposable handle that unregisters a connection status observer from a CarFusionDataControl. It
 * removes the observer from statusChangeListeners, the list NotifyStatusChangesHandler walks when
 * a status change arrives.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.Flags
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import kotlinx.coroutines.DisposableHandle

public class RegistryObserverDisposable(
  public val registry: CarFusionDataControl,
  public val observer: (Int, Flags<FusionFlag>, ConnectionStatus) -> Unit,
) : DisposableHandle {
  public override fun dispose(): Unit {
    // Only the exact observer instance that was registered is removed; other listeners stay.
    registry.statusChangeListeners.remove(observer)
  }
}
