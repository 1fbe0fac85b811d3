/*
 * Binds a discovery service and sends per-car discovery requests (register, start, stop, pause,
 * resume, unregister) for Bluetooth keys. Callers share one instance from getInstance; a
 * three-value connection state is guarded by oafLock, and the bind callback updates that state and
 * wakes threads blocked in waitForConnection. An operation that finds the service not connected
 * queues an OafEvent and starts a reconnect, and onConnected hands the queued events to
 * carKeyHelper in arrival order. Registration outcomes are cached in shared preferences under
 * companyId + carId, so updateDiscovery registers only when the stored value is not true.
 */
package carlink.oaf.discovery

import android.bluetooth.le.ScanFilter
import android.content.Context
import android.content.Intent
import app.CarStatusUtils
import carlink.CarKeyBroadcaster
import com.heytap.accessory.plugin.discovery.RequestInfo
import com.heytap.accessory.plugin.discovery.DiscoveryManager
import com.heytap.accessory.plugin.discovery.DiscoveryServiceConnection
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carkey.WeakHandlerManager
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import oaf.OafCallback
import h7.RusUtils
import carkey.BluetoothKey
import java.util.LinkedList
import java.util.Objects
import java.util.function.Consumer

class DiscoverManager(context: Context) {
    /**
     * Monitor for the wait/notify in waitForConnection. It also serialises the
     * DISCONNECTED-to-CONNECTING step in connectOaf, the service call in registerDiscovery and the
     * preference reads and writes of registration results.
     */
    val oafLock = Object()

    @Volatile
    var connectionState = STATE_DISCONNECTED
    val discoveryClient: DiscoveryManager
    val context: Context
    /**
     * Receives the events drained from pendingEvents once the service reports a connection.
     */
    val carKeyHelper: WeakHandlerManager
    /**
     * FIFO of operations that arrived while disconnected, guarded by its own monitor rather than
     * oafLock; handleDisconnectEvent appends and onConnected drains it.
     */
    val pendingEvents = LinkedList<OafEvent>()
    /**
     * Keys whose pause was skipped by the per-company flag; a key is reported to statistics once
     * until resumeUpload removes it, matched through DiscoveryKey.equals.
     */
    val pausedUploads: MutableList<DiscoveryKey> = ArrayList<DiscoveryKey>()

    init {
        LogUtils2.logDebugLong(TAG, "DiscoverManager()")
        // The application context is kept so the shared instance does not hold on to an activity.
        this.context = context.applicationContext
        carKeyHelper = WeakHandlerManager.getInstance(this.context)
        val client = DiscoveryManager()
        client.registered = false
        // connectOaf passes this serviceConnection to bindService and binds only while
        // client.context is non-null.
        client.serviceConnection = DiscoveryServiceConnection(client)
        client.context = this.context
        discoveryClient = client
    }

    // Binds the OAF service and waits once for up to two seconds; an interrupt starts another attempt.
    fun waitForConnection() {
        // connectOaf re-enters oafLock on the same thread; wait then releases the monitor so the
        // callback's notify can run, and returns on notify or after 2000 ms. The loop breaks after
        // a single wait whatever the state, so callers must check connectionState themselves.
        synchronized(oafLock) {
            while (connectionState != STATE_CONNECTED) {
                try {
                    connectOaf()
                    oafLock.wait(2000L)
                } catch (e: InterruptedException) {
                    LogUtils2.logErrorWithTag(TAG, "checkAndWaitOafConnect() Exception:" + e.message)
                    // The retry calls connectOaf again, which returns at once if the first attempt
                    // already moved the state to CONNECTING.
                    continue
                }
                break
            }
        }
    }

    fun connectOaf() {
        LogUtils2.logDebugLong(TAG, "connectOaf")
        synchronized(oafLock) {
            // Only the DISCONNECTED state starts a bind, so repeated calls while connecting or
            // connected never start a second one.
            if (connectionState != STATE_DISCONNECTED) {
                LogUtils2.logDebugLong(TAG, "Don't need to connect again.")
                return
            }
            connectionState = STATE_CONNECTING
        }
        val callback = object : OafCallback {
            override fun onConnected() {
                // The state is set before notify so a woken waiter sees CONNECTED when it
                // re-checks.
                connectionState = STATE_CONNECTED
                synchronized(oafLock) { oafLock.notify() }
                synchronized(pendingEvents) {
                    // Each queued event is passed to carKeyHelper.handleOafEvent in the order it
                    // was offered.
                    while (!pendingEvents.isEmpty()) Objects.requireNonNull(pendingEvents.poll()).let { carKeyHelper.handleOafEvent(it!!) }
                }
            }

            override fun onDisconnected() {
                // Returning to DISCONNECTED lets the next connectOaf bind again.
                connectionState = STATE_DISCONNECTED
                synchronized(oafLock) { oafLock.notify() }
            }
        }
        val result: Boolean
        synchronized(discoveryClient) {
            if (discoveryClient.context == null) {
                result = false
            } else {
                discoveryClient.callback = callback
                val intent = Intent("com.heytap.accessory.plugin.discovery.action.RQSERVICE")
                intent.setPackage("com.heytap.accessory")
                // bindService only reports whether binding started; the connection itself arrives
                // later through serviceConnection and the callback.
                result = discoveryClient.context.bindService(intent, discoveryClient.serviceConnection, Context.BIND_AUTO_CREATE)
            }
        }
        LogUtils2.logDebugLong(TAG, "bindRequestService result $result")
        // A failed bind resets the state so a later call can retry; on success the state stays
        // CONNECTING until the callback fires.
        if (!result) {
            connectionState = STATE_DISCONNECTED
        }
    }

    /**
     * The event is queued before connecting; if a connect is already pending, connectOaf returns
     * and the event waits for that connection.
     */
    fun handleDisconnectEvent(event: OafEvent) {
        LogUtils2.logInfo(TAG, "handleOafDisconnectEvent()...")
        synchronized(pendingEvents) { pendingEvents.offer(event) }
        connectOaf()
    }

    /**
     * Maps a service result code to success. 0 gives true; 10102 clears the cached registration of
     * every passed key and broadcasts an unbind for them, then gives false; any other code gives
     * false.
     */
    fun handleResult(result: Int, pendingDevices: List<BluetoothKey>): Boolean {
        LogUtils2.logInfo(TAG, "result: " + result)
        when (result) {
            0 -> return true
            10102 -> {
                LogUtils2.logInfo(TAG, "Can't find this key, unbind the key directly")
                pendingDevices.forEach { removeRegisterResult(it) }
                CarKeyBroadcaster.getInstance(context).sendUnbindBroadcast(pendingDevices)
                return false
            }

            else -> return false
        }
    }

    /**
     * Waits once for the connection and gives up with false if it is still not connected. A key
     * with no stored true registration and a non-empty scan filter list is registered first and
     * the outcome stored; start or stop then runs whether or not that registration succeeded.
     */
    fun updateDiscovery(key: BluetoothKey, discovery: Boolean): Boolean {
        waitForConnection()
        if (connectionState != STATE_CONNECTED) {
            LogUtils2.logInfo(TAG, "Oaf is not connected")
            return false
        }
        val registered: Boolean
        synchronized(oafLock) {
            // Example: companyId "A" and carId "7" give the preference key "A7".
            val carId: String = key.companyId + key.carId
            registered = SpUtils.getBoolean(CarStatusUtils.applicationContext, "sp_name_oaf", carId)
            LogUtils2.logInfo(TAG, "getRegisterOafResultSpValue carId: $carId value: $registered")
        }
        if (!registered) {
            // Registration needs at least one scan filter, because buildRequestInfos returns null
            // for an absent or empty list.
            if (key.bundle.getParcelableArrayList<ScanFilter?>("scan_filter_list") != null
                    && !key.bundle.getParcelableArrayList<ScanFilter?>("scan_filter_list")!!.isEmpty()) {
                setRegisterResult(key, registerDiscovery(key))
            }
        }
        if (discovery) {
            return startDiscovery(key)
        } else {
            return stopDiscovery(key)
        }
    }

    fun pauseDiscovery(key: BluetoothKey) {
        val map: Map<String, Boolean> = RusUtils.pauseOafs
        // Saved data is loaded when the map is empty, and waitForRus2 runs before the map is
        // consulted.
        if (map.isEmpty()) {
            RusUtils.loadSavedData(CarStatusUtils.applicationContext)
        }
        RusUtils.waitForRus2()
        // Only an explicit false entry skips the pause: with map {"A" to false}, companyId "A" is
        // skipped and recorded, while a missing "B" defaults to true and goes on to the service.
        if (true != map.getOrDefault(key.companyId, true)) {
            LogUtils2.logDebugLong(TAG, "pauseUpload")
            val uploadKey: DiscoveryKey = DiscoveryKey(key.companyId, key.carId)
            synchronized(pausedUploads) {
                if (!pausedUploads.contains(uploadKey)) {
                    StatisticsUtils.uploadError(TAG, key.companyId, key.carId, "pauseUpload")
                    pausedUploads.add(uploadKey)
                }
            }
            return
        }
        if (connectionState != STATE_CONNECTED) {
            LogUtils2.logDebugLong(TAG, "Oaf is not connected")
            // The queued event carries the key, so the pause can be handled after reconnecting.
            handleDisconnectEvent(OafEvent(OafEvent.Companion.PAUSE_DISCOVERY, key))
            return
        }
        LogUtils2.logDebugLong(TAG, "pauseOafDiscovery")
        val requestIds: MutableList<String?> = ArrayList<String?>()
        requestIds.add(key.carId)
        if (discoveryClient != null) {
            val result: Int = discoveryClient.pauseDiscovery("com.heytap.accessory.plugin.opluscarlink", key.companyId, requestIds)
            StatisticsUtils.uploadError(TAG, key.companyId, key.carId, "pauseOafDiscovery: $result")
            // The boolean result is ignored here; the call is made for the 10102 unbind side
            // effect.
            handleResult(result, listOf(key))
        }
    }

    fun resumeDiscovery(key: BluetoothKey) {
        val map: Map<String, Boolean> = RusUtils.pauseOafs
        if (map.isEmpty()) {
            RusUtils.loadSavedData(CarStatusUtils.applicationContext)
        }
        RusUtils.waitForRus2()
        // When pausing is switched off for the company, resuming only clears the record left by
        // the skipped pause, so a later skipped pause is reported again.
        if (true != map.getOrDefault(key.companyId, true)) {
            resumeUpload(key.companyId, key.carId)
            return
        }
        if (connectionState != STATE_CONNECTED) {
            LogUtils2.logInfo(TAG, "Oaf is not connected")
            handleDisconnectEvent(OafEvent(OafEvent.Companion.RESUME_DISCOVERY, key))
            return
        }
        LogUtils2.logDebugLong(TAG, "resumeOafDiscovery")
        val requestIds: MutableList<String?> = ArrayList<String?>()
        requestIds.add(key.carId)
        if (discoveryClient != null) {
            val result: Int = discoveryClient.resumeDiscovery("com.heytap.accessory.plugin.opluscarlink", key.companyId, requestIds)
            StatisticsUtils.uploadError(TAG, key.companyId, key.carId, "resumeOafDiscovery: $result")
            handleResult(result, listOf(key))
        }
    }

    /**
     * The result is true only if the key was present; it is reported either way. The arguments
     * follow pauseDiscovery's order, company id then car id, so the keys compare equal.
     */
    fun resumeUpload(deviceType: String?, fastOtaTaskId: String?) {
        val result: Boolean = synchronized(pausedUploads) { pausedUploads.remove(DiscoveryKey(deviceType, fastOtaTaskId)) }
        StatisticsUtils.uploadError(TAG, deviceType, fastOtaTaskId, "resumeUpload $result")
    }

    /**
     * Unlike updateDiscovery this does not wait for the connection: it queues a STOP_DISCOVERY
     * event, starts a reconnect and returns false.
     */
    fun stopDiscovery(key: BluetoothKey): Boolean {
        LogUtils2.logDebugLong(TAG, "stopOafDiscovery")
        if (connectionState != STATE_CONNECTED) {
            LogUtils2.logInfo(TAG, "Oaf is not connected")
            handleDisconnectEvent(OafEvent(OafEvent.Companion.STOP_DISCOVERY, key))
            return false
        }
        val requestIds: MutableList<String?> = ArrayList<String?>()
        requestIds.add(key.carId)
        val result: Int = discoveryClient.stopDiscovery("com.heytap.accessory.plugin.opluscarlink", key.companyId, requestIds)
        if (result != 0) {
            StatisticsUtils.uploadError(TAG, key.companyId, key.carId, "stopOafDiscovery failed $result")
        }
        return handleResult(result, listOf(key))
    }

    /**
     * Same flow as stopDiscovery, sending the car id as the only request id.
     */
    fun startDiscovery(key: BluetoothKey): Boolean {
        LogUtils2.logDebugLong(TAG, "startOafDiscovery")
        if (connectionState != STATE_CONNECTED) {
            LogUtils2.logInfo(TAG, "Oaf is not connected")
            handleDisconnectEvent(OafEvent(OafEvent.Companion.START_DISCOVERY, key))
            return false
        }
        val requestIds: MutableList<String?> = ArrayList<String?>()
        requestIds.add(key.carId)
        val result: Int = discoveryClient.startDiscovery("com.heytap.accessory.plugin.opluscarlink", key.companyId, requestIds)
        if (result != 0) {
            StatisticsUtils.uploadError(TAG, key.companyId, key.carId, "startOafDiscovery failed $result")
        }
        return handleResult(result, listOf(key))
    }

    /**
     * The service call runs under oafLock, so it cannot interleave with the registration-cache
     * reads and writes or with waitForConnection.
     */
    fun registerDiscovery(keys: BluetoothKey): Boolean {
        LogUtils2.logDebugLong(TAG, "registerOafDiscovery")
        waitForConnection()
        if (connectionState != STATE_CONNECTED) {
            LogUtils2.logInfo(TAG, "Oaf is not connected")
            return false
        }
        synchronized(oafLock) {
            val result: Int = discoveryClient.registerDiscoveryRequest("com.heytap.accessory.plugin.opluscarlink", keys.companyId, buildRequestInfos(keys))
            if (result != 0) {
                StatisticsUtils.uploadError(TAG, keys.companyId, keys.carId, "registerOafDiscovery failed $result")
                // Code 10002 also shows the bluetooth_not_opened toast before handleResult maps
                // the code to false.
                if (result == 10002) {
                    CarStatusUtils.showToastResIdWithContext(R.string.bluetooth_not_opened, context)
                }
            }
            return handleResult(result, listOf(keys))
        }
    }

    /**
     * A false outcome is stored as well; because updateDiscovery registers whenever the stored
     * value is not true, the next update tries again.
     */
    fun setRegisterResult(keys: BluetoothKey, result: Boolean) {
        synchronized(oafLock) {
            val carId: String = keys.companyId + keys.carId
            LogUtils2.logInfo(TAG, "setRegisterOafResultSpValue carId: $carId value: $result")
            SpUtils.putBoolean(CarStatusUtils.applicationContext, result, "sp_name_oaf", carId)
        }
    }

    fun removeRegisterResult(keys: BluetoothKey) {
        synchronized(oafLock) {
            val carId: String = keys.companyId + keys.carId
            LogUtils2.logInfo(TAG, "removeRegisterOafResultSpValue key: $carId")
            SpUtils.remove(CarStatusUtils.applicationContext, "sp_name_oaf", carId)
        }
    }

    /**
     * One statistics record is uploaded per device before the whole list is unregistered in a
     * single call.
     */
    fun unregisterDevices(pendingDevices: List<BluetoothKey>) {
        pendingDevices.forEach(Consumer { device: BluetoothKey? ->
            StatisticsUtils.uploadError(
                TAG, device!!.companyId, device.carId,
                "unregisterDevices " + device + " from carkeyevent"
            )
        })
        unregisterDiscovery(pendingDevices)
    }

    fun unregisterDiscovery(pendingDevices: List<BluetoothKey>) {
        LogUtils2.logDebugLong(TAG, "unRegisterOafDiscovery")
        if (connectionState != STATE_CONNECTED) {
            LogUtils2.logInfo(TAG, "Oaf is not connected")
            // A single UNREGISTER_DISCOVERY event holds a copy of the whole list, so the devices
            // are replayed together after reconnecting.
            val pendingEvent: OafEvent = OafEvent()
            pendingEvent.pendingDevices = ArrayList<BluetoothKey?>()
            pendingEvent.type = OafEvent.Companion.UNREGISTER_DISCOVERY
            (pendingEvent.pendingDevices as ArrayList<BluetoothKey?>).addAll(pendingDevices)
            handleDisconnectEvent(pendingEvent)
            return
        }
        val requestIds: MutableList<String?> = ArrayList<String?>()
        pendingDevices.forEach(Consumer { device: BluetoothKey? -> requestIds.add(device!!.carId) })
        // All car ids go in one request under the first device's companyId; an empty list sends
        // nothing, and the service result is not checked.
        if (!pendingDevices.isEmpty()) {
            discoveryClient.unregisterDiscoveryRequest(
                "com.heytap.accessory.plugin.opluscarlink",
                pendingDevices.get(0).companyId,
                requestIds
            )
        }
    }

    /**
     * A queued operation: request holds the single key for start, stop, pause and resume, and
     * pendingDevices holds the list for unregister. The no-argument constructor leaves type at 0,
     * which matches none of the constants.
     */
    class OafEvent {
        var pendingDevices: MutableList<BluetoothKey?> = ArrayList()

        var type: Int = 0

        var request: BluetoothKey? = null

        constructor()

        constructor(type: Int, request: BluetoothKey) {
            this.pendingDevices = ArrayList()
            this.type = type
            this.request = request
        }

        companion object {
            const val UNREGISTER_DISCOVERY: Int = 2

            const val START_DISCOVERY: Int = 3

            const val STOP_DISCOVERY: Int = 4

            const val RESUME_DISCOVERY: Int = 5

            const val PAUSE_DISCOVERY: Int = 6
        }
    }

    /**
     * Value equality on both fields lets pausedUploads find entries through contains and remove;
     * hashCode hashes the same two fields, so equal keys hash alike.
     */
    class DiscoveryKey(val deviceType: String?, val deviceId: String?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            // The exact class check keeps a subclass instance from comparing equal.
            if (other == null || DiscoveryKey::class.java != other.javaClass) return false

            val that: DiscoveryKey = other as DiscoveryKey

            return deviceId == that.deviceId && deviceType == that.deviceType
        }

        override fun hashCode(): Int {
            return Objects.hash(deviceType, deviceId)
        }
    }

    companion object {
        @Volatile
        var instance: DiscoverManager? = null

        private const val TAG = "DiscoverManager"

        private const val STATE_DISCONNECTED = 2

        private const val STATE_CONNECTED = 0

        private const val STATE_CONNECTING = 1

        val instanceLock = Any()
        fun getInstance(context: Context): DiscoverManager {
            if (instance == null) {
                synchronized(instanceLock) {
                    if (instance == null) {
                        instance = DiscoverManager(context)
                    }
                }
            }
            // After the first creation the context argument is ignored.
            return instance!!
        }

        /**
         * Builds one RequestInfo per scan filter, each with filterId set to the car id; three
         * filters give three entries sharing that id. An absent or empty list gives null.
         */
        fun buildRequestInfos(key: BluetoothKey): MutableList<RequestInfo?>? {
            val scanFilterList: List<ScanFilter?>? = key.bundle.getParcelableArrayList<ScanFilter?>("scan_filter_list")
            if (scanFilterList != null && !scanFilterList.isEmpty()) {
                val requestInfos: MutableList<RequestInfo?> = ArrayList<RequestInfo?>(scanFilterList.size)
                for (scanFilter in scanFilterList) {
                    val requestInfo: RequestInfo = RequestInfo()
                    requestInfo.scanFilter = scanFilter
                    requestInfo.filterId = key.carId
                    requestInfos.add(requestInfo)
                }
                return requestInfos
            }
            return null
        }
    }
}
