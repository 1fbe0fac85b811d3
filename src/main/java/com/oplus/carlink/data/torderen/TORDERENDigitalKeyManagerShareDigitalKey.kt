/*
 * Asks the digital-key service to share a key with a display name, expiry time, privilege and
 * allowed share count. The caller suspends until the callback resumes it with a String result.
 */
package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import java.time.LocalDateTime
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.ShareDigitalKeyRequest

/**
 * 共享数字钥匙
 *
 * @param friendlyName 共享钥匙名称
 * @param endDate 失效时间
 * @param keyPrivilege 钥匙权限
 * @param shareableKeys 钥匙可共享数量
 */
suspend fun TORDERENDigitalKeyManager.shareDigitalKey(
  keyId: ByteArray,
  friendlyName: String,
  endDate: LocalDateTime,
  keyPrivilege: String,
  shareableKeys: Int,
  ownerSessionId: String,
): String {
  // The atomic compare-and-set lets only one caller bind the service, even when several share
  // requests start at once.
  if (serviceBoundFlow.compareAndSet(false, true)) bindService(CarStatusUtils.applicationContext)
  // If the calling coroutine is cancelled, the wait ends with a CancellationException instead of
  // waiting for the callback.
  return suspendCancellableCoroutine<String> { continuation ->
    continuation.createCallback().let {
      ActionDispatcher.Holder.INSTANCE.dispatch(
        it,
        ShareDigitalKeyRequest(
          keyId,
          friendlyName,
          endDate,
          keyPrivilege,
          shareableKeys,
          ownerSessionId,
          it
        )
      )
    }
  }
}
