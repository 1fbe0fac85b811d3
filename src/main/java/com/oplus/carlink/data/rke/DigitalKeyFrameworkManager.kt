/*
 * Adapts a digital-key framework client to the RKE service interfaces, with callback-style and
 * suspending forms of the calls on one shared manager. Callback methods hand their work to
 * ensureConnected. It runs the work at once when a client is held, or queues it, starts a single
 * connection and drains the queue when the listener reports ready. Suspending methods go through
 * safeCall, which gets a client from awaitDigitalKeyFramework's replayed shared flow, a cache kept
 * apart from the atomic reference the callback path uses. A background handler passes collected
 * RkeInstruction results to one pending callback, and a receiver for key status broadcasts is
 * registered on a ready connection and removed on failure or unbind.
 */
package com.oplus.carlink.data.rke

import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import app.CarStatusUtils
import app.cache.toJson
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.domain.port.rke.ICCCRkeProcessor
import com.oplus.carlink.domain.utils.logDebugLong
import com.oplus.carlink.domain.utils.logInfo
import com.oplus.carlink.domain.utils.logWarning
import control.RkeInstruction
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient
import org.solrafen.android.ccc.digitalkey.DigitalKeyClientFactory
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.LazyThreadSafetyMode
import org.solrafen.android.ccc.digitalkey.DigitalKeyRkeCallback

/**
 * Implements both RkeService and ICCCRkeProcessor. Several operations therefore come in a callback
 * form, which uses digitalKeyFrameworkRef, and a suspending form, which uses digitalKeyFlow.
 */
class DigitalKeyFrameworkManager : RkeService, ICCCRkeProcessor {

    companion object {
        /**
         * One shared instance, built by InstanceFactory on first access while the lazy lock is
         * held, so concurrent first callers receive the same object.
         */
        val instance: DigitalKeyFrameworkManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED, InstanceFactory())

        /**
         * Java callers see this as the static method sharedInstance(), returning the same lazily
         * built instance.
         */
        @JvmStatic
        @JvmName("sharedInstance")
        fun getInstance(): DigitalKeyFrameworkManager = instance
    }

    internal val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val digitalKeyFrameworkRef =
        AtomicReference<DigitalKeyClient>()

    /** The bound client, or null while the framework service is not connected. */
    internal val digitalKeyFramework: DigitalKeyClient?
        get() = digitalKeyFrameworkRef.get()

    /**
     * Receives the next snapshot of callbacks when the handler gets message 1, and is cleared
     * after that delivery, so each request is answered once; a newer assignment before the message
     * replaces the older one.
     */
    @Volatile
    internal var pendingCallback: ResultCallback<List<RkeInstruction>>? = null
    /**
     * Read only as a copy taken under callbackLock, so a writer holding the same lock cannot
     * change it mid-snapshot.
     */
    internal val callbacks = CopyOnWriteArrayList<RkeInstruction>()
    internal val callbackLock = Any()
    internal val handler: Handler
    internal val statusCache: ConcurrentHashMap<String, Int>

    init {
        // 初始化后台线程处理器
        val handlerThread = HandlerThread("DigitalKeyFrameworkManager").apply {
            start()
        }
        statusCache = ConcurrentHashMap<String, Int>()
        // Runs on its own HandlerThread, so results reach pendingCallback off the caller's thread;
        // with no pending callback, message 1 is only logged.
        handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // 1: WHAT_ON_FUNCTION_STATUS
                if (msg.what == 1) {
                    pendingCallback?.let { callback ->
                        synchronized(callbackLock) {
                            // toList hands the callback a copy, so later changes to callbacks do
                            // not show up in a list the receiver already holds.
                            callback.onResult(callbacks.toList())
                        }
                        pendingCallback = null
                    }
                    logInfo(
                        "DigitalKeyFrameworkManager",
                        "handleMessage: WHAT_ON_FUNCTION_STATUS"
                    )
                }
            }
        }
    }

    private val listLock = Any()
    /**
     * Turns true when a connection attempt starts and stays true while connected; only onFailure
     * or unbind reset it, so at most one attempt is started at a time.
     */
    private val connecting = AtomicBoolean(false)
    /**
     * Actions waiting for a client, added and drained only while listLock is held; a failed
     * attempt leaves them queued for the next successful connection.
     */
    private val pendingActions = CopyOnWriteArrayList<() -> Unit>()

    /**
     * Non-null exactly while a registration made in onReady is active; unregisterReceiver clears
     * it.
     */
    private var receiver: DKFBroadcastReceiver? = null

    /** The RKE callback registered for each key id (see RegisterCallbackAction). */
    internal val digitalKeys = ConcurrentHashMap<String, DigitalKeyRkeCallback>()

    /**
     * Compare-and-set on this flag picks the single coroutine that performs a load in
     * awaitDigitalKeyFramework.
     */
    private val loadingState = MutableStateFlow(false)
    /**
     * Replays the latest load Result, success or failure, to later callers and to those waiting on
     * first().
     */
    private val digitalKeyFlow = MutableSharedFlow<Result<DigitalKeyClient>>(1)

    /**
     * Unregisters the key's RKE and event callbacks through the current client. It then drops the
     * client reference, the key's entry and the connecting flag, so the next ensureConnected
     * starts a fresh connection. With no client held, the work waits behind a new connection while
     * the receiver is unregistered straight away.
     */
    override fun unbind(digitalKeyId: String) {
        logInfo("DigitalKeyFrameworkManager", "unbind $digitalKeyId")
        ensureConnected {
            digitalKeyFramework
                ?.unregisterRkeCallback(digitalKeyId)
            digitalKeyFramework?.let { framework ->
                val keyId: String? = digitalKeyId
                Log.d("DigitalKeyFramework", "unregisterDigitalKeyEventCallback")
                if (keyId == null) {
                    Log.e("DigitalKeyFramework", "registerDigitalKeyEventCallback callback is null")
                } else {
                    framework.enqueueRemoteCall({ it.unregisterDigitalKeyEventCallback(keyId) }, null)
                }
            }

            digitalKeyFrameworkRef.set(null)
            digitalKeys.remove(digitalKeyId)
            connecting.set(false)
        }
        unregisterReceiver()
    }

    /**
     * Suspends until CheckAuthorizationsCallback resumes the continuation; if no client can be
     * obtained, the exception is thrown before the call is made.
     */
    override suspend fun checkAuthorizations(digitalKeyId: String): Int = safeCall { framework, continuation ->
        framework.checkAuthorizations(digitalKeyId, CheckAuthorizationsCallback(continuation))
    }

    override suspend fun getVehicleStatus(digitalKeyId: String): Int = safeCall { framework, continuation ->
        GetVehicleStatusContinuation(digitalKeyId).invoke(framework, continuation)
    }

    override fun getVehicleStatus(digitalKeyId: String, callback: ResultCallback<Int?>) {
        logInfo("DigitalKeyFrameworkManager", "getVehicleStatus $digitalKeyId")
        ensureConnected(GetVehicleStatusAction(this, digitalKeyId, callback, false))
    }

    override fun registerCallback(
        callback: RkeService.ExecutionCallback,
        digitalKeyId: String,
    ) {
        logInfo("DigitalKeyFrameworkManager", "registerCallback:$digitalKeyId")
        ensureConnected(RegisterCallbackAction(this, digitalKeyId, callback))
    }

    override fun registerVehicleStatus(
        digitalKeyId: String,
        callback: ResultCallback<Int?>,
    ) {
        ensureConnected(RegisterVehicleStatusAction(digitalKeyId, this, callback))
    }

    /**
     * 设置用户认证优惠期
     * @param digitalKeyId 设备id
     * @param period 认证优惠期时间段
     */
    override fun setUserAuthenticationGracePeriod(
        digitalKeyId: String,
        period: Long,
        callback: ResultCallback<Void?>
    ) {
        logInfo("DigitalKeyFrameworkManager", "setUserAuthenticationGracePeriod $digitalKeyId")
        ensureConnected(SetGracePeriodBlock(this, digitalKeyId, period, callback))

        // Statistics come from period: any negative value reports OFF, and time is period divided
        // by 60, truncated. For example, 300 gives ON and 5, 90 gives ON and 1, and -1 gives OFF
        // and 0. The upload runs right after the action is handed over, whether it ran or was
        // queued.
        val isEnable = if (period < 0) "OFF" else "ON"
        val time = (period / 60).toInt()
        StatisticsUtils.upload(
            "3039610",
            "303961002",
            HashMap<String, String>().apply {
                put("ua_switch", isEnable)
                put("ua_standard", "")
                put("time_interval", "${time}")
            }
        )
    }

    /**
     * 请求车辆全部状态信息
     * @param digitalKeyId 设备id
     * @param functionType 需要获取的功能状态类型数组
     */
    override fun requestRkeAllStatus(
        digitalKeyId: String,
        functionType: IntArray,
        callback: ResultCallback<List<RkeInstruction>>
    ) {
        logDebugLong(
            "DigitalKeyFrameworkManager",
            "requestRkeAllStatus:$digitalKeyId, ${functionType.toJson()}"
        )
        ensureConnected(RequestAllStatusBlock(this, callback, digitalKeyId, functionType))
    }

    /**
     * 请求对车辆的动作
     * @param digitalKeyId 设备id
     * @param functionId 功能id
     * @param actionId 动作id
     */
    override fun requestAction(
        digitalKeyId: String,
        functionId: Int,
        actionId: Int,
        callback: ResultCallback<Void?>
    ) {
        logInfo("DigitalKeyFrameworkManager", "requestAction:$digitalKeyId")
        ensureConnected(RequestActionBlock(digitalKeyId, functionId, actionId, this, callback))
    }

    /**
     * 获取车辆支持的能力
     * @param digitalKeyId 设备id
     */
    override fun getSupportCapacity(digitalKeyId: String, callback: ResultCallback<Int?>) {
        logInfo("DigitalKeyFrameworkManager", "getSupportCapacity:$digitalKeyId")
        ensureConnected(GetSupportCapacityAction(this, digitalKeyId, callback))
    }

    /**
     * 获取账户已经绑定数字钥匙
     * @param digitalKeyId 数字钥匙id
     */
    override fun getDigitalKey(
        digitalKeyId: String,
        callback: ResultCallback<DigitalKeyBean?>
    ) {
        logInfo("DigitalKeyFrameworkManager", "getDigitalKey:$digitalKeyId")
        ensureConnected(GetDigitalKeyAction(digitalKeyId, this, callback))
    }


    /**
     * 查询钥匙所有授权是否完整
     * 返回的是授权的码
     * @param identifier
     */
    override fun checkAuthorizations(identifier: String, callback: ResultCallback<Int?>) {
        logDebugLong("DigitalKeyFrameworkManager", "checkAuthorizations ")
        ensureConnected {
            digitalKeyFramework?.checkAuthorizations(identifier, CheckAuthorizationsResultCallback(this,callback))
        }

    }

    override fun connectVehicle(digitalKeyId: String, callback: ResultCallback<Void?>) {
        logInfo("DigitalKeyFrameworkManager", "connectVehicle $digitalKeyId")
        ensureConnected(ConnectVehicleRemoteAction(digitalKeyId, callback, this))
    }

    /**
     * 获取已绑定的数字钥匙列表
     */
    override suspend fun listDigitalKeys(): List<String> = safeCall { framework, continuation ->
        ListDigitalKeysContinuation().invoke(framework, continuation)
    }

    /**
     * 连接车辆服务
     * @param digitalKeyId 数字钥匙id
     */
    override suspend fun connectVehicle(digitalKeyId: String) {
        // The explicit Unit type fixes the continuation type because this function discards the
        // result.
        safeCall<Unit> { framework, continuation ->
            ConnectVehicleAction(digitalKeyId).invoke(framework, continuation)
        }
    }

    /**
     * 查询钥匙授权列表
     */
    override suspend fun getAuthorizations(digitalKeyId: String): Int {
        return safeCall { framework, continuation ->
            GetAuthorizationsAction(digitalKeyId).invoke(framework, continuation)
        }
    }

    /**
     * 打开蓝牙
     * @param digitalKeyId 数字钥匙id
     */
    override suspend fun openBluetooth(digitalKeyId: String) {
        safeCall<Unit> { framework, continuation ->
            OpenBluetoothContinuation(digitalKeyId).invoke(framework, continuation)
        }
    }


    /**
     * 请求权限
     */
    override fun requestPermissions(callback: ResultCallback<Void?>) {
        logInfo("DigitalKeyFrameworkManager", "requestPermissions")

        ensureConnected(RequestPermissionsBlock(this, callback))
    }

    /**
     * 获取当前数字钥匙
     */
    override suspend fun getDigitalKey(digitalKeyId: String): DigitalKeyBean = safeCall { framework, continuation ->
        GetDigitalKeyRemoteAction(digitalKeyId).invoke(framework, continuation)
    }

    /**
     * 检查用户认证优惠期
     * @param digitalKeyId 设备id
     */
    override fun checkUserAuthenticationGracePeriod(digitalKeyId: String, callback: ResultCallback<Int?>) {
        logInfo("DigitalKeyFrameworkManager", "checkUserAuthenticationGracePeriod:$digitalKeyId")
        ensureConnected(GracePeriodAction(this, digitalKeyId, callback))
    }


    /**
     * 封装带连接检查的操作
     */
    fun ensureConnected(action: () -> Unit) {
        logInfo(
            "DigitalKeyFrameworkManager",
            "checkDkfConnect $connecting ,mDkfSdk:${currentDigitalKeyFramework()}"
        )
        // Fast path: when a client is held, the action runs on the calling thread immediately.
        if (digitalKeyFrameworkRef.get() == null) {
            // The reference is read again under listLock, the lock onReady drains under. An action
            // is therefore either queued before the drain or sees the client and runs directly,
            // and none is left behind.
            val queued = synchronized(listLock) {
                digitalKeyFrameworkRef.get() == null && pendingActions.add(action)
            }
            // Not queued means onReady published the client between the two checks.
            if (!queued) {
                action()
                return
            }
            // Only the caller that flips connecting from false to true starts a connection; later
            // callers just leave their action in the queue.
            if (connecting.compareAndSet(false, true)) {
                DigitalKeyClient.instance.updateAndGet(
                    DigitalKeyClientFactory(CarStatusUtils.applicationContext, object : DigitalKeyClient.ConnectionListener {
                        override fun onReady(client: DigitalKeyClient) {
                            logInfo(
                                "DigitalKeyFrameworkManager",
                                "dkf service connected"
                            )
                            logInfo(
                                "DigitalKeyFrameworkManager",
                                "register dkfBroadcastReceiver"
                            )
                            // Registered once; later onReady calls reuse the existing receiver
                            // until unregisterReceiver clears it.
                            if (receiver == null) {
                                val intentFilter = IntentFilter().apply {
                                    addAction("org.solrafen.android.digitalkey.action.DIGITAL_KEY_STATUS_CHANGED")
                                }
                                receiver = DKFBroadcastReceiver()
                                CarStatusUtils.applicationContext.registerReceiver(
                                    receiver,
                                    intentFilter,
                                    Context.RECEIVER_EXPORTED
                                )
                            }
                            // The client is published before draining, so queued actions read it
                            // through digitalKeyFramework, and calls arriving during the drain
                            // skip the queue.
                            digitalKeyFrameworkRef.set(client)

                            // Queued actions run in insertion order on the listener's thread with
                            // listLock held. clear() cannot drop a newer action, because adding
                            // one needs the same lock.
                            synchronized(listLock) {
                                val iterator: MutableIterator<() -> Unit> =
                                    pendingActions.iterator()
                                while (iterator.hasNext()) {
                                    val pendingAction = iterator.next()
                                    pendingAction() // 执行待处理的操作
                                }
                                pendingActions.clear()
                            }
                        }

                        // Discards the client and per-key callbacks and resets connecting so the
                        // next ensureConnected retries; queued actions remain in pendingActions.
                        override fun onFailure() {
                            logWarning(
                                "DigitalKeyFrameworkManager",
                                "dkf service disconnect"
                            )
                            unregisterReceiver()
                            digitalKeyFrameworkRef.set(null)
                            digitalKeys.clear()
                            connecting.set(false)
                        }
                    })
                )
            }
        } else {
            action()
        }
    }

    /**
     * Bridges the connection listener to a coroutine: onReady resumes with the client. onFailure
     * clears the replayed result, so the next await reloads, and fails the wait only while it is
     * still active, so a failure after ready or after cancellation does not reach this caller.
     */
    suspend fun fetchDigitalKeyFramework(): DigitalKeyClient {
        return suspendCancellableCoroutine<DigitalKeyClient> { continuation ->
            logDebugLong("DigitalKeyFrameworkManager", "suspendGetDigitalKeyFramework")
            DigitalKeyClient.instance.updateAndGet(
                DigitalKeyClientFactory(CarStatusUtils.applicationContext, object : DigitalKeyClient.ConnectionListener {
                    override fun onReady(client: DigitalKeyClient) {
                        logDebugLong(
                            "DigitalKeyFrameworkManager",
                            "onServiceConnected:$client"
                        )
                        continuation.resume(client)
                    }

                    override fun onFailure() {
                        logDebugLong(
                            "DigitalKeyFrameworkManager",
                            "onServiceDisconnected"
                        )
                        digitalKeyFlow.resetReplayCache()
                        if (continuation.isActive) {
                            continuation.resumeWithException(IllegalStateException("dkf service disconnected"))
                        }
                    }
                })
            )
        }
    }


    /**
     * Returns a replayed successful client without reconnecting. Otherwise loadingState lets one
     * caller load, and the others wait on first(), which returns the replayed value or suspends
     * until the loader emits. A failed load is emitted as a failed Result, so getOrThrow rethrows
     * it to the waiters, and a later caller that finds no success loads again.
     */
    suspend fun awaitDigitalKeyFramework(): DigitalKeyClient {
        logDebugLong("DigitalKeyFrameworkManager", "getDigitalKeyFramework")
        val cached = digitalKeyFlow.replayCache.firstOrNull()
        if (cached?.isSuccess == true) {
            return digitalKeyFlow.first().getOrThrow() // 返回缓存结果
        }

        // 2. 使用 CAS 获取开关，防止并发重复请求
        if (!loadingState.compareAndSet(false, true)) {
            return digitalKeyFlow.first().getOrThrow() // 已有其他线程在加载，直接返回缓存或等待
        }

        // 3. 执行真正的初始化
        logDebugLong("DigitalKeyFrameworkManager", "getDigitalKeyFramework loading:$loadingState")
        // 每次新尝试前，先清理掉之前的残留值
        digitalKeyFlow.resetReplayCache()
        // Wrapping the fetch keeps a failure from skipping the emit and the loadingState reset,
        // which would leave waiters suspended and block every later load.
        val result = runCatching {
            fetchDigitalKeyFramework()
        }
        // 4. 发射结果到 Flow（成功或失败都会被捕获到 Result 中）
        digitalKeyFlow.emit(result)
        // 5. 更新加载状态
        loadingState.emit(false)

        // 6. 返回当前最新结果
        return digitalKeyFlow.first().getOrThrow()
    }

    /**
     * The framework's ability mask: bit 2 (digital keys can be listed) when the digital-key service
     * is installed on the device, else 0.
     */
    fun getSupportAbility(): Int {
        // Only asks the package manager whether a matching service exists in that package; nothing
        // is bound or contacted.
        val intent = android.content.Intent("com.oplus.cardigitalkey.action.BIND_CCC_SERVICE")
            .setPackage("com.oplus.cardigitalkey")
        val services = CarStatusUtils.applicationContext.packageManager.queryIntentServices(intent, 0)
        return if (services.isNotEmpty()) 2 else 0
    }

    fun currentDigitalKeyFramework(): DigitalKeyClient? {
        return digitalKeyFrameworkRef.get()
    }


    /**
     * Gets a client first, so connection failures surface as exceptions before block runs. block
     * receives the continuation and must resume it once, from any thread; if it never does, the
     * caller stays suspended until cancelled.
     */
    suspend fun <R> safeCall(block: (DigitalKeyClient, CancellableContinuation<R>) -> Unit): R {
        val digitalKeyFramework = awaitDigitalKeyFramework()
        return suspendCancellableCoroutine<R> { continuation ->
            block(digitalKeyFramework, continuation)
        }

    }

    /**
     * Does nothing when no receiver is registered; clearing the field afterwards lets a later
     * onReady register a new one.
     */
    fun unregisterReceiver() {
        logInfo("DigitalKeyFrameworkManager", "unregister dkfBroadcastReceiver")
        receiver?.let {
            CarStatusUtils.applicationContext.unregisterReceiver(it)
            receiver = null
        }
    }
}
