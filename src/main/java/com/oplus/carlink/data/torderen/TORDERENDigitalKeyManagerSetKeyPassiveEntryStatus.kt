/*
 * Sends a passive-entry status change for one key through the shared action dispatcher. The caller
 * stays suspended until the callback built from the continuation resumes it.
 */
package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.view.AddCarPreferenceClickListener
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.ResultCallback

/**
 * 设置无感解锁状态
 *
 * @param status 无感解锁状态
 */
suspend fun TORDERENDigitalKeyManager.setKeyPassiveEntryStatus(
  keyId: ByteArray,
  status: Boolean,
) {
  // Only the call that atomically flips the flag from false to true binds the service, so
  // concurrent or later calls skip binding.
  if (serviceBoundFlow.compareAndSet(false, true)) bindService(CarStatusUtils.applicationContext)
  suspendCancellableCoroutine<Unit> { continuation ->
    continuation.createCallback().let {
      // The unchecked cast gives the request the same callback typed as a Boolean result callback,
      // and nothing checks that type at runtime.
      ActionDispatcher.Holder.INSTANCE.dispatch(
        it,
        AddCarPreferenceClickListener(
          keyId,
          status,
          @Suppress("UNCHECKED_CAST")
          (it as ResultCallback<Boolean>)
        )
      )
    }
  }
}
