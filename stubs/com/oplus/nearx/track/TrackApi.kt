// Stand-in for the tracking SDK's entry point (com.oplus.nearx.track.TrackApi): one instance per app id,
// set up once for the process (StaticConfig) and per app id (Config: key and secret). track() keeps each
// event (group, id, fields, time) of an initialised instance in a bounded in-memory queue and logs it;
// there is no upload server here. Events tracked before init() are dropped, as the SDK does.
package com.oplus.nearx.track

import android.app.Application
import android.util.Log
import org.json.JSONObject
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

class TrackApi private constructor(val appId: Long) {

    class StaticConfig private constructor(
        val region: String,
        val enableLog: Boolean,
        val enableTrackInCurrentProcess: Boolean
    ) {
        class Builder(private val region: String) {
            private var enableLog = false
            private var enableTrackInCurrentProcess = false

            fun enableLog(enable: Boolean): Builder = apply { enableLog = enable }

            fun enableTrackInCurrentProcess(enable: Boolean): Builder = apply { enableTrackInCurrentProcess = enable }

            fun build(): StaticConfig = StaticConfig(region, enableLog, enableTrackInCurrentProcess)
        }
    }

    class Config private constructor(val appKey: String, val appSecret: String) {
        class Builder(private val appKey: String, private val appSecret: String) {
            fun build(): Config = Config(appKey, appSecret)
        }
    }

    /** One tracked event. */
    class Event(val group: String, val eventId: String, val fields: Map<String, String?>, val time: Long)

    @Volatile
    private var config: Config? = null
    private val events = ArrayDeque<Event>()

    var customClientId: String? = null
    val clientId: String? get() = customClientId
    val appKey: String get() = config?.appKey ?: ""
    val appSecret: String get() = config?.appSecret ?: ""

    /** Largest size in bytes the event store may reach. */
    var maxCacheSize: Long = 10L * 1024 * 1024

    val hasInit: Boolean get() = config != null

    fun init(config: Config): Boolean {
        if (this.config != null) return false
        this.config = config
        return true
    }

    fun track(group: String, eventId: String, fields: Map<String, String?>?) {
        if (config == null) {
            Log.w(TAG, "appId=$appId not initialised, drop $group/$eventId")
            return
        }
        val event = Event(group, eventId, HashMap(fields ?: emptyMap()), System.currentTimeMillis())
        synchronized(events) {
            if (events.size >= MAX_EVENTS) events.removeFirst()
            events.addLast(event)
        }
        if (staticConfig?.enableLog == true) Log.d(TAG, "appId=$appId track $group/$eventId ${event.fields}")
    }

    fun track(group: String, eventId: String, fields: JSONObject?) {
        val map = HashMap<String, String?>()
        fields?.keys()?.forEach { key -> map[key] = fields.opt(key)?.toString() }
        track(group, eventId, map)
    }

    /** The events kept so far, oldest first. */
    fun trackedEvents(): List<Event> = synchronized(events) { ArrayList(events) }

    companion object {
        private const val TAG = "Track.TrackApi"
        private const val MAX_EVENTS = 500
        private val instances = ConcurrentHashMap<Long, TrackApi>()

        @Volatile
        var staticConfig: StaticConfig? = null
            private set

        @Volatile
        var application: Application? = null
            private set

        /** Every instance made so far, by app id. */
        @JvmStatic
        val instanceForApp: Map<Long, TrackApi> get() = instances

        @JvmStatic
        fun getInstance(appId: Long): TrackApi = instances.getOrPut(appId) { TrackApi(appId) }

        /** Sets the process-wide config once; later calls return false and change nothing. */
        @JvmStatic
        @Synchronized
        fun staticInitIfUninitialized(application: Application, config: StaticConfig): Boolean {
            if (staticConfig != null) return false
            this.application = application
            staticConfig = config
            return true
        }
    }
}
