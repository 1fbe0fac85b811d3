/*
 * Dispatches a BleDisabledRequest built from the fixed value 1 and the key ID, then suspends until
 * the continuation's callback resumes it.
 */
package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.BleDisabledRequest

/**
 * 解除注册车辆状态监听器
 */
suspend fun TORDERENDigitalKeyManager.unregisterVehicleStatusListener(keyId: ByteArray) {
  if (serviceBoundFlow.compareAndSet(false, true)) bindService(CarStatusUtils.applicationContext)
  suspendCancellableCoroutine<Unit> { continuation ->
    continuation.createCallback().let {
      // This request takes the callback as its second argument, between the fixed value and the
      // key ID.
      ActionDispatcher.Holder.INSTANCE.dispatch(
        it,
        BleDisabledRequest(
          1,
          it,
          keyId
        )
      )
    }
  }
}
