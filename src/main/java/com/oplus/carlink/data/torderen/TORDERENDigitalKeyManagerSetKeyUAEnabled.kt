/*
 * Dispatches a UA enable request carrying the key ID and its UaData, then suspends until the
 * callback made from the continuation resumes the caller.
 */
package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.UaEnableRequest
import org.torderen.android.digitalkey.UaData

/**
 * 设置 UA是否可用
 */
suspend fun TORDERENDigitalKeyManager.setKeyUAEnabled(keyId: ByteArray, uaData: UaData) {
  if (serviceBoundFlow.compareAndSet(false, true)) bindService(CarStatusUtils.applicationContext)
  suspendCancellableCoroutine<Unit> { continuation ->
    continuation.createCallback().let {
      // One callback object serves as the dispatch argument and as the request's own result
      // callback.
      ActionDispatcher.Holder.INSTANCE.dispatch(
        it,
        UaEnableRequest(
          keyId,
          uaData,
          it,
        )
      )
    }
  }
}
