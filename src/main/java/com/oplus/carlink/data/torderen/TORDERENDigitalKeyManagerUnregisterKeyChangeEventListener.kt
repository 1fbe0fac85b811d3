package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.a_2
import org.torderen.android.digitalkey.t_2

/**
 * 解除注册钥匙变化事件监听器
 */
suspend fun TORDERENDigitalKeyManager.unregisterKeyChangeEventListener(keyId: ByteArray) {
  // Only the first caller to flip bindRequested triggers bindService; later callers skip it.
  if (bindRequested.compareAndSet(false, true)) bindService(CarStatusUtils.applicationContext)
  suspendCancellableCoroutine<Unit> { continuation ->
    androidx.concurrent.futures.a_2.b(continuation, continuation) {
      t_2.b_2.a.a(
        it,
        a_2(
          1,
          it,
          keyId
        )
      )
    }
  }
}
