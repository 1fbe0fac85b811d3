package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.g_2
import org.torderen.android.digitalkey.t_2

/**
 * 开始蓝牙配对
 */
suspend fun TORDERENDigitalKeyManager.startBluetoothPair(keyId: ByteArray) {
  // bindService runs only for the caller that changes bindRequested from false to true.
  if (bindRequested.compareAndSet(false, true)) bindService(CarStatusUtils.applicationContext)
  suspendCancellableCoroutine<Unit> { continuation ->
    androidx.concurrent.futures.a_2.b(continuation, continuation) {
      t_2.b_2.a.a(
        it,
        g_2(
          1,
          it,
          keyId
        )
      )
    }
  }
}
