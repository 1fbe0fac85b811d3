package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.c_2
import org.torderen.android.digitalkey.t_2

/**
 * 解除注册车辆状态监听器
 */
suspend fun TORDERENDigitalKeyManager.unregisterVehicleStatusListener(keyId: ByteArray) {
  // bindService is requested once, by whichever caller wins the false-to-true swap.
  if (bindRequested.compareAndSet(false, true)) bindService(CarStatusUtils.applicationContext)
  suspendCancellableCoroutine<Unit> { continuation ->
    androidx.concurrent.futures.a_2.b(continuation, continuation) {
      t_2.b_2.a.a(
        it,
        c_2(
          1,
          it,
          keyId
        )
      )
    }
  }
}
