/*
 * Turns the callback-based digital key service into suspend functions. Every public suspend
 * function first flips serviceBoundFlow from false to true, and the caller that wins that flip
 * runs bindService. bindService stores a DigitalKeyServiceClient on the shared ActionDispatcher
 * and suspends until TORDERENInitCallback resumes it. Each call then suspends in
 * suspendCancellableCoroutine and hands the dispatcher a TORDERENDigitalKeyCallback from
 * createCallback, which wraps the continuation, so the call returns only once that continuation is
 * resumed. showUserAgreement only starts an activity and never checks or binds the service.
 */
package com.oplus.carlink.data.torderen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import app.CarStatusUtils
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import org.solrafen.android.ccc.digitalkey.DigitalKeyData
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.ConnectionForwarder
import org.torderen.android.digitalkey.ConsecutiveRkeActionRequest
import org.torderen.android.digitalkey.DigitalKeyServiceClient
import org.torderen.android.digitalkey.PassiveEntryStatusRequest
import org.torderen.android.digitalkey.RemoteControlFunction
import org.torderen.android.digitalkey.ResultCallback
import org.torderen.android.digitalkey.UaData
import org.torderen.android.digitalkey.VehicleProfileData
import org.torderen.android.digitalkey.VehicleStatusCallback
import kotlin.coroutines.Continuation

/**
 * TORDEREN 数字钥匙系统 SDK 的顶层接口
 *
 * 该类提供以下功能：
 * 1. 管理 TORDEREN 服务的绑定和初始化
 * 2. 提供各种数字钥匙操作 API（查询状态、授权、设置等）
 */
object TORDERENDigitalKeyManager {

    // 服务是否已发起绑定，只在首次调用时绑定一次
    internal val serviceBoundFlow = MutableStateFlow(false)

    /**
     * 创建回调对象，自动提取调用方法名
     */
    internal fun <T> CancellableContinuation<T>.createCallback(): TORDERENDigitalKeyCallback {
        // Frame 0 of this trace is createCallback itself, so index 2 is two frames further up.
        // Which name is captured depends on the exact call chain, so adding or removing a wrapper
        // between an API method and this call changes it. getOrNull gives a null name when the
        // trace is shorter.
        val stackFrame = Exception("createDigitalKeyCallback").stackTrace
        val callerMethodName = stackFrame.getOrNull(2)?.methodName

        // The cast drops T, so nothing checks that the value the callback resumes with matches the
        // type the caller awaits, and a mismatch only shows up where the result is used.
        @Suppress("UNCHECKED_CAST")
        return TORDERENDigitalKeyCallback(callerMethodName, this as Continuation<Any?>)
    }

    /**
     * 绑定 TORDEREN 数字钥匙服务
     *
     * @param context 应用上下文
     */
    internal suspend fun bindService(context: Context) {
        // The function returns only when TORDERENInitCallback resumes this continuation. The first
        // API call waits here until that happens.
        return suspendCancellableCoroutine { continuation: CancellableContinuation<Unit> ->
            val dispatcher = ActionDispatcher.Holder.INSTANCE
            val applicationContext = context.applicationContext
            // initCallback is the only holder of this continuation. Until it resumes it,
            // bindService and the API call that triggered binding stay suspended, and cancelling
            // that coroutine is the only other exit.
            val initCallback = TORDERENInitCallback(continuation)
            // The explicit package and class name aim the intent at one service component rather
            // than relying on the action alone.
            val intent = Intent("org.torderen.android.digitalkey.action.BIND_TORDEREN_SERVICE")
            intent.setClassName("com.oplus.cardigitalkey", "com.oplus.cardigitalkey.TorderenDigitalKeyService")
            val connection = DigitalKeyServiceClient(applicationContext.applicationContext, intent)
            // The new connection is stored on the shared dispatcher before connection.submit is called.
            // Every API method later reaches the service through ActionDispatcher.Holder.INSTANCE, so they all use this
            // connection.
            dispatcher.connection = connection
            // ConnectionForwarder wraps initCallback, so the connection's result must pass through
            // it for bindService to return.
            connection.submit(ConnectionForwarder(initCallback))
        }

    }

    /**
     * 显示用户协议页面
     *
     * @param activity 触发页面的 Activity
     * @param requestCode 请求码
     */
    fun showUserAgreement(activity: Activity, requestCode: Int) {
        val funcName = "showUserAgreement"

        // setPackage limits the action to the car digital key package.
        val intent = Intent("oplus.intent.action.CarDigitalKey.TORDEREN.USER_STATEMENT")
        intent.setPackage("com.oplus.cardigitalkey")
        try {
            // The result comes back to this activity under requestCode.
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            // Any failure, such as no matching activity, is logged under DKF.SDK and swallowed, so
            // the caller gets no sign that the page did not open. The message joins the name and
            // exception with no separator.
            Log.e("DKF.SDK", "$funcName$e")
        }
    }

    /**
     * 检查数字钥匙的访问权限
     *
     * @param keyData 数字钥匙数据
     *
     * @return 是否拥有权限
     */
    suspend fun checkPermission(keyData: ByteArray): Boolean {
        // compareAndSet makes the false-to-true flip atomic, so only one caller ever runs
        // bindService. Callers that lose the flip skip binding and dispatch at once, even while
        // the first bind is still suspended. The flag is never set back to false in this object,
        // so binding is attempted at most once per process, even if that first bind is cancelled.
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        // Suspends until the callback from createCallback resumes the continuation, and the
        // Boolean it carries becomes the return value.
        return suspendCancellableCoroutine { continuation ->
            ActionDispatcher.Holder.INSTANCE.checkPermission(keyData, continuation.createCallback())
        }
    }

    /**
     * 获取数字钥匙数据
     *
     * @param keyDataList 数字钥匙密钥数据
     */
    suspend fun getDigitalKeyInfo(keyDataList: ByteArray): List<DigitalKeyData>? {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        // The awaited type is a nullable list, so a null result passes straight through to the
        // caller.
        return suspendCancellableCoroutine { continuation ->
            ActionDispatcher.Holder.INSTANCE.getDigitalKeyInfo(keyDataList, continuation.createCallback())
        }
    }

    /**
     * 获取数字钥匙的蓝牙认证状态
     *
     * @param keyData 数字钥匙密钥数据
     *
     */
    suspend fun getKeyBleAuthStatus(keyData: ByteArray) : Int {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        return suspendCancellableCoroutine { continuation ->
            ActionDispatcher.Holder.INSTANCE.getKeyBleAuthStatus(keyData, continuation.createCallback())
        }
    }

    /**
     * 查询数字钥匙是否禁止蓝牙使用
     *
     * @param keyData 数字钥匙密钥数据
     *
     */
    suspend fun getKeyBleDisabled(keyData: ByteArray) : Boolean {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        return suspendCancellableCoroutine { continuation ->
            ActionDispatcher.Holder.INSTANCE.getKeyBleDisabled(keyData, continuation.createCallback())
        }
    }

    /**
     * 查询数字钥匙的 UA 启用状态
     *
     * @param keyData 数字钥匙密钥数据
     *
     */
    suspend fun getKeyUAEnabled(keyData: ByteArray) : UaData? {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        // UaData is nullable here, so callers must handle a null result.
        return suspendCancellableCoroutine { continuation ->
            ActionDispatcher.Holder.INSTANCE.getKeyUAEnabled(keyData, continuation.createCallback())
        }
    }

    /**
     * 获取服务状态
     */
    suspend fun getServiceStatus() {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        // Only completion matters: whatever the callback resumes with is discarded, and this
        // returns Unit once the continuation is resumed.
        suspendCancellableCoroutine<Unit> { continuation ->
            ActionDispatcher.Holder.INSTANCE.getServiceStatus(continuation.createCallback())
        }
    }

    /**
     * 根据数字钥匙密钥数据，获取车辆 Profile 信息
     *
     * @param keyData 数字钥匙密钥数据
     *
     * @return 返回车辆 Profile 信息
     */
    suspend fun getVehicleProfile(keyData: ByteArray): VehicleProfileData? {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        // A null VehicleProfileData from the callback is returned to the caller as is.
        return suspendCancellableCoroutine { continuation ->
            ActionDispatcher.Holder.INSTANCE.getVehicleProfile(keyData, continuation.createCallback())
        }
    }

    /**
     * 授权访问数字钥匙服务
     *
     * @param keyDataList 数字钥匙密钥数据
     */
    suspend fun grantPermission(keyDataList: ByteArray) {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        // There is no result, so the function returns as soon as the continuation is resumed.
        suspendCancellableCoroutine<Unit> { continuation ->
            ActionDispatcher.Holder.INSTANCE.grantPermission(keyDataList, continuation.createCallback())
        }
    }

    /**
     * 查询数字钥匙是否需要蓝牙配对
     *
     * @param keyData 数字钥匙密钥数据
     *
     */
    suspend fun needBluetoothPair(keyData: ByteArray) : Boolean {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        return suspendCancellableCoroutine { continuation ->
            ActionDispatcher.Holder.INSTANCE.needBluetoothPair(keyData, continuation.createCallback())
        }
    }

    /**
     * 查询车辆远控状态
     *
     * @param keyData 数字钥匙密钥数据
     *
     */
    suspend fun queryRemoteVehicleStatus(keyData: ByteArray) : List<RemoteControlFunction>? {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        // The returned list of RemoteControlFunction may be null.
        return suspendCancellableCoroutine { continuation ->
            ActionDispatcher.Holder.INSTANCE.queryRemoteVehicleStatus(keyData, continuation.createCallback())
        }
    }

    /**
     * 注册车辆状态信息监听
     *
     * @param keyData 数字钥匙密钥数据
     * @param listen 是否开启监听
     *
     */
    suspend fun registerVehicleStatus(keyData: ByteArray, listen: Boolean) {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        // listen is forwarded unchanged, and the call returns when the one-shot callback resumes
        // the continuation.
        suspendCancellableCoroutine<Unit> { continuation ->
            ActionDispatcher.Holder.INSTANCE.registerVehicleStatus(keyData, listen, continuation.createCallback())
        }
    }

    /**
     * 注册车辆状态监听的业务对象
     *
     * @param keyData 数字钥匙密钥数据
     * @param sessionCallback 车辆状态监听回调
     */
    suspend fun registerVehicleStatusListener(
        keyData: ByteArray,
        sessionCallback: VehicleStatusCallback
    ) {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        // A continuation can be resumed only once, so the callback from createCallback ends this
        // call. sessionCallback is a separate object handed to the dispatcher alongside it.
        suspendCancellableCoroutine<Unit> { continuation ->
            ActionDispatcher.Holder.INSTANCE.registerVehicleStatusListener(
                keyData,
                sessionCallback,
                continuation.createCallback()
            )
        }
    }

    /**
     * 车辆远程控制
     *
     * @param keyData 数字钥匙密钥数据
     * @param vSn 车辆序列号
     * @param action 控制动作
     * @param serialNumber 序列号
     * @param params 参数列表
     *
     * @return 返回远程控制的功能列表
     */
    suspend fun remoteVehicleControl(
        keyData: ByteArray,
        vSn: String,
        action: Int,
        serialNumber: String,
        params: Array<String?>?,
    ) : List<RemoteControlFunction>? {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        // serialNumber is passed before action here, the reverse of this function's parameter
        // order, so keep the mapping in step when either signature changes.
        return suspendCancellableCoroutine { continuation ->
            ActionDispatcher.Holder.INSTANCE.remoteVehicleControl(
                keyData,
                vSn,
                serialNumber,
                action,
                params,
                continuation.createCallback()
            )
        }
    }

    /**
     * 执行数字钥匙动作
     *
     * @param keyData 数字钥匙密钥数据
     * @param requestType 请求类型
     * @param requestCode 请求码
     */
    suspend fun requestRkeAction(
        keyData: ByteArray,
        requestType: Int,
        requestCode: Int,
    ) {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        suspendCancellableCoroutine<Unit> { continuation ->
            ActionDispatcher.Holder.INSTANCE.requestRkeAction(
                keyData,
                requestType,
                requestCode,
                continuation.createCallback()
            )
        }
    }

    /**
     * 车辆状态查询
     *
     * @param keyData 数字钥匙密钥数据
     * @param signalIds 车辆状态的信号 ID 数组
     */
    suspend fun requestVehicleStatus(keyData: ByteArray, signalIds: IntArray, flag: Boolean) {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        // signalIds and flag go to the dispatcher unchanged, and the call waits only for
        // completion.
        suspendCancellableCoroutine<Unit> { continuation ->
            ActionDispatcher.Holder.INSTANCE.requestVehicleStatus(
                keyData,
                signalIds,
                flag,
                continuation.createCallback()
            )
        }
    }

    /**
     * 设置数字钥匙是否禁止蓝牙使用
     *
     * @param keyData 数字钥匙密钥数据
     * @param disabled 是否禁止
     *
     */
    suspend fun setKeyBleDisabled(keyData: ByteArray, disabled: Boolean) {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        suspendCancellableCoroutine<Unit> { continuation ->
            ActionDispatcher.Holder.INSTANCE.setKeyBleDisabled(keyData, disabled, continuation.createCallback())
        }
    }

    /**
     * 设置数字钥匙的 UA 启用状态
     *
     * @param keyData 数字钥匙密钥数据
     * @param uaData UA 数据
     *
     */
    suspend fun setKeyUAEnabled(keyData: ByteArray, uaData: UaData) {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        // uaData is forwarded as given, and the call returns when the continuation is resumed.
        suspendCancellableCoroutine<Unit> { continuation ->
            ActionDispatcher.Holder.INSTANCE.setKeyUAEnabled(keyData, uaData, continuation.createCallback())
        }
    }

    /**
     * 开始数字钥匙的蓝牙配对
     *
     * @param keyData 数字钥匙密钥数据
     *
     */
    suspend fun startBluetoothPair(keyData: ByteArray) {
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }
        suspendCancellableCoroutine<Unit> { continuation ->
            ActionDispatcher.Holder.INSTANCE.startBluetoothPair(keyData, continuation.createCallback())
        }
    }


    /**
     * Unlike the methods above, this builds its request directly rather than through a named
     * ActionDispatcher method. ConsecutiveRkeActionRequest gets null, 0, 0 and null around the
     * callback, and no key data is taken.
     */
    suspend fun consecutiveRkeAction() {
        // The block is only defined here. It runs inside suspendCancellableCoroutine after the
        // bind check, so the request is dispatched after binding has at least been started.
        val block = { callback: ResultCallback<Void?> ->
            ActionDispatcher.Holder.INSTANCE.dispatch(
                callback,
                ConsecutiveRkeActionRequest(null, 0, 0, null, callback)
            )
        }

        // Bind the service only on the first request.
        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }

        // Because generics are erased, this cast checks only the raw ResultCallback interface at
        // run time, and the Void? type argument is not verified.
        suspendCancellableCoroutine<Void?> { cont ->
            @Suppress("UNCHECKED_CAST")
            block(cont.createCallback() as ResultCallback<Void?>)
        }
    }

    /**
     * Sends PassiveEntryStatusRequest with leading argument 0 and no key data.
     * queryVehicleConnectionStatus sends the same class with 1, so that argument alone separates
     * the two queries.
     */
    suspend fun getKeyPassiveEntryStatus(): Int {
        val block = { callback: ResultCallback<Int?> ->
            ActionDispatcher.Holder.INSTANCE.dispatch(
                callback,
                PassiveEntryStatusRequest(0, callback, null)
            )
        }

        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }

        return suspendCancellableCoroutine { cont ->
            @Suppress("UNCHECKED_CAST")
            block(cont.createCallback() as ResultCallback<Int?>)
        }
    }

    /**
     * Uses the same request class as getKeyPassiveEntryStatus with leading argument 1, and the
     * Boolean the callback delivers becomes the return value.
     */
    suspend fun queryVehicleConnectionStatus(): Boolean {
        val block = { callback: ResultCallback<Boolean?> ->
            ActionDispatcher.Holder.INSTANCE.dispatch(
                callback,
                PassiveEntryStatusRequest(1, callback, null)
            )
        }

        if (serviceBoundFlow.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }

        return suspendCancellableCoroutine { cont ->
            @Suppress("UNCHECKED_CAST")
            block(cont.createCallback() as ResultCallback<Boolean?>)
        }
    }
}
