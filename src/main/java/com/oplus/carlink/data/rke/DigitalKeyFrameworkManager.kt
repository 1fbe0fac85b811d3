package com.oplus.carlink.data.rke

import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.breeno.BreenoResultCallback
import com.heytap.opluscarlink.carcontrol.export.VehicleStatusCallback
import com.heytap.opluscarlink.carcontrol.view.UnbindCarHandler
import com.heytap.opluscarlink.carcontrol.viewmodel.GetVehicleStatusCallback
import com.heytap.opluscarlink.carcontrol.viewmodel.StatementPermissionCallback
import com.heytap.opluscarlink.carcontrol.viewmodel.SupportCapacityCallback
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.data.carinfo.RequestAllStatusCallback
import com.oplus.carlink.domain.utils.logDebugLong
import com.oplus.carlink.domain.utils.logInfo
import com.oplus.carlink.domain.utils.logWarning
import control.RkeInstruction
import json.toJson
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient
import org.solrafen.android.ccc.digitalkey.DigitalKeyClientFactory
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.LazyThreadSafetyMode

class DigitalKeyFrameworkManager : RkeService {

    companion object {
        val instance: RkeService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DigitalKeyFrameworkManager()
        }
    }

    private val executor = Executors.newSingleThreadExecutor()
    private val digitalKeyFramework =
        AtomicReference<DigitalKeyClient>()

    @Volatile
    private var pendingCallback: ResultCallback<List<RkeInstruction>>? = null
    private val instructions = CopyOnWriteArraySet<RkeInstruction>()
    private val callbackLock = Any()
    private val handler: Handler
    private val statusCache: ConcurrentHashMap<String, Int>

    init {
        // 初始化后台线程处理器
        val handlerThread = HandlerThread("DigitalKeyFrameworkManager").apply {
            start()
        }
        statusCache = ConcurrentHashMap<String, Int>()
        handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // 1: WHAT_ON_FUNCTION_STATUS
                if (msg.what == 1) {
                    pendingCallback?.let { callback ->
                        synchronized(callbackLock) {
                            callback.onResult(instructions.toList())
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
    private val connecting = AtomicBoolean(false)
    private val pendingActions = CopyOnWriteArrayList<() -> Unit>()

    private var receiver: DKFBroadcastReceiver? = null

    private val digitalKeys = LinkedHashMap<String, DigitalKeyBean>()

    private val loadingState = MutableStateFlow(false)
    private val digitalKeyFlow = MutableSharedFlow<Result<DigitalKeyClient>>(1)

    override fun unbind(digitalKeyId: String) {
        logInfo("DigitalKeyFrameworkManager", "unbind $digitalKeyId")
        ensureConnected {
            digitalKeyFramework.get()
                ?.unregisterRkeCallback(digitalKeyId)
            digitalKeyFramework.get()?.let { framework ->
                val keyId: String? = digitalKeyId
                Log.d("DigitalKeyFramework", "unregisterDigitalKeyEventCallback")
                if (keyId == null) {
                    Log.e("DigitalKeyFramework", "registerDigitalKeyEventCallback callback is null")
                } else {
                    framework.unregisterEventCallback(UnbindCarHandler(keyId), null)
                }
            }

            digitalKeyFramework.set(null)
            digitalKeys.remove(digitalKeyId)
            connecting.set(false)
        }
        unregisterReceiver()
    }

    override suspend fun checkAuthorizations(digitalKeyId: String): Int = safeCall { framework, continuation ->
        framework.checkAuthorizations(digitalKeyId) { continuation.resume(it) }
    }

    override suspend fun getVehicleStatus(digitalKeyId: String): Int = safeCall { framework, continuation ->
        framework.getVehicleStatus(digitalKeyId) { continuation.resume(it) }
    }

    override fun getVehicleStatus(digitalKeyId: String, callback: GetVehicleStatusCallback) {
        logInfo("DigitalKeyFrameworkManager", "getVehicleStatus $digitalKeyId")
        ensureConnected {
            callback.onResult(digitalKeyId)
        }
    }

    override fun registerCallback(
        callback: RkeService.ExecutionCallback,
        digitalKeyId: String,
    ) {
        logInfo("DigitalKeyFrameworkManager", "registerCallback:$digitalKeyId")
        ensureConnected {
            digitalKeyFramework.get()?.registerRkeCallback(digitalKeyId, callback)
        }
    }

    override fun registerVehicleStatus(
        digitalKeyId: String,
        statusCallback: VehicleStatusCallback,
    ) {
        ensureConnected {
            statusCallback.onResult(digitalKeyId)
        }
    }

    /**
     * 设置用户认证优惠期
     * @param digitalKeyId 设备id
     * @param period 认证优惠期时间段
     */
    override fun setUserAuthenticationGracePeriod(
        digitalKeyId: String,
        period: Long,
        callback: UserAuthenticationGracePeriodCallback
    ) {
        logInfo("DigitalKeyFrameworkManager", "setUserAuthenticationGracePeriod $digitalKeyId")
        ensureConnected {
            callback.onResult(digitalKeyId)
        }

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
        callback: RequestAllStatusCallback
    ) {
        logDebugLong(
            "DigitalKeyFrameworkManager",
            "requestRkeAllStatus:$digitalKeyId, ${functionType.toJson()}"
        )
        ensureConnected {
            callback.onResult(digitalKeyId)
        }
    }

    /**
     * 请求对车辆的动作
     * @param digitalKeyId 设备id
     * @param actionId 动作id
     * @param functionId 功能id
     */
    override fun requestAction(
        digitalKeyId: String,
        actionId: Int,
        functionId: Int,
        callback: RkeResultCallback
    ) {
        logInfo("DigitalKeyFrameworkManager", "requestAction:$digitalKeyId")
        ensureConnected {
            callback.onResult(digitalKeyId)
        }
    }

    /**
     * 获取车辆支持的能力
     * @param digitalKeyId 设备id
     */
    override fun getSupportCapacity(digitalKeyId: String, callback: SupportCapacityCallback) {
        logInfo("DigitalKeyFrameworkManager", "getSupportCapacity:$digitalKeyId")
        ensureConnected {
            callback.onResult(digitalKeyId)
        }
    }

    /**
     * 获取账户已经绑定数字钥匙
     * @param digitalKeyId 数字钥匙id
     */
    override fun getDigitalKey(
        digitalKeyId: String,
        callback: ResultCallback<DigitalKeyBean>
    ) {
        logInfo("DigitalKeyFrameworkManager", "getDigitalKey:$digitalKeyId")
        ensureConnected {
            callback.onResult(digitalKeys[digitalKeyId])
        }
    }


    /**
     * 查询钥匙所有授权是否完整
     * 返回的是授权的码
     * @param identifier
     */
    override fun checkAuthorizations(identifier: String, callback: ResultCallback<Int>) {
        logDebugLong("DigitalKeyFrameworkManager", "checkAuthorizations ")
        ensureConnected {
            digitalKeyFramework.get()?.checkAuthorizations(identifier, CheckAuthorizationsResultCallback(this,callback))
        }

    }

    override fun connectVehicle(digitalKeyId: String, callback: ResultCallback<Void?>) {
        logInfo("DigitalKeyFrameworkManager", "connectVehicle $digitalKeyId")
        ensureConnected {
            callback.onResult(null)
        }
    }

    /**
     * 获取已绑定的数字钥匙列表
     */
    override suspend fun listDigitalKeys(): List<String> = safeCall { framework, continuation ->
        continuation.resume(framework.getDigitalKeyList())
    }

    /**
     * 连接车辆服务
     * @param digitalKeyId 数字钥匙id
     */
    override suspend fun connectVehicle(digitalKeyId: String) {
        safeCall<Unit> { framework, continuation ->
            framework.connectVehicle(digitalKeyId) { continuation.resume(Unit) }
        }
    }

    /**
     * 查询钥匙授权列表
     */
    override suspend fun getAuthorizations(): Any {
        val identifier = "123456"
        return safeCall { framework, continuation ->
            framework.getAuthorizations(identifier) { continuation.resume(it) }
        }
    }

    /**
     * 打开蓝牙
     * @param deviceMac 蓝牙地址
     */
    override suspend fun openBluetooth(deviceMac: String) {
        safeCall<Unit> { framework, continuation ->
            framework.openBluetooth(deviceMac) { continuation.resume(Unit) }
        }
    }


    /**
     * 请求权限
     */
    override fun requestPermissions(callback: StatementPermissionCallback) {
        logInfo("DigitalKeyFrameworkManager", "requestPermissions")

        ensureConnected {
            callback.onResult(null)
        }
    }

    /**
     * 获取当前数字钥匙
     */
    override suspend fun getDigitalKey(deviceId: String): DigitalKeyBean? = safeCall { framework, continuation ->
        continuation.resume(framework.getDigitalKey(deviceId))
    }

    /**
     * 检查用户认证优惠期
     * @param digitalKeyId 设备id
     */
    override fun checkUserAuthenticationGracePeriod(digitalKeyId: String, callback: BreenoResultCallback) {
        logInfo("DigitalKeyFrameworkManager", "checkUserAuthenticationGracePeriod:$digitalKeyId")
        ensureConnected {
            callback.onResult(digitalKeyId)
        }
    }


    /**
     * 封装带连接检查的操作
     */
    fun ensureConnected(action: () -> Unit) {
        logInfo(
            "DigitalKeyFrameworkManager",
            "checkDkfConnect $connecting ,mDkfSdk:${currentDigitalKeyFramework()}"
        )
        if (digitalKeyFramework.get() == null) {
            synchronized(listLock) {
                pendingActions.add(action)
            }
            if (connecting.compareAndSet(false, true)) {
                DigitalKeyClient.instanceReference.updateAndGet(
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
                            digitalKeyFramework.set(client)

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

                        override fun onFailure() {
                            logWarning(
                                "DigitalKeyFrameworkManager",
                                "dkf service disconnect"
                            )
                            unregisterReceiver()
                            digitalKeyFramework.set(null)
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

    suspend fun fetchDigitalKeyFramework(): DigitalKeyClient {
        return suspendCancellableCoroutine<DigitalKeyClient> { continuation ->
            logDebugLong("DigitalKeyFrameworkManager", "suspendGetDigitalKeyFramework")
            DigitalKeyClient.instanceReference.updateAndGet(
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
                    }
                })
            )
        }
    }


    suspend fun getDigitalKeyFramework(): DigitalKeyClient {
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

    fun currentDigitalKeyFramework(): DigitalKeyClient? {
        return digitalKeyFramework.get()
    }


    suspend fun <R> safeCall(block: (DigitalKeyClient, CancellableContinuation<R>) -> Unit): R {
        val digitalKeyFramework = getDigitalKeyFramework()
        return suspendCancellableCoroutine<R> { continuation ->
            block(digitalKeyFramework, continuation)
        }

    }

    fun unregisterReceiver() {
        logInfo("DigitalKeyFrameworkManager", "unregister dkfBroadcastReceiver")
        receiver?.let {
            CarStatusUtils.applicationContext.unregisterReceiver(it)
            receiver = null
        }
    }
}
