/*
 * Keeps one binding to this app's own universal IPC service and shares it among concurrent
 * callers. getUniversalIpcInterface lets one caller at a time bind, using bindingState as the
 * flag, and emits the result into a one-slot replay flow that the other callers wait on. A cached
 * success is reused until the service disconnects, which clears the cache so the next call binds
 * again.
 */
package com.oplus.carlink.data.fusion

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.IUniversalIpcInterface
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine

object UniversalServiceManager {
    // flow 缓存 IPC 结果，这里以result的形式缓存：
    // 1. 如果是success，则代表绑定成功，后续直接使用即可。服务断开时，
    // OnServiceDisconnected可以感知到。该方法中会调用resetReplayCache清除重放。
    // 2. 如果是failed，则代表绑定失败，后续需要重新尝试
    private val ipcFlow: MutableSharedFlow<Result<IUniversalIpcInterface>> =
        MutableSharedFlow(replay = 1)

    // 标识 service 正在绑定
    private val bindingState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private suspend fun bindUniversalService(context: Context): IUniversalIpcInterface {
        return suspendCancellableCoroutine { continuation ->
            val serviceIntent = Intent("oplus.intent.action.carlink.UNIVERSAL_IPC")
            serviceIntent.setPackage(context.packageName)
            // 保证 continuation 只被恢复一次
            val atomicBoolean = AtomicBoolean(false)
            try {
                val ret = context.applicationContext.bindService(serviceIntent,
                    object : ServiceConnection {
                        override fun onServiceConnected(name: ComponentName, service: IBinder) {
                            // Only the first of connect, refused bind or exception resumes the
                            // continuation; a later reconnect of the same connection is only
                            // logged.
                            if (atomicBoolean.compareAndSet(false, true)) {
                                continuation.resume(
                                    IUniversalIpcInterface.Stub.asInterface(
                                        service
                                    )
                                )
                            }
                            LogUtils2.d("UniversalServiceManager", "onServiceConnected")
                        }

                        override fun onServiceDisconnected(name: ComponentName) {
                            // Dropping the replayed success makes the next
                            // getUniversalIpcInterface call bind again instead of returning the
                            // disconnected binder.
                            ipcFlow.resetReplayCache()
                            context.applicationContext.unbindService(this)
                            LogUtils2.d("UniversalServiceManager", "onServiceDisconnected")
                        }
                    },
                    Context.BIND_AUTO_CREATE
                )
                // 绑定失败时取消挂起，结果以failed形式缓存
                if (!ret && atomicBoolean.compareAndSet(false, true)) {
                    continuation.cancel()
                }
            } catch (error: Throwable) {
                LogUtils2.e("UniversalServiceManager", "suspendUniversalIpcInterface error", error)
                if (atomicBoolean.compareAndSet(false, true)) {
                    // runCatching in getUniversalIpcInterface turns this exception into a failed
                    // Result.
                    continuation.resumeWithException(error)
                }
            }
        }
    }

    suspend fun getUniversalIpcInterface(context: Context): IUniversalIpcInterface {
        // flow中之前有绑定成功的，或正在绑定时，不要再继续尝试绑定
        val lastIpcResult = ipcFlow.replayCache.lastOrNull()
        // The success check short-circuits, so bindingState is not claimed when a binder is
        // cached; if another caller is binding, this one waits for its emit, or gets an earlier
        // cached failure at once.
        if (lastIpcResult?.isSuccess == true || !bindingState.compareAndSet(false, true)) {
            return ipcFlow.first().getOrThrow()
        }
        val ipcResult = runCatching {
            bindUniversalService(context)
        }
        ipcFlow.emit(ipcResult)
        // Cleared only after the emit, so waiting callers read the new result before another bind
        // can start.
        bindingState.value = false
        // getOrThrow rethrows a failed bind, including the cancellation from a refused bind.
        return ipcFlow.first().getOrThrow()
    }
}
