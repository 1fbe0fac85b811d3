/*
 * Dispatches a BluetoothPairRequest built from the fixed value 1 and the key ID, then suspends
 * until the continuation's callback resumes it.
 */
package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.BluetoothPairRequest

/**
 * 解除注册钥匙变化事件监听器
 */
suspend fun TORDERENDigitalKeyManager.unregisterKeyChangeEventListener(keyId: ByteArray) {
  if (serviceBoundFlow.compareAndSet(false, true)) bindService(CarStatusUtils.applicationContext)
  // Cancelling the caller ends this wait with a CancellationException.
  suspendCancellableCoroutine<Unit> { continuation ->
    continuation.createCallback().let {
      ActionDispatcher.Holder.INSTANCE.dispatch(
        it,
        BluetoothPairRequest(
          1,
          it,
          keyId
        )
      )
    }
  }
}
