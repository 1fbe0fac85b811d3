/*
 * Keeps one process-wide binding to a control service in another package and hides its
 * asynchronous connection behind blocking calls. connectRemote starts at most one bind at a time.
 * When the connection arrives, the callback binder is sent with "init", then the remote is
 * published under a lock that wakes any thread waiting in awaitRemote, and the listeners are told.
 * Each query builds a Bundle and goes through call, which waits up to CONNECT_TIMEOUT off the main
 * thread and returns null when no remote is available. The service pushes events into the callback
 * Stub, and onEvent parses their JSON for the listeners or passes them to a handler.
 */
package com.oplus.carlink.controlsdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import app.CarStatusUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.carlink.ICallable
import com.oplus.carlink.domain.entity.channel.ChannelResponse
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.Response
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.utils.LogUtils2
import e8.CarControlHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import listener.ControlListener

/**
 * The app's client of its own control service (ControlExportedService): binds it, registers a
 * callback binder with "init", sends the calls and hands the events the service pushes back to
 * the control listeners and to the handlers registered by event name.
 */
class CarControlManager private constructor() {

    companion object {
        private const val TAG = "CarControlManager"
        private const val SERVICE_PACKAGE = "com.heytap.opluscarlink"
        private const val SERVICE_CLASS = "com.heytap.opluscarlink.carcontrol.export.ControlExportedService"
        private const val VERSION = 1
        /**
         * Milliseconds a background call waits for the connection before it gives up and returns
         * null.
         */
        private const val CONNECT_TIMEOUT = 3000L

        /**
         * Kotlin's default lazy is synchronized, so threads racing on the first getInstance all
         * get the same manager.
         */
        private val INSTANCE by lazy { CarControlManager() }

        @JvmStatic
        fun getInstance(): CarControlManager = INSTANCE
    }

    /**
     * Set by init to the application context; connectRemote falls back to
     * CarStatusUtils.applicationContext when init was never called.
     */
    private var context: Context? = null

    /**
     * Written only under lock, but awaitRemote's fast path reads it without the lock, so it is
     * volatile.
     */
    @Volatile
    private var remote: ICallable? = null

    /**
     * True from the moment connectRemote commits to a bind until the connection arrives or the
     * bind fails; it blocks a second bind and keeps awaitRemote's waiters in their loop.
     */
    @Volatile
    private var binding = false

    private val lock = Object()
    private val gson = Gson()
    private val listeners = CopyOnWriteArrayList<ControlListener>()
    private val handlers = ConcurrentHashMap<String, CarControlHandler>()

    /**
     * The binder the service calls into; a call without a method name is answered with null, and
     * missing params become an empty Bundle, so onEvent never sees null.
     */
    private val callback = object : ICallable.Stub() {
        override fun callMethod(method: String?, id: String?, params: Bundle?): Bundle? {
            return onEvent(method ?: return null, params ?: Bundle())
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LogUtils2.logInfo(TAG, "control service connected")
            val callable = ICallable.Stub.asInterface(service)
            try {
                // init goes out before remote is published, so no request sent through call can
                // reach the service ahead of it; a failed init is only logged, and the remote is
                // still used.
                callable?.callMethod("init", null, Bundle().apply {
                    putBinder("callback", callback.asBinder())
                    putInt("version", VERSION)
                })
            } catch (e: RemoteException) {
                LogUtils2.logErrorWithTag(TAG, "init failed: ${e.message}")
            }
            synchronized(lock) {
                remote = callable
                binding = false
                // notifyAll wakes every thread blocked in awaitRemote, which then sees remote set.
                lock.notifyAll()
            }
            // Listeners are told outside the lock, so a listener that calls back into the manager
            // cannot block the waiters.
            listeners.forEach { it.onControlServiceReady() }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtils2.logInfo(TAG, "control service disconnected")
            synchronized(lock) {
                // With remote null and binding false, the next call goes through connectRemote
                // again and binds anew.
                remote = null
                binding = false
            }
            listeners.forEach { it.onControlServiceLost() }
        }
    }

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * Binds the control service unless it is bound or a bind is pending.
     */
    fun connectRemote() {
        // The check and the setting of binding happen under one lock, so of several racing threads
        // only one goes on to bindService.
        synchronized(lock) {
            if (remote != null || binding) {
                return
            }
            binding = true
        }
        val ctx = context ?: CarStatusUtils.applicationContext
        val intent = Intent().setClassName(SERVICE_PACKAGE, SERVICE_CLASS)
        // An exception from bindService is logged and treated the same as a false return.
        val bound = runCatching { ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE) }
            .onFailure { LogUtils2.logErrorWithThrowable(TAG, "bind control service error!", it) }
            .getOrDefault(false)
        if (!bound) {
            LogUtils2.logErrorWithTag(TAG, "control service not bound")
            // Without clearing binding here, every later connectRemote would return early and each
            // call would wait out the full timeout.
            synchronized(lock) { binding = false }
        }
    }

    /**
     * Binds the service and waits for it off the main thread (the connection arrives on it).
     */
    fun load() {
        awaitRemote()
    }

    fun register(method: String, handler: CarControlHandler) {
        handlers[method] = handler
    }

    fun addControlCallback(listener: ControlListener) {
        // A listener that is already present is not added twice; registering also makes sure a
        // bind is under way.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        connectRemote()
    }

    fun removeControlCallback(listener: ControlListener) {
        listeners.remove(listener)
    }

    /**
     * The car information cached by the service: carId null means the current car, "all" every
     * car; forceUpdate drops the cache first.
     */
    fun getCachedCarInfo(carId: String?, forceUpdate: Boolean = false): List<CarInfo>? {
        // A null Bundle, meaning no connection or a remote failure, yields null rather than an
        // empty list.
        val result = call("get_car_info", Bundle().apply {
            putString("car_id", carId ?: "default")
            putBoolean("type", forceUpdate)
        }) ?: return null
        // Entries Gson cannot parse as CarInfo are dropped, so the list can be shorter than what
        // the service sent.
        return result.getStringArrayList("car_info_list")?.mapNotNull {
            runCatching { gson.fromJson(it, CarInfo::class.java) }.getOrNull()
        }
    }

    fun getCarStatus(carId: String?): ExportCarStatus? =
        parseContent(call("get_car_status", carBundle(carId)), ExportCarStatus::class.java)

    fun loadCarStatusWithoutLogin(carId: String?): ExportCarStatus? =
        parseContent(call("get_car_status_without_login", carBundle(carId)), ExportCarStatus::class.java)

    fun updateCarStatus(carId: String?): Boolean = isSuccess(call("update_car_status", carBundle(carId)))

    fun updateCarInfo(carId: String? = null): Boolean = isSuccess(call("update_car_info", carBundle(carId)))

    fun activeRkeCarInfo(carId: String): Boolean =
        isSuccess(call("update_rke_car_info", carBundle(carId).apply {
            putString("type", "VALUE_ACTIVATE_RKE_CAR_INFO")
        }))

    fun unBindCar(carId: String?): Boolean = isSuccess(call("unbind_car", carBundle(carId)))

    fun setCurrentCarByCarId(carId: String?): Boolean = isSuccess(call("set_current_car", carBundle(carId)))

    fun activeCar(carId: String?): Boolean = isSuccess(call("active_car", carBundle(carId)))

    fun onControl(command: ControlCommand, source: String? = null): Boolean =
        isSuccess(call("control", Bundle().apply {
            putString("control_command", gson.toJson(command))
            putString("source", source)
        }))

    fun notifyCarBindOrUnbindEvent(type: Boolean, code: Int, companyId: String?, carId: String?) {
        call("notify_car_bind_or_unbind_event", Bundle().apply {
            putBoolean("type", type)
            putInt("code", code)
            putString("company_id", companyId)
            putString("car_id", carId)
        })
    }

    fun addCarInfoToDb(carInfo: String): Boolean =
        isSuccess(call("add_car_info_to_db", Bundle().apply { putString("car_info", carInfo) }))

    fun associateCar(companyId: String?, carId: String?, associateCarId: String?): Boolean =
        isSuccess(call("associate_car", associateBundle(companyId, carId, associateCarId)))

    fun deleteAssociatedCar(companyId: String?, carId: String?, associatedCarId: String?): Boolean =
        isSuccess(call("delete_associated_car", associateBundle(companyId, carId, associatedCarId)))

    private fun carBundle(carId: String?) = Bundle().apply { putString("car_id", carId) }

    private fun associateBundle(companyId: String?, carId: String?, associatedCarId: String?) = Bundle().apply {
        putString("company_id", companyId)
        putString("src_car_id", carId)
        putString("associated_car_id", associatedCarId)
    }

    /**
     * A missing reply, or one with no code (read as -1), counts as failure.
     */
    private fun isSuccess(result: Bundle?): Boolean = result != null && result.getInt("code", -1) == 0

    private fun <T> parseContent(result: Bundle?, type: Class<T>): T? {
        // Returns null alike for a failed call, a nonzero code, missing content and content Gson
        // cannot parse into type.
        if (result == null || result.getInt("code", -1) != 0) {
            return null
        }
        val content = result.getString("content") ?: return null
        return runCatching { gson.fromJson(content, type) }.getOrNull()
    }

    private fun awaitRemote(): ICallable? {
        remote?.let { return it }
        connectRemote()
        // onServiceConnected runs on the main thread, so waiting here would hold back the very
        // connection being waited for; the main thread gets the current remote, often null right
        // after a bind starts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return remote
        }
        synchronized(lock) {
            // A fixed deadline: each wait uses only the time left. For example, woken after 1200
            // ms with remote still null, the next wait is 1800 ms, and the total never passes 3000
            // ms.
            val end = System.currentTimeMillis() + CONNECT_TIMEOUT
            // The loop ends when remote is set, when binding is cleared, or when the time runs
            // out.
            while (remote == null && binding) {
                val left = end - System.currentTimeMillis()
                if (left <= 0) {
                    break
                }
                lock.wait(left)
            }
            return remote
        }
    }

    private fun call(method: String, params: Bundle): Bundle? {
        val callable = awaitRemote()
        if (callable == null) {
            LogUtils2.logWarning(TAG, "control service not connected, drop $method")
            return null
        }
        return try {
            // A RemoteException, such as a dead service, is logged and returns null, the same
            // result as having no connection.
            callable.callMethod(method, null, params)
        } catch (e: RemoteException) {
            LogUtils2.logErrorWithTag(TAG, "call $method failed: ${e.message}")
            null
        }
    }

    /**
     * An event from the service: the control events go to the listeners, any other name to the
     * handler registered under it.
     */
    private fun onEvent(method: String, params: Bundle): Bundle? {
        LogUtils2.logDebugLong(TAG, "onEvent $method")
        when (method) {
            "notify_control_result" -> {
                // The "content" JSON is a Response whose data is itself JSON text, so it is parsed
                // twice: once for code and msg, then again into the result type.
                val response = parseResponse(params)
                val result = parseData(response?.data, ControlResult::class.java)
                // When content is missing or unparsable, listeners still hear the event, with code
                // -1, an empty message and a null result.
                listeners.forEach { it.onControlResult(response?.code ?: -1, result, response?.msg ?: "") }
            }

            "notify_car_info" -> {
                val response = parseResponse(params)
                // An empty CarInfoResult stands in for a missing result, and the code falls back
                // to a top-level "code" in params when content is unusable.
                val result = parseData(response?.data, CarInfoResult::class.java) ?: CarInfoResult(emptyList(), false)
                val code = response?.code ?: params.getInt("code", -1)
                listeners.forEach { it.onCarInfoChanged(code, result, response?.msg ?: "") }
            }

            "notify_car_status" -> {
                val response = parseResponse(params)
                val result = parseData(response?.data, CarStatusResult::class.java) ?: CarStatusResult(null, null)
                // The car id comes from params, not from the parsed content.
                val carId = params.getString("car_id")
                listeners.forEach { it.onCarStatusChanged(carId, response?.code ?: -1, result, response?.msg ?: "") }
            }

            "notify_active_result" -> {
                // This event's content is a flat ChannelResponse rather than a Response wrapping
                // data.
                val response = parseData(params.getString("content"), ChannelResponse::class.java)
                listeners.forEach { it.onCarActiveResult(response?.code ?: -1, response?.msg ?: "") }
            }

            "notify_active_task" -> {
                val task = parseData(params.getString("content"), ActiveTask::class.java)
                // A task that fails to parse is dropped without telling any listener.
                task?.let { t -> listeners.forEach { it.onCarActiveTask(t) } }
            }

            else -> {
                val handler = handlers[method]
                if (handler == null) {
                    LogUtils2.logDebugLong(TAG, "no handler for $method")
                    // Unknown events with no handler answer null, unlike the known events, which
                    // answer code 0.
                    return null
                }
                return handler.handleCall(method, params)
            }
        }
        // Each known event is acknowledged with code 0, even when its content could not be parsed.
        return Bundle().apply { putInt("code", 0) }
    }

    private fun parseResponse(params: Bundle): Response<String>? {
        val content = params.getString("content") ?: return null
        return runCatching {
            // A TypeToken keeps the String type argument, which a plain Class would lose to
            // erasure.
            gson.fromJson<Response<String>>(content, object : TypeToken<Response<String>>() {}.type)
        }.getOrNull()
    }

    private fun <T> parseData(json: String?, type: Class<T>): T? {
        // Both null and empty text yield null without calling Gson.
        if (json.isNullOrEmpty()) {
            return null
        }
        return runCatching { gson.fromJson(json, type) }.getOrNull()
    }
}
