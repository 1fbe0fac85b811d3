/*
 * Runs the app's one-time startup wiring. init2 sets up the shared contexts, the account SDK,
 * statistics, the config-update receiver, channels and config data. initControl calls init2 first
 * and then binds and connects car control, also once. Both paths share initLock but keep separate
 * AtomicBoolean flags, so repeated or concurrent calls return early without redoing work.
 * initChannel registers the device center manager with the device holder and with car state
 * observers. It then launches a background car-info sync on AppCoroutineScope, which is skipped
 * when the last successful sync was less than a day ago.
 */
package com.heytap.opluscarlink

import android.content.Context
import android.content.IntentFilter
import androidx.core.util.CommonUtils
import app.CarStatusUtils
import channels.ChannelTargets
import channels.DefaultChannels
import app.clientid.ClientIdHelper
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexManager
import com.heytap.opluscarlink.carcontrol.channel.ChannelEventListener
import com.heytap.opluscarlink.carcontrol.devicecenter.DeviceCenterManager
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.utils.CardRequestUtils
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.rus.RusBroadcastReceiver
import com.heytap.opluscarlink.commonlayer.statement.StatementManager
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.control.ControlServiceManager
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.utils.getSetting
import com.oplus.carlink.domain.utils.logDebugLong
import com.oplus.carlink.domain.utils.logErrorWithThrowable
import com.oplus.carlink.domain.utils.logInfo
import com.oplus.carlink.domain.utils.setSetting
import com.oplus.mydevices.sdk.MyDevicesServiceHolder
import com.oplus.mydevices.sdk.utils.logDebug
import com.oplus.mydevices.sdk.utils.logSdkError
import com.oplus.mydevices.sdk.utils.logSdkInfo
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.brivirel.features.channel.ChannelRegistry
import h7.RusUtils

object AppInitializer {
    /**
     * Set by the first init2 call inside initLock, so a second caller cannot register another
     * receiver or initialise the SDKs again.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Kept apart from initialized so control can start after init2 has already run, but still only
     * once.
     */
    private val controlStarted = AtomicBoolean(false)
    private val initLock = Any()

    fun init2(context: Context) {
        synchronized(initLock) {
            if (!initialized.compareAndSet(false, true)) {
                return
            }
            // Only the application context is stored, so these long-lived singletons never hold on
            // to an Activity or Service context.
            CarStatusUtils.applicationContext = context.applicationContext
            AccountManager.instance.initSdk(context)
            StatisticsUtils.init(context)
            registerRusBroadcastReceiver(context)
            initChannel(context)
            RusUtils.loadRusData(context)
            //沉浸式
            ClientIdHelper.initialized = context.resources.getBoolean(R.bool.is_immersive_theme)
            context.resources.getBoolean(R.bool.is_status_white)
            // Launch reports are enabled first, so a background-launch report left pending before
            // this point can be sent here.
            CommonUtils.launchReportsEnabledVar = true
            if (CommonUtils.pendingBackgroundReport) {
                CommonUtils.reportBackgroundLaunch()
            }

            //初始化
            CardRequestUtils.init(context)
            StatementManager.context = context.applicationContext
            ErrorCodeManager.getInstance().forceUpdateErrorCode()
        }
    }

    /**
     * Returns true only for the one call that binds the control service; later or concurrent calls
     * get false. init2 is called first, so base setup finishes before control setup begins. Both
     * take initLock, and because Kotlin's synchronized is reentrant, nesting them would not block.
     */
    fun initControl(context: Context): Boolean {
        init2(context.applicationContext)
        synchronized(initLock) {
            if (!controlStarted.compareAndSet(false, true)) {
                return false
            }
            // The steps run in this order inside the lock: bind the control service, initialise
            // the control manager, then connect it.
            ControlServiceManager.instance.bindService(context.applicationContext)
            CarControlManager.getInstance().init(context.applicationContext)
            CarControlManager.getInstance().connectRemote()
            StatementManager.context = context.applicationContext.applicationContext
        }
        return true
    }

    /**
     * Each call registers a new receiver for the two config-update actions as exported, so
     * broadcasts from other apps are delivered. The receiver object isn't kept, so this object
     * cannot unregister it later.
     */
    private fun registerRusBroadcastReceiver(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction("oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
        intentFilter.addAction("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
        context.registerReceiver(
            RusBroadcastReceiver(),
            IntentFilter(intentFilter),
            Context.RECEIVER_EXPORTED
        )
    }

    fun initChannel(context: Context) {
        logDebugLong("ChannelApplication", "init channel application")
        val channelRegistry = ChannelRegistry.InstanceHolder.INSTANCE
        // The defaults are copied into ChannelTargets only while the registry's ready flag is
        // false, checked and set under the registry's own monitor, so concurrent callers copy them
        // once.
        synchronized(channelRegistry) {
            if (!channelRegistry.ready) {
                ChannelTargets.targets.putAll(DefaultChannels.defaults)
                channelRegistry.ready = true
            }
        }
        // Unlike the defaults above, the listener is stored again on every call.
        channelRegistry.listeners.put("default", ChannelEventListener())
        // 车联设备中心
        val deviceCenterManager = DeviceCenterManager.instance
        logInfo("DeviceCenterManager", "init()")
        MyDevicesServiceHolder.appContext = context.applicationContext
        try {
            logSdkInfo("DeviceSdk", "init device sdk, version: 14.0.0-beta9f39ddc")
        } catch (e: Throwable) {
            logSdkError("DeviceSdk", "initial error!")
        }
        // 设备中心管理器
        val managers = MyDevicesServiceHolder._managers
        // The manager is added while holding the list's own monitor, and notifyAll wakes any
        // thread waiting on that list so it sees the new entry.
        synchronized(managers) {
            managers.add(deviceCenterManager)
            (managers as java.lang.Object).notifyAll()
        }
        logDebug("DeviceSdk", "register callback")
        // The same manager also observes car state changes.
        CarStateManager.instance.addObserver(deviceCenterManager)
        //初始化车辆告警组件
        CalnoMexManager.init(context)
        CarFusionDataManager.init(context)
        AppCoroutineScope.scope.launch {
            val packageName = "key_sync_name"
            val lastTimeVal = "key_last_time"
            // lastTime defaults to 0, so the first run always syncs. For example, with lastTime
            // 1,000,000 ms, a sync happens only once the current time exceeds 87,400,000 ms
            // (1,000,000 + 86,400,000).
            val lastTime = getSetting(context, packageName, lastTimeVal, 0L)
            if (lastTime + TimeUnit.DAYS.toMillis(1) < System.currentTimeMillis()) {
                logDebugLong("KeySyncManager", "syncAllCarInfo start")
                CarStateManager.instance.initManager()
                delay(100L)
                // runCatching covers only the list read and the sync. The timestamp is saved only
                // on success, and an empty list counts as success. A failure leaves lastTime
                // unchanged, so the next initChannel tries again.
                runCatching {
                    val carInfoList = CarStateManager.instance.getCarInfoList()
                    logDebugLong("KeySyncManager", "carInfoList: $carInfoList")
                    if (carInfoList.isNotEmpty()) {
                        CarStateManager.instance.syncAllCarInfo(carInfoList)
                    }
                }.onSuccess {
                    logDebugLong("KeySyncManager", "syncAllCarInfo success")
                    setSetting(context, packageName, lastTimeVal, System.currentTimeMillis())
                }.onFailure {
                    logErrorWithThrowable("KeySyncManager", "syncAllCarInfo error", it)
                }
            } else logDebugLong("KeySyncManager", "syncAllCarInfo skip")
        }
    }
}
