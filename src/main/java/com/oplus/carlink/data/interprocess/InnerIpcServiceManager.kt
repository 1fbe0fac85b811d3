/*
 * Keeps one binding to the inner IPC service and fans its results out to local listeners. bind
 * starts the connection under lock. The ServiceConnection updates connected and connecting, wakes
 * any thread parked in waitForConnection, and registers one shared ResultCallback stub with the
 * service. Listeners from registerCallback wait in resultCallbacks. When the service calls result,
 * each listener runs once and is removed, and the stub is unregistered once the list is empty.
 */
package com.oplus.carlink.data.interprocess

import com.oplus.carlink.domain.utils.LogUtils2
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.Intent
import android.os.IBinder
import com.oplus.carlink.IInnerIpcCallback
import com.oplus.carlink.IInnerIpcInterface

private const val TAG = "InnerIpcServiceManager"

class InnerIpcServiceManager {

  /**
   * 是否链接服务
   */
  var connected = false
    private set

  /**
   * 是否正在连接中
   */
  var connecting = false
    private set

  var service: IInnerIpcInterface? = null
    private set

  private var connectionListener: ((Boolean, IInnerIpcInterface?) -> Unit)? = null

  // 线程锁对象
  private val lock = Object()

  //获取服务回调列表
  private val resultCallbacks = ArrayList<((key: String?, value: String?) -> Unit)?>()
  /**
   * Created on first use and then reused, so register and unregister always hand the service the
   * same stub object.
   */
  private val innerIpcCallback by lazy { ResultCallback(resultCallbacks) }

  companion object {

    private val instance = lazy { InnerIpcServiceManager() }

  }

  object Holder {

    fun getInstance(): InnerIpcServiceManager {
      return instance.value
    }

  }

  //监听服务
  private val serviceConnection = object : ServiceConnection {

    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
      LogUtils2.info(TAG, "service on connected")
      // The flags change under lock before notifyAll, so a thread that wakes in waitForConnection
      // already sees connected as true.
      synchronized(lock) {
        connected = true
        connecting = false
        lock.notifyAll()
      }

      // Registering the shared stub here covers listeners that were added before any service
      // existed, since registerCallback skips the remote call while service is null.
      service = IInnerIpcInterface.Stub.asInterface(binder)
      try {
        service?.register(innerIpcCallback)
      } catch (e: Exception) {
        LogUtils2.logErrorWithTag(TAG, "remote error: " + e.message)
      }
      connectionListener?.invoke(true, service)
    }

    override fun onServiceDisconnected(name: ComponentName) {
      LogUtils2.info(TAG, "service disconnected")
      synchronized(lock) {
        connected = false
        connecting = false
        lock.notifyAll()
      }
      try {
        // service still holds the last binder here, so the stub is unregistered from it before the
        // listener hears false.
        service?.unregister(innerIpcCallback)
      } catch (e: Exception) {
        LogUtils2.logErrorWithTag(TAG, "remote error: " + e.message)
      }
      connectionListener?.invoke(false, null)
    }

  }

  class ResultCallback(
    val resultCallbacks: ArrayList<((key: String?, value: String?) -> Unit)?>,
  ) : IInnerIpcCallback.Stub() {

    override fun result(key: String?, value: String?) {
      LogUtils2.info(TAG, "result with: $key, callback size: ${resultCallbacks.size}")
      // Iterates a snapshot because unregisterCallback removes each entry from the live list while
      // this loop runs.
      val iterable = resultCallbacks.toList().listIterator()
      synchronized(resultCallbacks) {
        // 每个回调只触发一次，触发后即注销
        while (iterable.hasNext()) {
          val next = iterable.next()
          next!!.invoke(key, value)
          // Also calls service.unregister once the last callback has fired.
          Holder.getInstance().unregisterCallback(next)
        }
      }
    }

  }

  /**
   * 链接服务
   *
   * @param ctx 上下文
   * @param listener 连接监听
   */
  fun bind(ctx: Context, listener: ((Boolean, IInnerIpcInterface?) -> Unit)?) {
    synchronized(lock) {
      LogUtils2.info(TAG, "bind ipc service")
      connectionListener = listener
      // A repeated bind only replaces the listener, and the new listener is the one told when a
      // pending connection completes.
      if (connected or connecting) {
        LogUtils2.warn(TAG, "current ipc service is connected.")
        return
      }
      // connecting is what bindService returns; a refused bind or a thrown error leaves it
      // false and tells the listener, so a later bind can try again.
      connecting = try {
        Intent().apply {
          action = "oplus.intent.action.carlink.INNER_IPC"
          `package` = "com.heytap.opluscarlink"
        }.run {
          ctx.bindService(this, serviceConnection, Context.BIND_AUTO_CREATE)
        }
      } catch (e: Throwable) {
        LogUtils2.error(TAG, "bind service error!")
        false
      }
      if (!connecting) listener?.invoke(false, null)
    }
  }

  /**
   * 等待服务连接
   */
  fun waitForConnection() {
    synchronized(lock) {
      if (!connected) {
        try {
          // Waits at most 3 seconds. On timeout it returns with connected still false, so callers
          // must check connected afterwards.
          lock.wait(3000L)
        } catch (e: Exception) {
          LogUtils2.warn(TAG, "Exception when wait for service connected ${e.message}")
        }
      }
    }
  }

  /**
   * 注册回调
   *
   * @param callback 回调函数
   */
  fun registerCallback(callback: ((key: String?, value: String?) -> Unit)?) {
    synchronized(resultCallbacks) { resultCallbacks.add(callback) }
    LogUtils2.logInfo(TAG, "register callback. size=" + resultCallbacks.size)

    // Each registration re-registers the same shared stub with the service.
    try {
      service?.register(innerIpcCallback)
    } catch (e: Exception) {
      LogUtils2.logErrorWithTag(TAG, "remote error: " + e.message)
    }
  }

  /**
   * 注销回调
   *
   * @param callback 回调函数
   */
  fun unregisterCallback(callback: (key: String?, value: String?) -> Unit) {
    synchronized(resultCallbacks) { resultCallbacks.remove(callback) }
    LogUtils2.logInfo(TAG, "unregister callback.size=" + resultCallbacks.size)
    try {
      // The stub is shared by all callbacks, so the service lets it go only after the last one.
      if (resultCallbacks.isEmpty()) service?.unregister(innerIpcCallback)
    } catch (e: Exception) {
      LogUtils2.logErrorWithTag(TAG, "remote error: " + e.message)
    }
  }

}
