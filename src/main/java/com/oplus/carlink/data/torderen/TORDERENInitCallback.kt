package com.oplus.carlink.data.torderen

import com.oplus.carlink.domain.exception.ApiException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import org.torderen.android.digitalkey.ConnectionCallback

/**
 * 初始化连接回调
 */
class TORDERENInitCallback(
    private val continuation: CancellableContinuation<Unit>,
) : ConnectionCallback {
    /**
     * Only the first connection event may resume the continuation. A later disconnect on the same
     * instance is ignored.
     */
    override fun onConnected() {
        continuation.resume(Unit)
    }

    override fun onDisconnected() {
        if (continuation.isActive) {
            continuation.resumeWithException(ApiException(5000, "initialize error", "initialize error"))
        }
    }
}
