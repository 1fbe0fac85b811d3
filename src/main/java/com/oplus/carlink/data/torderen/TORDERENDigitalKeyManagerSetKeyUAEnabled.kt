package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.e0
import org.torderen.android.digitalkey.k_2
import org.torderen.android.digitalkey.t_2

/**
 * 设置 UA是否可用
 */
suspend fun TORDERENDigitalKeyManager.setKeyUAEnabled(keyId: ByteArray, uaData: e0) {
  // Only the caller whose compareAndSet succeeds binds the service, so concurrent calls never bind
  // twice.
  if (bindRequested.compareAndSet(false, true)) bindService(CarStatusUtils.applicationContext)
  suspendCancellableCoroutine<Unit> { continuation ->
    androidx.concurrent.futures.a_2.b(continuation, continuation) {
      t_2.b_2.a.a(
        it,
        k_2(
          keyId,
          uaData,
          it,
        )
      )
    }
  }
}
