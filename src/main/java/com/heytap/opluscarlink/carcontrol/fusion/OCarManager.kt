/*
 * Talks to a separate car-link app through its content provider, binds to its ability service
 * while a car is connected, and clears that app's data on upgrades or before the statement is
 * accepted. Each suspend function wraps synchronous provider work in suspendCancellableCoroutine
 * and resumes exactly once, with a fallback value when anything throws. Every provider request
 * goes through callProvider, with arguments built by pairsToBundle and results read with defaults.
 * getConnectionState checks that casting is running, asks for the car's state and passes it to
 * bindOCarService. isBinding and the connection's binder pair binds with unbinds, and the death
 * recipient resets them.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.provider.Settings
import app.CarStatusUtils
import com.heytap.opluscarlink.commonlayer.port.fusion.AbilityJsonParser
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.domain.utils.AppUpgradeUtil
import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.exception.OCarException
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.carlink.domain.utils.logDebugLong
import com.oplus.carlink.domain.utils.logErrorWithTag
import com.oplus.carlink.domain.utils.logErrorWithThrowable
import com.oplus.carlink.domain.utils.logInfo
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * OCar 车联管理器
 */
object OCarManager {
    private const val TAG = "OCarManager"
    /**
     * Preferences file used by initDataClear for its one-time "notifyDataClear" flag.
     */
    private const val SP_OCarManager = "OCarManager.sp"

    private val stateFlow = MutableStateFlow<Any?>(null)
    /**
     * Filled from CarStatusUtils on the first getAppContext call if still null, then reused.
     */
    internal var appContext: Context? = null
    /**
     * True from a bind request until disconnect, binder death or an unbind request; compareAndSet
     * lets only one of several concurrent connected calls issue bindService.
     */
    private val isBinding: AtomicBoolean = AtomicBoolean(false)
    /**
     * -1 means unknown. getFeatureVersion returns a cached value when it is not -1 but never
     * writes it, so only checkOCarVersionUpgrade stores a fetched version here.
     */
    var featureVersion = -1

    /**
     * Receives action strings and re-reads the feature version on an IO coroutine only for
     * ACTION_PACKAGE_REPLACED.
     */
    class PackageReplacedListener(
        private val context: Context
    ) : (String) -> Unit {

        override fun invoke(action: String) {
            if (action == Intent.ACTION_PACKAGE_REPLACED) {
                CoroutineScope(Dispatchers.IO).launch {
                    checkOCarVersionUpgrade()
                }
            }
        }
    }

    /**
     * Keeps the connected binder so disconnect can unlink the death recipient and bindOCarService
     * can tell that a connection exists.
     */
    private val serviceConnection = object : ServiceConnection {
        val deathRecipient: OCarDeathRecipient = OCarDeathRecipient()
        var binder: IBinder? = null
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                logDebugLong(tag = TAG, msg = "onServiceConnected is connected:$name")
                binder = service
                // linkToDeath throws if the remote process has already died; that case is only
                // logged and the binder stays stored.
                service.linkToDeath(deathRecipient, 0)
            } catch (t: Throwable) {
                logErrorWithThrowable(TAG, "onServiceConnected error.", t)
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            try {
                logDebugLong(tag = TAG, msg = "onServiceDisconnected:$name")
                // Resetting the flag lets the next connected status issue a fresh bindService.
                isBinding.set(false)
                binder?.unlinkToDeath(deathRecipient, 0)
                binder = null
            } catch (e: Throwable) {
                logErrorWithThrowable(TAG, "onServiceDisconnected error.", e)
            }
        }
    }


    class OCarDeathRecipient : IBinder.DeathRecipient {
        override fun binderDied() {
            // binderDied arrives on a binder thread; the work moves to a Main coroutine because
            // notifyDataClear suspends.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    isBinding.set(false)
                    logDebugLong(tag = TAG, msg = "OCarDeathRecipient:OCar Service has died")
                    // After the remote service dies, the provider is asked to clear its data.
                    notifyDataClear()
                } catch (t: Throwable) {
                    logErrorWithThrowable(TAG, "binderDied error.", t)
                }
            }
        }
    }

    /**
     * The cached version is cleared first, so getFeatureVersion queries the provider again.
     */
    suspend fun checkOCarVersionUpgrade() {
        // Resetting to -1 first makes getFeatureVersion skip its cached branch and call the
        // provider.
        featureVersion = -1
        featureVersion = getFeatureVersion()
    }

    fun bindOCarService(connectionStatus: ConnectionStatus) {
        // Runs on Main, so bind and unbind calls are serialized there, and any exception is logged
        // by onFailure.
        CoroutineScope(Dispatchers.Main).launch {
            kotlin.runCatching {
                val context = getAppContext() ?: return@launch
                // Example: a status with connected true binds once while isBinding is false; a
                // repeat call finds isBinding true and does nothing.
                if (connectionStatus.connected) {
                    if (isBinding.compareAndSet(false, true)) {
                        val packageName = "com.oplus.ocar"
                        val action = "com.oplus.ocar.ability.service.startservice"
                        val intent = Intent(action)
                        intent.`package` = packageName
                        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
                        logDebugLong(tag = TAG, msg = "bindService")
                    }
                } else {
                    // getAndSet clears the flag and reports whether a bind was outstanding, so the
                    // next connected status can bind again.
                    val wasBinding = isBinding.getAndSet(false)
                    // unbindService runs after a bind request or once onServiceConnected has stored a binder.
                    if (wasBinding || serviceConnection.binder != null) {
                        context.unbindService(serviceConnection)
                    }
                }
            }.onFailure {
                logErrorWithThrowable(TAG, "bindService error.", it)
            }
        }
    }


    @Throws(OCarException::class)
    fun pairsToBundle(vararg pairs: Pair<String, Any>): Bundle {
        val bundle = Bundle()
        pairs.forEach {
            val name = it.first
            val value = it.second
            when (value) {
                is Short -> {
                    bundle.putShort(name, value)
                }
                is Int -> {
                    bundle.putInt(name, value)
                }
                is Long -> {
                    bundle.putLong(name, value)
                }
                is Byte -> {
                    bundle.putByte(name, value)
                }
                is Boolean -> {
                    bundle.putBoolean(name, value)
                }
                is Float -> {
                    bundle.putFloat(name, value)
                }
                is Double -> {
                    bundle.putDouble(name, value)
                }
                is String -> {
                    bundle.putString(name, value)
                }
                is Serializable -> {
                    bundle.putSerializable(name, value)
                }
                is Parcelable -> {
                    bundle.putParcelable(name, value)
                }
                else -> {
                    // Other types abort the whole bundle with code -1; every caller here runs
                    // inside runCatching, so this becomes the caller's fallback result.
                    throw OCarException(-1, "value type not support ${value.javaClass.simpleName}")
                }
            }
        }
        return bundle
    }

    @Suppress("TooGenericExceptionCaught")
    internal fun callProvider(bundle: Bundle, method: String): Bundle {
        val context = getAppContext() ?: return Bundle()
        if (!AppUtils.isOCarInstalled(context) && AppUtils.isOsVersionSupported()) {
            logErrorWithTag(TAG, "$method isOCarFusionFeatureSupported false")
            return Bundle()
        }
        // Logs every argument as "key = value" before the call.
        val content = buildString {
            bundle.keySet().forEach { append("$it = ${bundle[it]} ") }
        }
        logDebugLong(TAG, "call method: $method, $content")
        val uri = Uri.parse("content://com.oplus.ocar.settings.carlink.CarLinkProvider")
        // Provider exceptions are logged and not rethrown, so callers always get a non-null Bundle
        // and must read values with defaults.
        val result = try {
            context.contentResolver.call(uri, method, null, bundle)
        } catch (e: Exception) {
            logErrorWithThrowable(TAG, "call method $method error", e)
            null
        }
        // The code is only logged here; it is -1 when the result or its "code" key is missing.
        val resultCode = result?.getInt("code", -1)
        result?.keySet()?.forEach {
            logDebugLong(TAG, "call method resultCode key=$it,value=${result[it]}")
        }
        logDebugLong(TAG, "call method resultCode $resultCode")
        return result ?: Bundle()
    }

    /**
     * 从返回的bundle解析出设备的能力列表
     */
    @Suppress("NestedBlockDepth")
    fun parseAbilityDatas(result: Bundle?): List<AbilityData>? {
        val abilitiesString = result?.getString("abilityDatas")
        val abilityList = abilitiesString?.let { AbilityJsonParser.parseAbilities(it) }
        abilityList?.forEach { ability ->
            ability.isOnline = ability.abilityType == 0
            if (ability.id.isNullOrEmpty()) {
                ability.id = ability.action
            }
        }
        return abilityList
    }

    /**
     * 从返回的bundle解析出设备的能力列表
     */
    @Suppress("NestedBlockDepth")
    fun parseAbilityDatasOnline(result: Bundle?, online: Boolean): List<AbilityData>? {
        val abilitiesString = result?.getString("abilityDatas")
        val abilityList = abilitiesString?.let { AbilityJsonParser.parseAbilities(it) }
        abilityList?.forEach { ability ->
            ability.isOnline = online
            if (ability.id.isNullOrEmpty()) {
                ability.id = ability.action
            }
        }
        return abilityList
    }

    private fun getAppContext(): Context? {
        if (appContext == null) {
            appContext = CarStatusUtils.applicationContext
        }
        return appContext
    }

    /**
     * The block runs synchronously on the caller's thread, so the provider call blocks it. A
     * missing "version" key yields 0 and an exception yields -1.
     */
    suspend fun getFeatureVersion(): Int = suspendCancellableCoroutine { continuation ->
        if (featureVersion == -1) {
            val version = kotlin.runCatching {
                val result = callProvider(pairsToBundle(), "getFeatureVersion")
                logDebugLong(TAG, "getFeatureVersion $result")
                result.getInt("version", 0)
            }.onFailure {
                logErrorWithThrowable(TAG, "getFeatureVersion error", it)
            }.getOrDefault(-1)
            continuation.resume(version)
        } else {
            continuation.resume(featureVersion)
        }
    }

    /**
     * Returns NOT_CONNECTED without asking the provider when there is no context or casting is not
     * running. Otherwise it queries the car's state and hands the result to bindOCarService before
     * resuming.
     */
    suspend fun getConnectionState(data: CarFusionData): ConnectionStatus = suspendCancellableCoroutine { continuation ->
        val context = getAppContext()
        if (context == null) {
            continuation.resume(ConnectionStatus.NOT_CONNECTED)
            return@suspendCancellableCoroutine
        }
        // 判断投屏进程是否在运行
        val contentResolver = context.contentResolver
        val isProcessRunning = kotlin.runCatching {
            // Example: a flag of 0 or a read failure gives false at once; a flag of 1 with a mode
            // of 2 gives true, while a missing mode reads -1 and gives false.
            val castingState = Settings.Global.getInt(contentResolver, "ucar_casting_state", 0)
            logDebugLong(tag = "AppUtils", msg = "isProcessRunning $castingState")
            if (castingState == 1) {
                val modeResult = contentResolver.call(AppUtils.runningModeUri, "getRunningMode", null, null)
                val modeContent = modeResult?.keySet()?.map { "$it = ${modeResult[it]}" }
                logDebugLong(tag = "AppUtils", msg = "result $modeContent")
                modeResult?.getInt("mode", -1) != -1
            } else {
                false
            }
        }.onFailure {
            logErrorWithThrowable("AppUtils", "isProcessRunning error", it)
        }.getOrDefault(false)
        if (!isProcessRunning) {
            continuation.resume(ConnectionStatus.NOT_CONNECTED)
            return@suspendCancellableCoroutine
        }
        val state = kotlin.runCatching {
            // Without aggregation data there is no carId to send, so the state is UNKNOWN.
            val aggregationData = data.carConnectData?.aggregationData
                ?: return@runCatching ConnectionStatus.UNKNOWN
            val result = callProvider(
                pairsToBundle(
                    "carId" to aggregationData.carId
                ), "getConnectionState"
            )
            // A missing "connectionState" key reads 0 and maps to NOT_CONNECTED; a value of 5 maps
            // to UNKNOWN.
            when (result.getInt("connectionState", 0)) {
                0 -> ConnectionStatus.NOT_CONNECTED
                1 -> ConnectionStatus.CONNECTED
                2 -> ConnectionStatus.CASTING_SCREEN
                else -> ConnectionStatus.UNKNOWN
            }
        }.onFailure {
            logErrorWithThrowable(TAG, "getOCarConnectState error", it)
        }.getOrDefault(ConnectionStatus.NOT_CONNECTED)
        // Reached only when casting is running; the early NOT_CONNECTED returns above never bind
        // or unbind.
        bindOCarService(state)
        continuation.resume(state)
    }

    /**
     * Sends deviceId always and carId only when non-empty. Returns true only for result code 0; a
     * missing code, an empty result or an exception gives false.
     */
    suspend fun gotoParkingAssist(deviceId: String, carId: String?): Boolean = suspendCancellableCoroutine { continuation ->
        val success = kotlin.runCatching {
            val pairs = pairsToBundle().apply {
                putString("deviceId", deviceId)
                if (!carId.isNullOrEmpty()) {
                    putString("carId", carId)
                }
            }
            val result = callProvider(pairs, "gotoParkingAssist")
            val code = result.getInt("code", -1)
            code == 0
        }.onFailure {
            logErrorWithThrowable(TAG, "gotoParkingAssist error", it)
        }.getOrDefault(false)
        continuation.resume(success)
    }

    /**
     * The provider result is ignored and the coroutine always resumes with Unit; callProvider
     * already logs provider failures.
     */
    internal suspend fun notifyDataClear() {
        suspendCancellableCoroutine<Unit> { continuation ->
            kotlin.runCatching {
                callProvider(pairsToBundle(), "notifyDataClear")
            }.onFailure {
                logErrorWithThrowable(TAG, "notifyDataClear error", it)
            }
            continuation.resume(Unit)
        }
    }

    suspend fun removeDevice(data: CarFusionData): Boolean = suspendCancellableCoroutine { continuation ->
        val removed = kotlin.runCatching {
            val aggregationData = data.carConnectData?.aggregationData ?: return@runCatching false
            val result = callProvider(
                pairsToBundle(
                    "carId" to aggregationData.carId
                ),
                "removeDevice"
            )
            // Only code 0 counts as success, and a missing code reads as -1.
            // It is also false without aggregation data or on an exception.
            result.getInt("code", -1) == 0
        }.onFailure {
            logErrorWithThrowable(TAG, "removeDevice error", it)
        }.getOrDefault(false)
        continuation.resume(removed)
    }

    /**
     * Runs two independent clears. The first is a version check stored in "app_version_upgrade".
     * The second is a one-time clear while the statement is not accepted by default.
     */
    suspend fun initDataClear(context: Context) {
        // Always returns true, so the new version code is stored on every detected upgrade. The
        // clear is launched only when crossing from below 2. Example: last -1 and current 5 launch
        // a clear and store 5; last 3 and current 5 only store 5.
        val onVersionUpgrade: (Long, Long) -> Boolean = { _oldVersionCode: Long, newVersionCode: Long ->
            //从低于2的版本升级时清理数据
            if (_oldVersionCode < 2 && newVersionCode >= 2) {
                CoroutineScope(Dispatchers.IO).launch {
                    notifyDataClear()
                }
            }
            true //返回处理结果
        }
        val upgradeTag = "checkVersionUpgradePortal"
        // Locks on the AppUpgradeUtil class object so concurrent callers cannot both see the same
        // old version and both handle the upgrade.
        synchronized(AppUpgradeUtil::class.java) {
            val currentVersionCode = AppUtils.getVersionCode(context, context.packageName)
            if (currentVersionCode == -1L) {
                logErrorWithTag("AppVersionUpgradeManager", "Failed to get current version code")
            }
            val lastVersionCode = SpUtils.getLong(
                context,
                "app_version_upgrade",
                "last_version_code_$upgradeTag",
                -1L
            )
            logInfo(
                "AppVersionUpgradeManager",
                "Current version: $currentVersionCode, Last version: $lastVersionCode, Tag: $upgradeTag"
            )
            // If the current code cannot be read it is -1, which is never greater than a stored
            // value or the -1 default, so nothing is handled or stored.
            if (currentVersionCode > lastVersionCode) {
                logInfo(
                    "AppVersionUpgradeManager",
                    "App version upgraded from $lastVersionCode to $currentVersionCode (tag: $upgradeTag)"
                )
                if (onVersionUpgrade(lastVersionCode, currentVersionCode)) {
                    SpUtils.putLong(
                        context,
                        "app_version_upgrade",
                        "last_version_code_$upgradeTag",
                        currentVersionCode
                    )
                }
            } else {
                logDebugLong("AppVersionUpgradeManager", "No version upgrade detected (tag: $upgradeTag)")
            }
        }
        // The flag is written only after notifyDataClear returns. Because notifyDataClear logs
        // provider errors instead of throwing, a failed provider call still marks the clear as
        // done.
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
            val spb = SpUtils.getBoolean(context, SP_OCarManager, "notifyDataClear")
            if (!spb) {
                try {
                    notifyDataClear()
                    SpUtils.putBoolean(context, true, SP_OCarManager, "notifyDataClear")
                } catch (e: Throwable) {
                    logErrorWithThrowable(TAG, "notifyDataClear error", e)
                }
            }
        }
    }
}
