/*
 * Handle for a status observer registered on a CarConnectionHelper. Disposing it detaches that
 * observer by removing it from the helper's statusListeners.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.Flags
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import kotlinx.coroutines.DisposableHandle

internal class HelperObserverDisposable(
  public val helper: CarConnectionHelper,
  public val observer: (Int, Flags<FusionFlag>, ConnectionStatus) -> Unit,
) : DisposableHandle {
  public override fun dispose(): Unit {
    // Removal relies on observer being the same function instance that was added.
    helper.statusListeners.remove(observer)
  }
}
