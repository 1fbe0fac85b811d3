/*
 * Dispatches a BleAuthStatusRequest built from the fixed value 1 and the key ID, then suspends
 * until the continuation's callback resumes it.
 */
package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.BleAuthStatusRequest

/**
 * 开始蓝牙配对
 */
suspend fun TORDERENDigitalKeyManager.startBluetoothPair(keyId: ByteArray) {
  if (serviceBoundFlow.compareAndSet(false, true)) bindService(CarStatusUtils.applicationContext)
  suspendCancellableCoroutine<Unit> { continuation ->
    continuation.createCallback().let {
      // The callback sits between the fixed value and the key ID in this request's arguments.
      ActionDispatcher.Holder.INSTANCE.dispatch(
        it,
        BleAuthStatusRequest(
          1,
          it,
          keyId
        )
      )
    }
  }
}
