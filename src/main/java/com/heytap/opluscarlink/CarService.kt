/*
 * Runs car-key work for bound clients on one background message thread: every request arrives as a
 * Message, and MessageCallback sends it to a bind, unbind, state-change, scan or package handler.
 * The handlers keep WelvoFenStore's database and in-memory key map in step, send broadcasts
 * through BroadcastSender guarded by a permission, start or stop BLE discovery through
 * DiscoverManager, pass keys and scan results to processors from CarProcessorManager, and upload
 * statistics. Each message handled also restarts an idle timer, so the remote SDK binding is
 * dropped once no processor exists and the queue has been quiet for IDLE_CHECK_INTERVAL. The
 * lateinit fields are only set in onCreate, so no message or public method may run before it.
 */
package com.heytap.opluscarlink

import android.app.Service
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import app.CarStatusUtils
import com.heytap.opluscarlink.car.CarProcessorManager
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.domain.utils.Masker
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.WeakHandler
import com.oplus.carlink.data.notice.CarLinkProcessManager
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import l6.WelvoFenInfo
import t6.DiscoverManager
import v1.BroadcastSender
import com.heytap.opluscarlink.carkey.CarKeySupportChecker

class CarService : Service() {
    lateinit var welvoFenStore: WelvoFenStore
    lateinit var broadcastSender: BroadcastSender
    lateinit var discoverManager: DiscoverManager
    /**
     * Bound to the worker looper made in onCreate; all message handling runs in order on that one
     * thread, so the handlers below never run at the same time as each other.
     */
    lateinit var messageHandler: WeakHandler
    lateinit var processorManager: CarProcessorManager

    companion object {
        private const val TAG = "CarKey.CarService"
        private const val MSG_INSTANCE_SDK_MANAGER = 1
        private const val MSG_ON_BLUETOOTH_KEY_BIND_FINISH = 3
        private const val MSG_ON_BLUETOOTH_KEY_UNBIND_FINISH = 4
        private const val MSG_ON_BLUETOOTH_SCAN_CAR = 5
        private const val MSG_ON_BLUETOOTH_KEY_STATE_CHANGED = 6
        private const val MSG_ON_BLUETOOTH_CARD_OPEN_SWITCH_CHANGED = 12
        private const val MSG_ON_BLUETOOTH_KEY_REMOVED = 14
        private const val MSG_DISCONNECT_REMOTE_SDK = 100
        /**
         * Idle delay in milliseconds before the SDK disconnect fires: 300000 ms is 5 minutes.
         */
        private const val IDLE_CHECK_INTERVAL = 300000L

        /**
         * Shared by the whole process and exposed to Java as a static field. It is set true after
         * a successful bind and after the first permission prompt. Nothing in this class sets it
         * back to false, so the prompt in handleScanCarEvent goes out at most once while the flag
         * stays true.
         */
        @JvmField
        var isPermissionNotified: Boolean = false
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils2.info(TAG, "onCreate.")
        processorManager = CarProcessorManager.getInstance(CarStatusUtils.applicationContext)
        discoverManager = DiscoverManager.getInstance(CarStatusUtils.applicationContext)
        welvoFenStore = WelvoFenStore.getInstance(CarStatusUtils.applicationContext)
        broadcastSender = BroadcastSender(CarStatusUtils.applicationContext)
        // The thread is started before its looper is read. HandlerThread.getLooper returns null
        // when the thread is not alive, which is why the main looper is the fallback.
        val handlerThread = HandlerThread("CarService")
        handlerThread.start()
        var looper = handlerThread.looper
        if (looper == null) {
            LogUtils2.error(TAG, "WorkThread looper is null, use main looper instead.")
            looper = Looper.getMainLooper()
        }
        messageHandler = WeakHandler(looper, MessageCallback())
        // No branch handles what = 0, but handleMessage still calls refreshRemoteSdkIdleCheck for
        // it. So this first message arms the idle disconnect timer even when no client ever sends
        // anything.
        val message = Message.obtain()
        message.what = 0
        messageHandler.sendMessage(message)
        // Paired with unregister(16) in onDestroy, so both calls must keep using the same
        // argument.
        CarLinkProcessManager.getInstance().register(16)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.info(TAG, "onDestroy()")
        // Reading an uninitialized lateinit throws UninitializedPropertyAccessException, so the
        // handler is only touched when onCreate got that far. Pending messages are cleared first,
        // so the idle disconnect cannot fire after the looper quits.
        if (::messageHandler.isInitialized) {
            messageHandler.removeCallbacksAndMessages(null)
            messageHandler.looper.quitSafely()
        }
        CarLinkProcessManager.getInstance().unregister(16)
    }

    /**
     * Each bind returns a new LocalBinder, which adds nothing to Binder, so clients get no methods
     * through it.
     */
    override fun onBind(intent: Intent): IBinder {
        return LocalBinder()
    }

    /**
     * Does nothing unless isRemoteSdkIdle holds right now, so a stale disconnect timer cannot cut
     * a connection that became busy after it was armed. The teardown of the executor and the
     * disconnect callback is done inline: it unbinds only when bindState is nonzero, then resets
     * the bind state, the service and remoteService, so a later bind starts from zero.
     */
    fun unbindCarSdkService() {
        if (isRemoteSdkIdle()) {
            val carServiceManager = CarServiceManager.getInstance(applicationContext)
            LogUtils2.info("CarKey.CarServiceManager", "unbindService()")
            val messageExecutor = carServiceManager.messageExecutor
            LogUtils2.debug("MessageExecutor", "stop()...")
            // Context.unbindService throws IllegalArgumentException for a connection that is not
            // bound, hence the bindState guard.
            if (messageExecutor.bindState != 0) {
                messageExecutor.context.unbindService(messageExecutor.connection)
            }
            messageExecutor.bindState = 0
            messageExecutor.service = null
            val callbackManager = messageExecutor.callback as CarServiceManager
            LogUtils2.debug("CarKey.CarServiceManager", "onServiceDisconnected()")
            callbackManager.remoteService = null
        }
    }

    /**
     * Returns true only when CarProcessorManager holds no processor and the worker queue is idle.
     * The processor map is read under the manager's lock. MessageQueue.isIdle is also true when
     * the only message left is a delayed one not yet due, such as a pending disconnect five
     * minutes out. When called from handleMessage, the message being handled is no longer in the
     * queue.
     */
    fun isRemoteSdkIdle(): Boolean {
        val procMgr = processorManager
        val synObj = procMgr.lock
        var isRemoteSdkConnected = false
        synchronized(synObj) {
            val instance = procMgr.processorMap
            // A null map gives null == false, which is false; an empty map gives true == false,
            // also false; only a map with at least one entry counts as connected.
            isRemoteSdkConnected = instance?.isNullOrEmpty() == false
        }
        val isQueueIdle = messageHandler.looper.queue.isIdle
        LogUtils2.debug(TAG, "isRemoteSdkConnected = $isRemoteSdkConnected; isQueueIdle = $isQueueIdle")
        return !isRemoteSdkConnected && isQueueIdle
    }

    /**
     * The company's keys are read before they are deleted, because discovery removal and the
     * statistics upload below still need them. Steps run in order: snapshot, database delete,
     * in-memory purge, broadcast, discovery stop, statistics.
     */
    fun unbindAllKeys(companyID: String?) {
        val selectKeys = welvoFenStore.getKeysByCompany(companyID)
        welvoFenStore.keyDatabase.keyDao.deleteByCompanyId(companyID)
        // Locks keyMap, the same monitor the package-stop branch uses while scanning the map.
        // Removal goes through the iterator to avoid ConcurrentModificationException. A null
        // companyID removes the entries whose companyId is also null.
        synchronized(welvoFenStore.keyMap) {
            val iterator = welvoFenStore.keyMap.entries.iterator()
            while (iterator.hasNext()) {
                if (companyID == iterator.next().value.companyId) {
                    iterator.remove()
                }
            }
        }
        // notify app all keys of the company are removed
        val intent = broadcastSender.createIntent("oplus.intent.action.opluscarlink.UNBIND_ALL_BT_KEY", null)
        intent.putExtra("companyId", companyID)
        (broadcastSender.context as Context).sendBroadcast(intent, "com.oppo.permission.safe.BLUETOOTH")
        // stop ble scan for the company
        discoverManager.checkConnection()
        // Keys are removed from discovery only when connectState is 0. Otherwise they are already
        // gone from the store, but the discovery side is left untouched.
        if (discoverManager.connectState != 0) {
            LogUtils2.info("CarKey.DiscoverManager", "Oaf is not connected")
        } else {
            for (keyInfo in selectKeys) {
                discoverManager.removeKey(keyInfo)
            }
            // Discovery is stopped before the request for this company id is unregistered.
            discoverManager.discoveryClient.stopDiscoveryWithAppId("com.heytap.accessory.plugin.opluscarlink", companyID)
            discoverManager.discoveryClient.unregisterDiscoveryRequestWithAppId(
                    "com.heytap.accessory.plugin.opluscarlink",
                    companyID
            )
        }
        // Runs whatever the connection state, using the snapshot taken before the delete.
        uploadUnbindAllKeyEvent(selectKeys, companyID)
    }

    /**
     * Uploads one unbind event per key. A null company id skips all of them, and a null list
     * uploads nothing.
     */
    private fun uploadUnbindAllKeyEvent(
        welvoFenInfos: List<WelvoFenInfo>?,
        companyID: String?
    ) {
        if (companyID == null) {
            LogUtils2.error(
                    "StatisticsUtils",
                    "companyId is null , do not uploadUnBindAllWelvoFenEvent"
            )
            return
        }
        welvoFenInfos?.forEach {
            val map = HashMap<String, String>()
            map["key_bind_car_id"] = it.carId
            map["key_bind_car_company_id"] = companyID
            StatisticsUtils.upload("3039603", "303960302", map)
        }
    }

    /**
     * Returns true only from the bind-finish, state-changed, unbind-finish, key-removed and
     * scan-car branches. Every other code, including ones with no branch, ends at return false.
     */
    inner class MessageCallback : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            LogUtils2.verbose(TAG, "Receive Message ${message.what}")
            // Runs before the dispatch, so it sees the state from before this message's work. For
            // example, a message that creates the first processor may still arm the timer, but
            // unbindCarSdkService checks idleness again when the timer fires and then does
            // nothing.
            refreshRemoteSdkIdleCheck(message.what)
            when (message.what) {
                MSG_INSTANCE_SDK_MANAGER -> {
                    // A null or empty package name is only logged. Otherwise the processor
                    // returned by getProcessor is not used here.
                    val pkgName = message.obj as String?
                    if (TextUtils.isEmpty(pkgName)) {
                        LogUtils2.error("CarKey.ProcessorManager", "Package name is null when init sdk.")
                    } else {
                        processorManager.getProcessor(pkgName)
                    }
                }
                MSG_DISCONNECT_REMOTE_SDK -> unbindCarSdkService()
                MSG_ON_BLUETOOTH_KEY_BIND_FINISH -> {
                    val keyInfo = message.obj as WelvoFenInfo
                    val bindResultCode = message.arg1
                    // Only arg2 == 1 marks the bind as anonymous; any other value counts as not
                    // anonymous.
                    val isAnonymous = message.arg2 == 1
                    handleBindResult(
                            keyInfo,
                            bindResultCode,
                            isAnonymous
                    )
                    return true
                }
                MSG_ON_BLUETOOTH_KEY_STATE_CHANGED -> {
                    val carId = message.obj as String?
                    val type = message.arg1
                    val value = message.arg2
                    handleWelvoFenStateChanged(carId, type, value)
                    return true
                }
                MSG_ON_BLUETOOTH_KEY_UNBIND_FINISH -> {
                    val keyInfo = message.obj as WelvoFenInfo
                    handleUnbindResult(keyInfo)
                    return true
                }
                MSG_ON_BLUETOOTH_KEY_REMOVED -> {
                    val companyID = message.obj as String?
                    unbindAllKeys(companyID)
                    return true
                }
                MSG_ON_BLUETOOTH_SCAN_CAR -> {
                    val bleResultBundle = message.obj as Bundle
                    handleScanCarEvent(bleResultBundle)
                    return true
                }
                9 -> {
                    // stop discovery for every key of the package, disconnect the sdk when it has none
                    val pkgName = message.obj as String?
                    val packageKeys = ArrayList<WelvoFenInfo>()
                    synchronized(welvoFenStore.keyMap) {
                        for (keyInfo in welvoFenStore.keyMap.values) {
                            if (TextUtils.equals(pkgName, keyInfo.packageName)) {
                                packageKeys.add(keyInfo)
                            }
                        }
                    }
                    // Discovery is stopped outside the keyMap lock, working on the copied list.
                    for (keyInfo in packageKeys) {
                        discoverManager.stopDiscovery(keyInfo)
                    }
                    // The SDK is dropped only when the package has no keys, and
                    // unbindCarSdkService still requires the idle state.
                    if (packageKeys.isEmpty()) {
                        unbindCarSdkService()
                    }
                }
                10 -> {
                    // hand the key to the processor of its package
                    val keyInfo = message.obj as WelvoFenInfo
                    val processor = processorManager.getProcessor(keyInfo.packageName)
                    if (processor == null) {
                        LogUtils2.error("CarKey.ProcessorManager", "Can't create processor for " + keyInfo.packageName)
                    } else {
                        processor.processKey(keyInfo)
                    }
                }
                11 -> {
                    // ask wallet to confirm the found car when the key has an unlock mode
                    val keyInfo = message.obj as WelvoFenInfo?
                    if (keyInfo != null) {
                        val context = broadcastSender.context as Context
                        // The unlock mode comes from the stored copy of the key, while the
                        // broadcast is built from the key carried in the message.
                        val storedKey = WelvoFenStore.getInstance(context).getKey(keyInfo.carId)
                        if (storedKey == null) {
                            LogUtils2.warn(
                                    "CarKey.WalletCorrespondent",
                                    "welvoFen is null when notify wallet on car found"
                            )
                        } else {
                            val unlockMode = storedKey.bundle.getInt("unlock_mode")
                            // getInt returns 0 for a missing entry, so a key with no unlock_mode
                            // sends no confirmation broadcast.
                            if (unlockMode != 0) {
                                val intent = broadcastSender.createIntent(
                                        "oplus.intent.action.opluscarlink.ON_CAR_FOUND_NEED_CONFIRM",
                                        keyInfo
                                )
                                intent.putExtra("unlock_type", unlockMode)
                                context.sendBroadcast(intent, "com.oppo.permission.safe.BLUETOOTH")
                            }
                        }
                    }
                }
                MSG_ON_BLUETOOTH_CARD_OPEN_SWITCH_CHANGED -> {
                    val pkgName = message.obj as Bundle
                    // Only arg1 == 1 counts as a change made by the user; anything else makes the
                    // handler return at once.
                    val openCardStatusByUser = message.arg1 == 1
                    handleOpenCardStatusChanged(
                            pkgName,
                            openCardStatusByUser
                    )
                }
            }
            return false
        }

        /**
         * The flag passed on is true only when the stored key exists and its bundle holds
         * open_card_status = 0. A missing key gives null == 0, which is false; a missing entry
         * defaults to 1, also false. Nothing happens when no processor exists for the package.
         */
        private fun handleOpenCardStatusChanged(
            bleBundle: Bundle,
            openCardStatusByUser: Boolean
        ) {
            if (!openCardStatusByUser) {
                LogUtils2.debug(TAG, "Do nothing")
                return
            }
            val pkgName = bleBundle.getString("package_name")
            val carId = bleBundle.getString("car_id")
            val welvoFen = welvoFenStore.getKey(carId)
            val isOpenCardStatus = welvoFen?.bundle?.getInt("open_card_status", 1) == 0
            LogUtils2.info(TAG, "existWelvoFen = $isOpenCardStatus")
            processorManager.getProcessor(pkgName)?.onOpenCardStatusChanged(isOpenCardStatus)
        }

        /**
         * Has three outcomes: an unknown filter id removes the key and its discovery; an
         * unaccepted user statement prompts the user and drops the scan; otherwise the scan goes
         * to the processor, or every key of the company is unbound if the car app is gone.
         */
        private fun handleScanCarEvent(bleBundle: Bundle) {
            val filterId = bleBundle.getString("oplus_car_link_plugin_key_filter_id")
            val companyID = bleBundle.getString("oplus_car_link_plugin_key_app_id")
            val targetKey = welvoFenStore.getKey(filterId)
            // The store does not know this filter id. A placeholder key holding only car_id and
            // company_id in its bundle is built so the unbound notice and the discovery update,
            // which both take lists, can refer to it. The database row is deleted by car id as
            // well.
            if (targetKey == null) {
                LogUtils2.logKey(TAG, companyID, filterId, "Can't find this key, unbind the key directly")
                val bundle = Bundle()
                bundle.putString("car_id", filterId)
                bundle.putString("company_id", companyID)
                val unbindResult = ArrayList<WelvoFenInfo>()
                val welvoFenInfoTemp = WelvoFenInfo()
                welvoFenInfoTemp.bundle = bundle
                unbindResult.add(welvoFenInfoTemp)
                LogUtils2.logInfo(TAG, "Remove btKey result ret = " + welvoFenStore.keyDatabase.keyDao.deleteByCarId(filterId))
                broadcastSender.notifyKeysUnbound(unbindResult)
                for (welvoFenInfo in unbindResult) {
                    discoverManager.removePlugin(welvoFenInfo)
                }
                discoverManager.updateDiscovery(unbindResult)
                return
            }

            // The prompt path returns only when the target app has a receiver for the verify
            // action. If no receiver is found, or the query throws, the scan goes on to normal
            // handling even though the statement is not accepted.
            val isNoticeAgreePermission = MultiProcessSpManager.getInstance().isStatementAcceptedDefault()
            if (!isNoticeAgreePermission) {
                val intent = Intent("oplus.intent.action.opluscarlink.ACTION_CAR_KEY_VERIFY_PERMISSION")
                // The first package is chosen when that app is installed, otherwise the fallback
                // package, so the receiver query below only looks inside one package.
                intent.setPackage(
                        if (!AppUtils.isAppInstalled(this@CarService, "com.finshell.wallet")) "com.heytap.tas"
                        else "com.finshell.wallet"
                )
                var isWalletSupportUserStatement = false
                try {
                    // An empty list of receivers means the chosen app cannot handle the statement
                    // prompt.
                    if (packageManager.queryBroadcastReceivers(intent, 131072).isEmpty()) {
                        LogUtils2.info("AppUtils", "isWalletSupportUserStatement: false")
                    } else {
                        LogUtils2.info("AppUtils", "isWalletSupportUserStatement: true")
                        isWalletSupportUserStatement = true
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    LogHelper.logMessage("Name not found exception: ", e.message, "AppUtils")
                } catch (e: SecurityException) {
                    LogHelper.logMessage("security exception: ", e.message, "AppUtils")
                }
                if (isWalletSupportUserStatement) {
                    // ask wallet once to let the user grant the permission
                    if (!isPermissionNotified) {
                        isPermissionNotified = true
                        val context = broadcastSender.context as Context
                        if (WelvoFenStore.getInstance(context).getKey(targetKey.carId) == null) {
                            LogUtils2.warn(
                                    "CarKey.WalletCorrespondent",
                                    "welvoFen is null when notify grant the permission"
                            )
                        } else {
                            val permissionIntent = broadcastSender.createIntent(
                                    "oplus.intent.action.opluscarlink.ACTION_CAR_KEY_VERIFY_PERMISSION",
                                    targetKey
                            )
                            permissionIntent.putExtra("CARD_TYPE", "6")
                            permissionIntent.putExtra("type", 9)
                            context.sendBroadcast(permissionIntent, "com.oppo.permission.safe.BLUETOOTH")
                        }
                    }
                    // Returns whether or not a prompt went out this time, so scan results for
                    // every key are dropped until the statement is accepted.
                    LogUtils2.logKey(TAG, companyID, filterId, "Not agree user statement")
                    return
                }
            }

            val carPackageName = targetKey.packageName
            // An empty package name skips the installed check and goes to normal handling. Only a
            // named package that is no longer installed unbinds every key of the company.
            if (!TextUtils.isEmpty(carPackageName) && !AppUtils.isAppInstalled(
                            this@CarService, carPackageName
                    )
            ) {
                LogUtils2.logKey(
                        TAG,
                        companyID,
                        filterId,
                        "Car app is removed, need to unbind all key"
                )
                unbindAllKeys(companyID)
            } else {
                // Send to car link
                val keyFilterId = bleBundle.getString("oplus_car_link_plugin_key_filter_id")
                val appId = bleBundle.getString("oplus_car_link_plugin_key_app_id")
                val scanResult = bleBundle.getParcelable<ScanResult>("oplus_car_link_plugin_key_scan_result")
                // The key is looked up again through processorManager.keyStore, not welvoFenStore;
                // if it is missing there, the scan is dropped.
                val keyInfo = processorManager.keyStore.getKey(keyFilterId)
                if (keyInfo == null) {
                    LogUtils2.logKey(
                            "CarKey.ProcessorManager", appId, keyFilterId,
                            "Bluetooth key instance is null for " + Masker.mask(keyFilterId)
                    )
                    return
                }
                val processor = processorManager.getProcessor(keyInfo.packageName)
                if (processor == null) {
                    LogUtils2.logKey(
                            "CarKey.ProcessorManager", appId, keyFilterId,
                            "Can't create processor for " + Masker.mask(keyFilterId)
                    )
                    return
                }
                // Statistics need both the filter id and a scan result. The processor below is
                // still called when either is null.
                if (keyFilterId != null && scanResult != null) {
                    // Holds the RSSI in dBm as text; for example, -60 becomes "-60".
                    val distance: String? = scanResult.rssi.toString()
                    if (distance == null) {
                        LogUtils2.error("StatisticsUtils", "distance is null , do not uploadScanCarEvent")
                    } else if (appId == null) {
                        LogUtils2.error("StatisticsUtils", "companyId is null , do not uploadScanCarEvent")
                    } else {
                        // report the same car at most once every ten minutes
                        val scanTimes = StatisticsUtils.uploadCache
                        // The throttle key is appId and the filter id joined together. Skipped
                        // events do not update the timestamp. Example: an upload at t = 0 stores
                        // 0, a scan at t = 599999 ms is ignored, and one at t = 600000 ms uploads
                        // and stores the new time.
                        val lastTime = scanTimes[appId + keyFilterId]
                        val currentTimeMillis = System.currentTimeMillis()
                        if (lastTime != null && currentTimeMillis - lastTime < 600000L) {
                            LogUtils2.debug("StatisticsUtils", "Ignore scan car event")
                        } else {
                            scanTimes[appId + keyFilterId] = currentTimeMillis
                            val map = HashMap<String, String>()
                            // A minute-resolution local time, built in the device's default
                            // locale.
                            val scanTime = SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault()).format(Date())
                            map["key_scan_car_time"] = scanTime
                            map["key_scan_car_distance"] = distance
                            map["key_scan_car_session_id"] = StatisticsUtils.merge(keyFilterId, appId)
                            StatisticsUtils.upload("3039601", "303960101", map)
                        }
                    }
                }
                // The scan result is read from the bundle again, so it may be null when the
                // statistics block above was skipped.
                processor.onScanResult(
                        keyInfo,
                        bleBundle.getParcelable<ScanResult>("oplus_car_link_plugin_key_scan_result")
                )
            }
        }

        /**
         * Only types 1 and 2 change discovery. Type 2 with a nonzero value calls onCarUnlocked;
         * type 1 with value 1 stops discovery. A broadcast goes out for every pair except type 2,
         * value 3. Statistics: type 2, value 0 uploads one event, and values 1 to 3 upload an
         * unlock event with the interval since the last upload. Example: type 2, value 3 calls
         * onCarUnlocked, sends no broadcast and uploads the unlock event.
         */
        private fun handleWelvoFenStateChanged(
            carId: String?,
            type: Int,
            value: Int
        ) {
            LogUtils2.debug(TAG, "Bluetooth key state changed. Type : $type, value = $value")
            // An unknown car id stops here, before any discovery change, broadcast or statistics.
            val keyInfo = welvoFenStore.getKey(carId)

            if (keyInfo == null) {
                LogUtils2.error(TAG, "keyInfo is null")
                return
            }

            LogUtils2.debug("CarKey.DiscoverManager", "notifyWelvoFenStateChanged")
            if (type == 2) {
                if (value != 0) {
                    discoverManager.onCarUnlocked(keyInfo)
                }
            } else if (type == 1 && value == 1) {
                discoverManager.stopDiscovery(keyInfo)
            }

            if (type == 2 && value == 3) {
                LogUtils2.info(TAG, "car is unlock without notification.")
            } else {
                val intent = broadcastSender.createIntent("oplus.intent.action.opluscarlink.BT_KEY_STATE_CHANGE", keyInfo)
                intent.putExtra("state_type", type)
                intent.putExtra("state_value", value)
                (broadcastSender.context as Context).sendBroadcast(intent, "com.oppo.permission.safe.BLUETOOTH")
            }

            if (type == 2) {
                val companyId = keyInfo.companyId
                if (value == 0) {
                    if (carId == null) {
                        LogUtils2.error("StatisticsUtils", "carId is null , do not uploadUnlockCarSuccessEvent")
                    } else if (companyId == null) {
                        LogUtils2.error("StatisticsUtils", "companyId is null , do not uploadUnlockCarSuccessEvent")
                    } else {
                        val map = HashMap<String, String>()
                        map["key_lock_car_session_id"] = StatisticsUtils.merge(carId, companyId)
                        StatisticsUtils.upload("3039602", "303960203", map)
                    }
                } else if (value == 1 || value == 2 || value == 3) {
                    // unlock car success
                    if (carId == null) {
                        LogUtils2.error("StatisticsUtils", "carId is null , do not uploadUnlockCarSuccessEvent")
                    } else if (companyId == null) {
                        LogUtils2.error("StatisticsUtils", "companyId is null , do not uploadUnlockCarSuccessEvent")
                    } else {
                        val map = HashMap<String, String>()
                        map["key_unlock_car_success_time"] =
                                StatisticsUtils.timeIntervalBetweenLastUpload(carId, companyId).toString()
                        map["key_unlock_car_session_id"] = StatisticsUtils.merge(carId, companyId)
                        StatisticsUtils.upload("3039602", "303960202", map)
                    }
                }
            }
        }

        /**
         * The key is removed from the store before anyone is notified, so listeners reacting to
         * the unbound notice no longer find it. The one-item list feeds the notice and the
         * discovery update, as the scan handler does.
         */
        private fun handleUnbindResult(keyInfo: WelvoFenInfo) {
            welvoFenStore.removeKey(keyInfo.carId)
            val unbindResult = ArrayList<WelvoFenInfo>()
            unbindResult.add(keyInfo)
            broadcastSender.notifyKeysUnbound(unbindResult)
            for (welvoFenInfo in unbindResult) {
                discoverManager.removePlugin(welvoFenInfo)
            }
            discoverManager.updateDiscovery(unbindResult)
            // send statistics event
            val carId = keyInfo.carId
            val companyID = keyInfo.companyId
            // The unbind statistics event needs both a car id and a company id; if either is
            // missing, only an error is logged.
            if (carId == null) {
                LogUtils2.error(
                        "StatisticsUtils", "carId is null , do not uploadWelvoFenUnbindEvent"
                )
            } else if (companyID == null) {
                LogUtils2.error(
                        "StatisticsUtils", "companyId is null , do not uploadWelvoFenUnbindEvent"
                )
            } else {
                val map = HashMap<String, String>()
                map["key_bind_car_id"] = carId
                map["key_bind_car_company_id"] = companyID
                StatisticsUtils.upload(
                        "3039603",
                        "303960302",
                        map
                )
            }
        }

        /**
         * Goes on only when the result code is 0, the car id is not empty and the company supports
         * car keys. The key is saved before discovery is registered, so a later scan for this car,
         * handled on the same thread, finds it in the store instead of taking the unknown-key
         * unbind path.
         */
        private fun handleBindResult(
            keyInfo: WelvoFenInfo,
            bindResultCode: Int,
            isAnonymous: Boolean
        ) {
            if (bindResultCode != 0) {
                LogUtils2.error(TAG, "Bind bluetooth key result $bindResultCode")
                return
            }
            if (TextUtils.isEmpty(keyInfo.carId)) {
                LogUtils2.error(TAG, "CarId is empty. Error when receive bind result.")
                return
            }
            val carkeySupportBundle = CarKeySupportChecker.isCarKeySupported(
                    CarStatusUtils.applicationContext, keyInfo.companyId
            )
            if (!carkeySupportBundle) {
                LogUtils2.error(TAG, "carkey is not supported.")
                return
            }
            // A successful bind marks the permission prompt as already handled, so
            // handleScanCarEvent will not send it afterwards.
            isPermissionNotified = true
            welvoFenStore.saveKey(keyInfo)
            val intent = broadcastSender.createIntent("oplus.intent.action.opluscarlink.BIND_BT_KEY_RESULT", keyInfo)
            intent.putExtra("result_code", 0)
            // The key's bundle is copied onto the result broadcast, so the receiver gets the key's
            // extra fields along with result_code.
            intent.putExtras(keyInfo.bundle)
            (broadcastSender.context as Context).sendBroadcast(intent, "com.oppo.permission.safe.BLUETOOTH")
            val setResult = discoverManager.setBleScanParams(keyInfo)
            // The result of setting the scan parameters is passed to the discovery registration.
            discoverManager.registerDiscovery(keyInfo, setResult)
            LogUtils2.debug("CarKey.DiscoverManager", "setBleScanParams ,setResult: $setResult")
            if (isAnonymous) {
                // Only anonymous binds trigger the processor's reply.
                sendSuccessReplyIfOpenCardPrivacyRequested(keyInfo)
            }
            // send statistics event
            val carId = keyInfo.carId
            val companyID = keyInfo.companyId
            if (carId == null) {
                LogUtils2.error(
                        "StatisticsUtils", "carId is null , do not uploadWelvoFenBindEvent"
                )
            } else if (companyID == null) {
                LogUtils2.error(
                        "StatisticsUtils", "companyId is null , do not uploadWelvoFenBindEvent"
                )
            } else {
                val map = HashMap<String, String>()
                map["key_bind_car_id"] = carId
                map["key_bind_car_company_id"] = companyID
                StatisticsUtils.upload(
                        "3039603",
                        "303960301",
                        map
                )
            }
        }

        /**
         * Sends the reply through the processor of the key's package; if no processor exists, only
         * an error is logged.
         */
        private fun sendSuccessReplyIfOpenCardPrivacyRequested(welvoFenInfo: WelvoFenInfo) {
            val processor = processorManager.getProcessor(welvoFenInfo.packageName)
            if (processor == null) {
                LogUtils2.error("CarKey.ProcessorManager", "Processor is null when send reply")
                return
            }
            processor.sendReply()
        }

        /**
         * Skips the disconnect message itself, so the timer does not re-arm forever, and skips
         * when the SDK is busy. Otherwise it replaces any pending disconnect with a new one.
         * Example: a message at t = 0 arms the disconnect for t = 300000 ms; another at t = 120000
         * ms moves it to t = 420000 ms.
         */
        private fun refreshRemoteSdkIdleCheck(what: Int) {
            if (what == MSG_DISCONNECT_REMOTE_SDK || !isRemoteSdkIdle()) {
                return
            }
            // Disconnect remote sdk if no new messages sent in last IDLE_CHECK_INTERVAL.
            if (messageHandler.hasMessages(MSG_DISCONNECT_REMOTE_SDK)) {
                messageHandler.removeMessages(MSG_DISCONNECT_REMOTE_SDK)
            }
            messageHandler.sendEmptyMessageDelayed(
                    MSG_DISCONNECT_REMOTE_SDK, IDLE_CHECK_INTERVAL
            )
        }

    }

    /**
     * An empty Binder subclass; a client gets no service methods through it.
     */
    inner class LocalBinder : Binder()
}
