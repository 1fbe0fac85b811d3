/*
 * Runs a background service that owns one worker thread and sends every car-key request through
 * it. onCreate fetches the shared processor, discovery, key-store and broadcaster instances,
 * starts a HandlerThread and posts MSG_INIT. Bound clients get the handler through LocalBinder and
 * post messages to it. MessageCallback handles each message by its what code: it binds and unbinds
 * keys, reacts to BLE scan hits by waking and connecting the car app, forwards key state changes
 * as permission-protected broadcasts, and uploads statistics events. While the service looks idle,
 * each message other than MSG_CHECK schedules MSG_CHECK again for five minutes later. MSG_CHECK
 * drops the binding held by WeakHandlerManager's message executor if the service is still idle at
 * that point.
 */
package com.heytap.opluscarlink.carkey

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
import android.os.PowerManager
import android.text.TextUtils
import app.CarStatusUtils
import app.carkey.bridge.CarKeyUtil
import app.carlink.WelvoFenManager
import app.carlink.OplusCarServiceConnection
import app.carlink.ProcessorManager
import app.carlink.ReconnectTimer
import carlink.oaf.discovery.DiscoverManager
import carlink.CarKeyBroadcaster
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.OplusSystemUtils
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.notice.CarLinkProcessManager
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.utils.BluetoothAddressUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.WeakHandler
import carkey.BluetoothKey
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The lateinit fields below are assigned only in onCreate, so reading them earlier throws
 * UninitializedPropertyAccessException.
 */
class CarService : Service() {

    /**
     * Handler on the worker looper. Client messages and the delayed MSG_CHECK all run on this one
     * looper, so the handleMessage branches never run at the same time.
     */
    lateinit var workHandler: WeakHandler
    /**
     * Holds a processor for each package. isIdleAndDisconnected treats a non-empty processors map
     * as an active remote SDK connection.
     */
    lateinit var processorManager: ProcessorManager
    lateinit var discoverManager: DiscoverManager
    /**
     * Key store used here to add, find and remove keys by car id, company id or package, and to
     * list keys by company.
     */
    lateinit var welvoFenManager: WelvoFenManager
    /**
     * Builds an intent for a key and sends it from its own context with the BLUETOOTH signature
     * permission.
     */
    lateinit var broadcastSender: CarKeyBroadcaster

    companion object {
        private const val TAG = "CarService"
        /**
         * what codes handled by MessageCallback. Codes without a branch fall through to the idle
         * check and the final return false.
         */
        private const val MSG_INIT = 0
        private const val MSG_INIT_SDK = 1
        private const val MSG_BIND_RESULT = 3
        private const val MSG_UNBIND = 4
        private const val MSG_ON_SCAN_RESULT = 5
        private const val MSG_BIND_STATE_CHANGE = 6
        private const val MSG_UNBIND_BY_USER_ID = 9
        private const val MSG_ON_CAR_FOUND = 10
        private const val MSG_ON_CAR_FOUND_NEED_CONFIRM = 11
        private const val MSG_TRY_UNBIND_BY_DEVICE_BT = 12
        private const val MSG_UNBIND_BY_COMPANY_ID = 14
        /**
         * MSG_CHECK is posted by the service itself. It is excluded from the scheduling step so it
         * does not keep putting itself back in the queue.
         */
        private const val MSG_CHECK = 100
        /**
         * 300000 ms, which is five minutes, between the last scheduling and the idle check.
         */
        private const val CHECK_TIME = 300000L

        // Set after a key is bound or once the wallet has been asked to verify the permission
        @JvmField
        var verifyPermissionSent = false
    }

    /**
     * Each bind gets a new LocalBinder, but every one returns the same workHandler.
     */
    override fun onBind(intent: Intent?): IBinder {
        return LocalBinder()
    }

    /**
     * The order matters. The managers are fetched first, then workHandler is assigned, and only
     * then is MSG_INIT posted, because every MessageCallback branch and LocalBinder.handler read
     * these lateinit fields.
     */
    override fun onCreate() {
        super.onCreate()
        LogUtils2.logInfo(TAG, "onCreate.")
        processorManager = ProcessorManager.getInstance(CarStatusUtils.applicationContext)
        discoverManager = DiscoverManager.getInstance(CarStatusUtils.applicationContext)
        welvoFenManager = WelvoFenManager.getInstance(CarStatusUtils.applicationContext)
        broadcastSender = CarKeyBroadcaster.getInstance(CarStatusUtils.applicationContext)
        val thread = HandlerThread(TAG)
        thread.start()
        var looper = thread.looper
        // getLooper returns null when the thread is not alive. The fallback keeps the service
        // usable, but then all message handling runs on the main thread.
        if (looper == null) {
            LogUtils2.logErrorWithTag(TAG, "WorkThread looper is null, use main looper instead.")
            looper = Looper.getMainLooper()
        }
        workHandler = WeakHandler(looper, MessageCallback())
        // MSG_INIT has no branch in handleMessage, so handling it only runs the idle check at the
        // top of the callback.
        val message = Message.obtain()
        message.what = MSG_INIT
        workHandler.sendMessage(message)
        // Sets running flag 16 while the service lives. onDestroy clears the same value, so the
        // two calls must stay in step.
        CarLinkProcessManager.setRunningFlag(16)
    }

    /**
     * Hands the bound client (CarServiceConnection) the work handler that takes its messages.
     */
    inner class LocalBinder : Binder() {
        /**
         * Valid only after onCreate has assigned workHandler. The client posts its messages here.
         */
        val handler: WeakHandler
            get() = workHandler
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logInfo(TAG, "onDestroy()")
        // isInitialized guards against onCreate having stopped before the handler was created.
        if (::workHandler.isInitialized) {
            workHandler.apply {
                // A null token removes every pending callback and message, including a scheduled
                // MSG_CHECK.
                removeCallbacksAndMessages(null)
                // quitSafely ends the looper once messages already due have been handled. The
                // removal above has already emptied the queue.
                looper.quitSafely()
            }
        }
        // Clears the same flag value 16 that onCreate set.
        val process = CarLinkProcessManager.CarLinkProcessAccessor.getInstance()
        process.clearRunningFlag(16)
    }

    /**
     * Returns true only when the processor map is null or empty and the worker queue has nothing
     * ready to run. Example: no processors and an empty queue give !false && true, which is true.
     * One registered processor gives false whatever the queue holds. When called from
     * handleMessage, the message being handled has already left the queue, so it does not count
     * against idleness.
     */
    fun isIdleAndDisconnected(): Boolean {
        // mapLock is held while reading so the check does not overlap code holding the same lock
        // on the processor map. A null map counts as no processors.
        val result = synchronized(processorManager.mapLock) {
            processorManager.processors?.isNotEmpty() ?: false
        }
        val isQueueIdle = workHandler.looper.queue.isIdle
        LogUtils2.logDebugLong(TAG, "isRemoteSdkConnected = $result; isQueueIdle = $isQueueIdle")
        return !result && isQueueIdle
    }

    /**
     * Called on the worker thread from MSG_CHECK and from MSG_UNBIND_BY_USER_ID when no keys are
     * found. It checks idleness again, so a processor created since the check was scheduled keeps
     * the binding.
     */
    fun unbindCarService() {
        if (isIdleAndDisconnected()) {
            val manager = WeakHandlerManager.getInstance(this@CarService.applicationContext)
            LogUtils2.logInfo("CarKey.CarServiceManager", "unbindService()")
            val executor = manager.messageExecutor
            LogUtils2.logDebugLong("MessageExecutor", "stop()...")
            // unbindService is called only when state is non-zero, so a second call does not
            // unbind again. State, service and the client's serviceHandler are reset either way.
            if (executor.state != 0) {
                executor.context.unbindService(executor.connection)
            }
            executor.state = 0
            executor.service = null
            // The cast expects the executor's client to be the WeakHandlerManager. Clearing
            // serviceHandler does locally what the logged onServiceDisconnected step names.
            val callback = executor.client as WeakHandlerManager
            LogUtils2.logDebugLong("CarKey.CarServiceManager", "onServiceDisconnected()")
            callback.serviceHandler = null
        }
    }

    /**
     * A true return means the message was handled, so the Handler does not call its own
     * handleMessage. Every branch decides this for itself.
     */
    inner class MessageCallback : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            LogUtils2.logVerbose(TAG, "Receive Message ${message.what}")
            // Any other message postpones the idle check that unbinds the car service
            if (MSG_CHECK != message.what && isIdleAndDisconnected()) {
                // Removing first leaves at most one MSG_CHECK pending, so each message handled
                // while idle starts the five-minute countdown again.
                if (workHandler.hasMessages(MSG_CHECK)) {
                    workHandler.removeMessages(MSG_CHECK)
                }
                workHandler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_TIME)
            }
            when (message.what) {
                // message.obj holds the client's package name. An empty or null name is logged and
                // ignored. Otherwise a processor is fetched or created for it, which makes
                // isIdleAndDisconnected return false from then on.
                MSG_INIT_SDK -> {
                    val packageName = message.obj as String?
                    if (TextUtils.isEmpty(packageName)) {
                        LogUtils2.logErrorWithTag("ProcessorManager", "Package name is null when init sdk.")
                    } else {
                        processorManager.getOrCreateProcessor(packageName)
                    }
                }
                // Resumes discovery for each key that getKeysByCar returns for the id in
                // message.obj. When the list is empty, the service tries to unbind itself at once
                // instead of waiting for MSG_CHECK.
                MSG_UNBIND_BY_USER_ID -> {
                    val userId = message.obj as String?
                    val companyIds = welvoFenManager.getKeysByCar(userId)
                    val discoverManager = discoverManager
                    companyIds.forEach {
                        discoverManager.resumeDiscovery(it)
                    }
                    if (companyIds.isEmpty()) {
                        unbindCarService()
                    }
                }
                // Passes a found key to its package's processor as what 7, with the key bundle
                // under "bluetooth_key". If no processor can be created, it logs and returns
                // false.
                MSG_ON_CAR_FOUND -> {
                    val key = message.obj as BluetoothKey
                    val processor = processorManager.getOrCreateProcessor(key.packageName)
                    if (processor == null) {
                        LogUtils2.logErrorWithTag("ProcessorManager", "Can't create processor for ${key.packageName}")
                        return false
                    }
                    val bundle = Bundle()
                    bundle.putBundle("bluetooth_key", key.bundle)
                    val message = Message.obtain()
                    message.what = 7
                    message.obj = bundle
                    processor.connector.sendOrCacheMessage(message)
                }
                // arg1 is the bind result code. Only 0 goes on, and any other value is logged and
                // dropped. arg2 == 1 marks the final result, which alone triggers
                // sendBindResultComplete for the key's package.
                MSG_BIND_RESULT -> {
                    var isCompleted = false
                    val key = message.obj as BluetoothKey
                    val resultCode = message.arg1
                    if (message.arg2 == 1) {
                        isCompleted = true
                    }
                    if (resultCode != 0) {
                        LogUtils2.logErrorWithTag(TAG, "Bind bluetooth key result $resultCode")
                        return true
                    }
                    if (TextUtils.isEmpty(key.carId)) {
                        LogUtils2.logErrorWithTag(TAG, "CarId is empty. Error when receive bind result.")
                        return true
                    }
                    // Keys from companies that CarKeySupportChecker rejects are never stored or
                    // registered.
                    if (!CarKeySupportChecker.isCarKeySupported(CarStatusUtils.applicationContext, key.companyId)) {
                        LogUtils2.logErrorWithTag(TAG, "carkey is not supported.")
                        return true
                    }
                    // Keys from car control are matched against the company's stored keys on both
                    // car id and package. A match is not stored again. The only change made is
                    // when the wallet flag goes from false to true: a copy of the old bundle with
                    // add_to_wallet=true is written back. Example: old false and new true updates
                    // the key, while old true and new false leaves it as it is.
                    if (key.fromCarControl) {
                        val oldKeys = welvoFenManager.getKeysByCompany(key.companyId)
                        for (oldKey in oldKeys) {
                            if (oldKey.carId == key.carId && oldKey.packageName == key.packageName) {
                                if (!oldKey.addToWallet && key.addToWallet) {
                                    val bundle = Bundle(oldKey.bundle)
                                    bundle.putBoolean("add_to_wallet", true)
                                    val updatedWelvoFen = BluetoothKey()
                                    updatedWelvoFen.bundle = bundle
                                    welvoFenManager.addKey(updatedWelvoFen)
                                }
                                LogUtils2.logInfo(TAG, "carkey exists")
                                if (isCompleted) {
                                    processorManager.sendBindResultComplete(key.packageName)
                                }
                                return true
                            }
                        }
                    } else {
                        // Other keys count as already bound only when a stored key for the same
                        // car id and package has openCardStatus 0. Any other status falls through
                        // and the key is bound again.
                        val oldKey = welvoFenManager.findKey(key.carId, key.packageName)
                        if (oldKey != null && oldKey.openCardStatus == 0) {
                            LogUtils2.logInfo(TAG, "carkey exists")
                            if (isCompleted) {
                                processorManager.sendBindResultComplete(key.packageName)
                            }
                            return true
                        }
                    }
                    // Set before storing, so later scan results do not send the verify-permission
                    // broadcast for this process.
                    verifyPermissionSent = true
                    welvoFenManager.addKey(key)
                    // The key is stored before discovery registration and removed by car id if
                    // registration fails, so a failed bind leaves no stored key. The register
                    // result is recorded whether it succeeded or not.
                    val setResult = discoverManager.registerDiscovery(key)
                    discoverManager.setRegisterResult(key, setResult)
                    LogUtils2.logDebugLong("DiscoverManager", "setBleScanParams ,setResult: $setResult")
                    if (!setResult) {
                        welvoFenManager.removeKey(key.carId)
                    } else {
                        // A car-control key that is not in the wallet only gets its discovery
                        // updated. Every other key gets a BIND_BT_KEY_RESULT broadcast with
                        // result_code 0 plus all of the key's extras.
                        if (!key.addToWallet && key.fromCarControl) {
                            discoverManager.updateDiscovery(key, true)
                        } else {
                            val sender = broadcastSender
                            val intent = sender.createIntent("oplus.intent.action.opluscarlink.BIND_BT_KEY_RESULT", key)
                            intent.putExtra("result_code", 0)
                            intent.putExtras(key.bundle)
                            sender.context.sendBroadcast(intent, "com.oppo.permission.safe.BLUETOOTH")
                        }
                        // On this path, completion is reported only after registration succeeded.
                        if (isCompleted) {
                            processorManager.sendBindResultComplete(key.packageName)
                        }
                        val carId = key.carId
                        val companyId = key.companyId
                        // The bind event is uploaded only when both car id and company id are
                        // non-null. Either one missing is logged and the upload is skipped.
                        if (carId == null) {
                            LogUtils2.logErrorWithTag("StatisticsUtils", "carId is null , do not uploadWelvoFenBindEvent")
                        } else if (companyId == null) {
                            LogUtils2.logErrorWithTag("StatisticsUtils", "companyId is null , do not uploadWelvoFenBindEvent")
                        } else {
                            val configMap = HashMap<String, String>()
                            configMap["key_bind_car_id"] = carId
                            configMap["key_bind_car_company_id"] = companyId
                            StatisticsUtils.upload(
                                "3039603",
                                "303960301",
                                configMap
                            )
                        }
                        // For wallet keys, a config bundle with carId, companyId, enable=true and,
                        // when the account id can be read, its MD5 digest is passed to CarKeyUtil.
                        // CarKeyUtil first sets the open-card status and then enables the key.
                        if (key.addToWallet) {
                            val config = Bundle()
                            config.putString("carId", key.carId)
                            config.putString("companyId", key.companyId)
                            config.putBoolean("enable", true)
                            try {
                                val ssoid = AccountManager.getInstance().ssoidNotSuspend
                                val mdssoid = MessageDigest.getInstance("md5").digest(ssoid.toByteArray())
                                // Each digest byte becomes two lowercase hex digits, so the
                                // 16-byte MD5 gives a 32-character string. A byte of 10 becomes
                                // "0a" and a byte of -1 becomes "ff".
                                val hex = mdssoid!!.joinToString("") { "%02x".format(it) }
                                config.putString("ssoid", hex)
                            } catch (e: AccountException) {
                                LogUtils2.logErrorWithTag(TAG, "get ssoid error: ${e.message}")
                            }
                            CarKeyUtil.setOpenCardStatus(this@CarService, config)
                            CarKeyUtil.enableOrDisableWelvoFen(this@CarService, config)
                        }
                    }
                    return true
                }
                // Removes the stored key, broadcasts the unbind and unregisters its discovery, all
                // using a one-element list. Then it uploads an unbind event when car and company
                // ids are present, and unbinds from CarControlManager only when the key was added
                // to the wallet.
                MSG_UNBIND -> {
                    val key = message.obj as BluetoothKey
                    welvoFenManager.removeKey(key.carId)
                    val keys = ArrayList<BluetoothKey>()
                    keys.add(key)
                    broadcastSender.sendUnbindBroadcast(keys)
                    discoverManager.unregisterDevices(keys)
                    val carId = key.carId
                    val companyId = key.companyId
                    if (carId == null) {
                        LogUtils2.logErrorWithTag("StatisticsUtils", "carId is null , do not uploadWelvoFenUnbindEvent")
                    } else if (companyId == null) {
                        LogUtils2.logErrorWithTag("StatisticsUtils", "companyId is null , do not uploadWelvoFenUnbindEvent")
                    } else {
                        val configMap = HashMap<String, String>()
                        configMap["key_bind_car_id"] = carId
                        configMap["key_bind_car_company_id"] = companyId
                        StatisticsUtils.upload("3039603", "303960302", configMap)
                    }
                    if (key.addToWallet) {
                        CarControlManager.getInstance().unBindCar(key.carId)
                    }
                    return true
                }
                // Handles a discovery hit. The bundle's filter id is used as the car id and the
                // app id as the company id. The checks run in order: unknown key, statement not
                // accepted, car app removed, missing processor. Then come statistics, connecting
                // the app and sending the found message.
                MSG_ON_SCAN_RESULT -> {
                    val data = message.obj as Bundle
                    val filterId = data.getString("oplus_car_link_plugin_key_filter_id")
                    val appId = data.getString("oplus_car_link_plugin_key_app_id")
                    val key = welvoFenManager.getKey(filterId)
                    // A hit for a car id with no stored key deletes any stored row for that id. It
                    // then sends the unbind broadcast and removes discovery, using a key built
                    // only from car_id and company_id, so the scan stops appearing.
                    if (key == null) {
                        StatisticsUtils.uploadError(TAG, appId, filterId, "Can't find this key, unbind the key directly")
                        val bundle = Bundle()
                        bundle.putString("car_id", filterId)
                        bundle.putString("company_id", appId)
                        val keys = ArrayList<BluetoothKey>()
                        val removedKey = BluetoothKey()
                        removedKey.bundle = bundle
                        keys.add(removedKey)
                        LogUtils2.logInfo(
                            TAG,
                            "Remove btKey result ret = " + welvoFenManager.mHolder.dao.deleteWelvoFenWithCarId(filterId)
                        )
                        broadcastSender.sendUnbindBroadcast(keys)
                        discoverManager.unregisterDevices(keys)
                        return true
                    }
                    // Only when the default statement is not accepted does the code ask whether
                    // the wallet package has a receiver for the verify action. If the query finds
                    // none or throws, the scan goes on as normal.
                    if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
                        var walletSupportUserStatement = false
                        val verifyIntent = Intent("oplus.intent.action.opluscarlink.ACTION_CAR_KEY_VERIFY_PERMISSION")
                        verifyIntent.setPackage(AppUtils.getWalletPackageName(this@CarService))
                        try {
                            if (packageManager.queryBroadcastReceivers(verifyIntent, PackageManager.MATCH_ALL).isEmpty()) {
                                LogUtils2.logInfo("AppUtils", "isWalletSupportUserStatement: false")
                            } else {
                                LogUtils2.logInfo("AppUtils", "isWalletSupportUserStatement: true")
                                walletSupportUserStatement = true
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            LogUtils2.logErrorWithTag("AppUtils", "Name not found exception: " + e.message)
                        } catch (e: SecurityException) {
                            LogUtils2.logErrorWithTag("AppUtils", "security exception: " + e.message)
                        }
                        // When the wallet can handle the statement, this scan is always dropped
                        // with an error upload. The verify broadcast itself goes out only while
                        // verifyPermissionSent is still false.
                        if (walletSupportUserStatement) {
                            if (!verifyPermissionSent) {
                                verifyPermissionSent = true
                                val sender = broadcastSender
                                val context = sender.context
                                // The key is read again through the broadcaster's context. If it
                                // is missing, only a warning is logged, but the flag above is
                                // already set, so later scans will not try again.
                                if (WelvoFenManager.getInstance(context).getKey(key.carId) == null) {
                                    LogUtils2.logWarning(
                                        "CarKey.WalletCorrespondent",
                                        "welvoFen is null when notify grant the permission"
                                    )
                                } else {
                                    val intent = sender.createIntent(
                                        "oplus.intent.action.opluscarlink.ACTION_CAR_KEY_VERIFY_PERMISSION",
                                        key
                                    )
                                    intent.putExtra("CARD_TYPE", "6")
                                    intent.putExtra("type", 9)
                                    context.sendBroadcast(intent, "com.oppo.permission.safe.BLUETOOTH")
                                }
                            }
                            StatisticsUtils.uploadError(TAG, appId, filterId, "Not agree user statement")
                            return true
                        }
                    }
                    // If the key's app is no longer installed, every key of the scanned company is
                    // unbound and handling stops. An empty package name skips this check.
                    val packageName = key.packageName
                    if (!TextUtils.isEmpty(packageName) && !AppUtils.isAppInstalled(this@CarService, packageName)) {
                        StatisticsUtils.uploadError(TAG, appId, filterId, "Car app is removed, need to unbind all key")
                        unbindAllKeys(appId)
                        return true
                    }
                    val manager = processorManager
                    // The same ids are read again, and this key is looked up through
                    // processorManager.keyManager, not welvoFenManager. Its package selects the
                    // processor that receives the found message.
                    val carId = data.getString("oplus_car_link_plugin_key_filter_id")
                    val companyId = data.getString("oplus_car_link_plugin_key_app_id")
                    val scanResult = data.getParcelable<ScanResult>("oplus_car_link_plugin_key_scan_result")
                    val foundKey = manager.keyManager.getKey(carId)
                    if (foundKey == null) {
                        StatisticsUtils.uploadError(
                            "ProcessorManager", companyId, carId,
                            "Bluetooth key instance is null for " + BluetoothAddressUtils.mask(carId)
                        )
                        return true
                    }
                    val processor = manager.getOrCreateProcessor(foundKey.packageName)
                    if (processor == null) {
                        StatisticsUtils.uploadError(
                            "ProcessorManager", companyId, carId,
                            "Can't create processor for " + BluetoothAddressUtils.mask(carId)
                        )
                        return true
                    }
                    // The scan statistics need both the car id and the ScanResult. The RSSI is
                    // reported as the distance value.
                    if (carId != null && scanResult != null) {
                        val distance: String? = scanResult.rssi.toString()
                        if (distance == null) {
                            LogUtils2.logErrorWithTag("StatisticsUtils", "distance is null , do not uploadScanCarEvent")
                        } else if (companyId == null) {
                            LogUtils2.logErrorWithTag("StatisticsUtils", "companyId is null , do not uploadScanCarEvent")
                        } else {
                            // Uploads are limited per companyId + carId through
                            // StatisticsUtils.uploadCache. Example: an event at t=0 is uploaded,
                            // one at t=300000 ms is ignored, and one at t=600000 ms is uploaded
                            // and becomes the new reference time.
                            val eventTimes = StatisticsUtils.uploadCache
                            val lastTime = eventTimes[companyId + carId]
                            val currentTimeMillis = System.currentTimeMillis()
                            // Report a scanned car at most once every ten minutes
                            if (lastTime != null && currentTimeMillis - lastTime < 600000L) {
                                LogUtils2.logDebugLong("StatisticsUtils", "Ignore scan car event")
                            } else {
                                val powerManager = CarStatusUtils.applicationContext
                                    .getSystemService(Context.POWER_SERVICE) as? PowerManager
                                eventTimes[companyId + carId] = currentTimeMillis
                                val configMap = HashMap<String, String>()
                                configMap["key_scan_car_time"] =
                                    SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault()).format(Date())
                                configMap["key_scan_car_distance"] = distance
                                configMap["key_scan_car_session_id"] = StatisticsUtils.merge(carId, companyId)
                                // Gives "true" or "false", or "null" when PowerManager is not
                                // available.
                                configMap["key_scan_car_screen_state"] = powerManager?.isScreenOn.toString()
                                StatisticsUtils.upload("3039601", "303960101", configMap)
                            }
                        }
                    }
                    val foundScanResult = data.getParcelable<ScanResult>("oplus_car_link_plugin_key_scan_result")
                    LogUtils2.logInfo("OplusSdkProcessor", "notifyCarFound")
                    val connector = processor.connector
                    // When the car app is not connected, it is unfrozen if needed, a reconnect
                    // timer is started, a wake lock may be taken, and a bind to its init service
                    // is tried.
                    if (!connector.isConnected()) {
                        OplusSystemUtils.unfreezeAppIfNeeded(processor.context, foundKey.packageName)
                        // The timer and its start timestamp are set only when no timer exists, so
                        // repeated scans do not restart the reconnect countdown.
                        if (connector.connectTimer == null) {
                            connector.timestamp = System.currentTimeMillis()
                            connector.connectTimer = ReconnectTimer(connector).start()
                        }
                        // needWakeLock is read and cleared under the connector's lock, so only one
                        // scan takes the lock until the flag is set again. If acquiring throws,
                        // the flag stays true and the next scan tries again.
                        synchronized(connector) {
                            if (connector.needWakeLock) {
                                LogUtils2.logInfo("MessageSenderExecutor", "acquireWakeLock")
                                try {
                                    val powerManager = connector.context.applicationContext
                                        .getSystemService(Context.POWER_SERVICE) as PowerManager
                                    // The partial wake lock is taken only while the device is not
                                    // interactive, and it times out by itself after 15000 ms.
                                    if (!powerManager.isInteractive) {
                                        val lock = powerManager.newWakeLock(
                                            PowerManager.PARTIAL_WAKE_LOCK,
                                            "CarLink:LaunchCarAppWakeLock"
                                        )
                                        connector.wakeLock = lock
                                        lock?.acquire(15000L)
                                    }
                                    connector.needWakeLock = false
                                } catch (e: Exception) {
                                    LogUtils2.logErrorWithTag("MessageSenderExecutor", "acquire WakeLock error! " + e.message)
                                }
                            }
                        }
                        runCatching {
                            val intent = Intent()
                            intent.setClassName(connector.remotePackageName, "com.coloros.ocs.carlink.inner.OplusCarService")
                            intent.action = "oppo.intent.action.opluscarlink.INIT_OPLUS_SDK"
                            // If bindService returns false or throws, sendInitBroadcast is used
                            // instead. connectionMode becomes "SERVICE" only when the bind is
                            // accepted.
                            if (!connector.context.bindService(intent, OplusCarServiceConnection(connector), Context.BIND_AUTO_CREATE)) {
                                connector.sendInitBroadcast()
                            } else {
                                LogUtils2.logInfo("MessageSenderExecutor", "bind init sdk service")
                                connector.connectionMode = "SERVICE"
                            }
                        }.onFailure {
                            connector.sendInitBroadcast()
                        }
                    }
                    // The found message, what 4 with the key bundle and scan result, goes through
                    // sendOrCacheMessage whether or not the app is connected yet. Its boolean
                    // result is reported in the event below.
                    val bundle = Bundle()
                    bundle.putBundle("bluetooth_key", foundKey.bundle)
                    bundle.putParcelable("scan_result", foundScanResult)
                    val carFoundMessage = Message.obtain()
                    carFoundMessage.what = 4
                    carFoundMessage.obj = bundle
                    val sendSucceed = connector.sendOrCacheMessage(carFoundMessage)
                    // The app-running event is uploaded only while connected. It is limited per
                    // company+car in intervalCache with the same 600000 ms window as the scan
                    // event.
                    if (connector.isConnected()) {
                        val appPackageName = foundKey.packageName
                        val keyCarId = foundKey.carId
                        val keyCompanyId = foundKey.companyId
                        if (appPackageName == null) {
                            LogUtils2.logErrorWithTag("StatisticsUtils", "packageName is null , do not uploadCarAppIsRunningEvent")
                        } else if (keyCarId == null) {
                            LogUtils2.logErrorWithTag("StatisticsUtils", "carId is null , do not uploadCarAppIsRunningEvent")
                        } else if (keyCompanyId == null) {
                            LogUtils2.logErrorWithTag("StatisticsUtils", "companyId is null , do not uploadCarAppIsRunningEvent")
                        } else {
                            val eventTimes = StatisticsUtils.intervalCache
                            val lastTime = eventTimes[keyCompanyId + keyCarId]
                            val currentTimeMillis = System.currentTimeMillis()
                            if (lastTime != null && currentTimeMillis - lastTime < 600000L) {
                                LogUtils2.logDebugLong("StatisticsUtils", "Ignore car app is running event")
                            } else {
                                eventTimes[keyCompanyId + keyCarId] = currentTimeMillis
                                val configMap = HashMap<String, String>()
                                configMap["key_scan_car_app_start_state"] = "2"
                                configMap["key_scan_car_app_package_name"] = appPackageName
                                configMap["key_scan_send_succeed"] = sendSucceed.toString()
                                StatisticsUtils.upload("3039601", "303960102", configMap)
                            }
                        }
                    }
                    return true
                }

                // Only arg1 == 1 is acted on, and anything else returns false. The reply to the
                // package's processor carries whether a stored key for the car id and package has
                // openCardStatus 0. A missing key gives false, because null == 0 is false.
                MSG_TRY_UNBIND_BY_DEVICE_BT -> {
                    val obj = message.obj as Bundle
                    val arg = message.arg1
                    val needConfirm = arg == 1
                    val packageName = obj.getString("package_name")
                    if (!needConfirm) {
                        LogUtils2.logDebugLong(TAG, "Do nothing")
                        return false
                    }
                    val carId = obj.getString("car_id")
                    val existBTKey = welvoFenManager.findKey(carId, packageName)?.openCardStatus == 0
                    LogUtils2.logInfo(TAG, "existWelvoFen = $existBTKey")
                    val processor = processorManager.getOrCreateProcessor(packageName)
                    if (processor != null) {
                        val bundle = Bundle()
                        bundle.putBoolean("return_boolean_value_key", existBTKey)
                        val message = Message.obtain()
                        message.what = -2147483639
                        message.obj = bundle
                        processor.connector.sendOrCacheMessage(message)
                    }
                }
                // obj holds the car id, arg1 the state type and arg2 the new value. Type 2 with a
                // value other than 0 pauses discovery, and type 1 with value 1 resumes it.
                // Example: type 2 with value 3 pauses discovery, sends no broadcast and uploads
                // the unlock event.
                MSG_BIND_STATE_CHANGE -> {
                    val carId = message.obj as String?
                    val stateType = message.arg1
                    val newState = message.arg2
                    LogUtils2.logDebugLong(TAG, "Bluetooth key state changed. Type : $stateType, value = $newState")
                    val keyInfo = welvoFenManager.getKey(carId)
                    if (keyInfo == null) {
                        LogUtils2.logErrorWithTag(TAG, "keyInfo is null")
                        return true
                    }
                    val discoverManager = discoverManager
                    LogUtils2.logDebugLong("DiscoverManager", "notifyWelvoFenStateChanged")
                    if (stateType == 2) {
                        if (newState != 0) {
                            discoverManager.pauseDiscovery(keyInfo)
                        }
                    } else if (stateType == 1 && newState == 1) {
                        discoverManager.resumeDiscovery(keyInfo)
                    }
                    // Every change except type 2 with value 3 is sent as a BT_KEY_STATE_CHANGE
                    // broadcast carrying state_type and state_value.
                    if (stateType == 2 && newState == 3) {
                        LogUtils2.logInfo(TAG, "car is unlock without notification.")
                    } else {
                        val sender = broadcastSender
                        val intent = sender.createIntent("oplus.intent.action.opluscarlink.BT_KEY_STATE_CHANGE", keyInfo)
                        intent.putExtra("state_type", stateType)
                        intent.putExtra("state_value", newState)
                        sender.context.sendBroadcast(intent, "com.oppo.permission.safe.BLUETOOTH")
                    }
                    // For type 2, value 0 uploads the lock session event. Values 1 to 3 upload the
                    // unlock event along with the time since the last upload for this car and
                    // company. Other values upload nothing.
                    if (stateType == 2) {
                        if (newState == 0) {
                            val companyId = keyInfo.companyId
                            if (carId == null) {
                                LogUtils2.logErrorWithTag("StatisticsUtils", "carId is null , do not uploadUnlockCarSuccessEvent")
                            } else if (companyId == null) {
                                LogUtils2.logErrorWithTag("StatisticsUtils", "companyId is null , do not uploadUnlockCarSuccessEvent")
                            } else {
                                val configMap = HashMap<String, String>()
                                configMap["key_lock_car_session_id"] = StatisticsUtils.merge(carId, companyId)
                                StatisticsUtils.upload(
                                    "3039602",
                                    "303960203",
                                    configMap
                                )
                            }
                        } else if (newState == 1 || newState == 2 || newState == 3) {
                            val companyId = keyInfo.companyId
                            if (carId == null) {
                                LogUtils2.logErrorWithTag("StatisticsUtils", "carId is null , do not uploadUnlockCarSuccessEvent")
                            } else if (companyId == null) {
                                LogUtils2.logErrorWithTag("StatisticsUtils", "companyId is null , do not uploadUnlockCarSuccessEvent")
                            } else {
                                val configMap = HashMap<String, String>()
                                configMap["key_unlock_car_success_time"] =
                                    StatisticsUtils.timeIntervalBetweenLastUpload(carId, companyId).toString()
                                configMap["key_unlock_car_session_id"] = StatisticsUtils.merge(carId, companyId)
                                StatisticsUtils.upload(
                                    "3039602",
                                    "303960202",
                                    configMap
                                )
                            }
                        }
                    }
                    return true
                }
                MSG_UNBIND_BY_COMPANY_ID -> {
                    val companyId = message.obj as String?
                    unbindAllKeys(companyId)
                    return true
                }
                // Runs five minutes after the last scheduling. unbindCarService checks idleness
                // again, so processors created in the meantime keep the binding.
                MSG_CHECK -> {
                    unbindCarService()
                }
                // Sends ON_CAR_FOUND_NEED_CONFIRM only when the key is still stored and its
                // unlock_mode is non-zero. A missing unlock_mode reads as 0 from Bundle.getInt, so
                // nothing is sent in that case.
                MSG_ON_CAR_FOUND_NEED_CONFIRM -> {
                    val keyInfo = message.obj as BluetoothKey?
                    if (keyInfo != null) {
                        val context = broadcastSender.context
                        val welvoFen = WelvoFenManager.getInstance(context).getKey(keyInfo.carId)
                        if (welvoFen == null) {
                            LogUtils2.logWarning("CarKey.WalletCorrespondent", "welvoFen is null when notify wallet on car found")
                            return false
                        }
                        val unlockMode = welvoFen.bundle.getInt("unlock_mode")
                        if (unlockMode == 0) return false
                        val intent = broadcastSender.createIntent(
                            "oplus.intent.action.opluscarlink.ON_CAR_FOUND_NEED_CONFIRM",
                            keyInfo
                        )
                        intent.putExtra("unlock_type", unlockMode)
                        context.sendBroadcast(intent, "com.oppo.permission.safe.BLUETOOTH")
                    }
                }
            }
            // Branches that do not return earlier report the message as not handled.
            return false
        }
    }

    /**
     * The company's keys are read before deleting, because the list is needed afterwards for
     * discovery cleanup, statistics and car-control unbinding. A null companyId removes map
     * entries whose companyId is also null.
     */
    fun unbindAllKeys(companyId: String?) {
        val unBindKeys = welvoFenManager.getKeysByCompany(companyId)
        val keyManager = welvoFenManager
        keyManager.mHolder.dao.deleteWelvoFenWithCompanyId(companyId)
        // The in-memory map is pruned under its own lock so it matches the dao rows deleted just
        // above.
        synchronized(keyManager.mWelvoFenMap) {
            val iterator = keyManager.mWelvoFenMap.entries.iterator()
            while (iterator.hasNext()) {
                if (companyId == iterator.next().value.companyId) {
                    iterator.remove()
                }
            }
        }
        val sender = broadcastSender
        val intent = sender.createIntent("oplus.intent.action.opluscarlink.UNBIND_ALL_BT_KEY", null)
        intent.putExtra("companyId", companyId)
        sender.context.sendBroadcast(intent, "com.oppo.permission.safe.BLUETOOTH")
        val discoverManager = discoverManager
        // waitForConnection runs before connectionState is read. Only state 0 leads to removing
        // register results and to stopping and unregistering discovery for the company's app id.
        // Any other state leaves discovery untouched.
        discoverManager.waitForConnection()
        if (discoverManager.connectionState != 0) {
            LogUtils2.logInfo("DiscoverManager", "Oaf is not connected")
        } else {
            for (key in unBindKeys) {
                discoverManager.removeRegisterResult(key)
            }
            discoverManager.discoveryClient.stopDiscoveryWithAppId("com.heytap.accessory.plugin.opluscarlink", companyId)
            discoverManager.discoveryClient.unregisterDiscoveryRequestWithAppId("com.heytap.accessory.plugin.opluscarlink", companyId)
        }
        // A null companyId skips all unbind events. Otherwise one event is uploaded for each
        // removed key.
        if (companyId == null) {
            LogUtils2.logErrorWithTag("StatisticsUtils", "companyId is null , do not uploadUnBindAllWelvoFenEvent")
        } else {
            for (key in unBindKeys) {
                val carId = key.carId
                val configMap = HashMap<String, String>()
                configMap["key_bind_car_id"] = carId
                configMap["key_bind_car_company_id"] = companyId
                StatisticsUtils.upload("3039603", "303960302", configMap)
            }
        }
        // Only keys that had been added to the wallet are also unbound through CarControlManager,
        // as in the single-key MSG_UNBIND branch.
        for (unBindKey in unBindKeys) {
            if (unBindKey.addToWallet) {
                CarControlManager.getInstance().unBindCar(unBindKey.carId)
            }
        }
    }
}
