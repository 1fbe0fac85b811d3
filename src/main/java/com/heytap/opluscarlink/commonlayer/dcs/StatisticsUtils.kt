/*
 * Sends analytics events through ChattyEventReporter, each named by a log tag and an event id and
 * carrying string properties. Calls to upload made before init are held in a concurrent queue.
 * init starts the tracking SDK, registers the activity lifecycle tracker once and stores the app
 * code for the Application. It then sets the ready flag and drains the queue on an IO coroutine.
 * The nested objects each build the property map for one kind of event and pass it to upload with
 * a fixed tag and id, except CalnoMexStatistics, whose event id comes from the caller.
 */
package com.heytap.opluscarlink.commonlayer.dcs

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import apputils.AppUtils2
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.utils.LogUtils2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lifecycle.ActivityTracker
import track.AppFireWallProvider
import tracksdk.TrackerManager
import tracking.ChattyEventReporter

/**
 * 数据上报类
 */
object StatisticsUtils {

    private const val TAG = "StatisticsUtils"

    internal data class StatisticsMessage(
        val logTag: String,
        val evenId: String,
        val map: Map<String, String?>?
    )

    @Volatile
    private var inited = false
    /**
     * Holds upload calls made before init; a lock-free queue lets callers and the flush coroutine
     * offer and poll at the same time.
     */
    private val pendingUploads = ConcurrentLinkedQueue<StatisticsMessage>()
    /**
     * Last upload time per key, read by timeIntervalBetweenLastUpload under eventName followed by
     * localTag; a plain HashMap with no lock.
     */
    val uploadCache = HashMap <String, Long>()
    val intervalCache = HashMap<String, Long>()

    /**
     * Calls in the same clock hour with the same names give the same string; for example,
     * eventName "E" and localTag "T" give "ET" followed by ten digits for year, month, day and
     * hour, formatted in the default locale.
     */
    fun merge(localTag: String, eventName: String): String {
        val dateFormat = SimpleDateFormat("yyyyMMddHH", Locale.getDefault())
        val dateString = dateFormat.format(Date())
        return "$eventName$localTag$dateString"
    }

    /**
     * Returns the milliseconds since the stored time, or -1 when nothing is stored; a stored 1000
     * and a clock of 1500 give 500, so -1 means never rather than a gap.
     */
    fun timeIntervalBetweenLastUpload(localTag: String, eventName: String): Long {
        val nowTime = System.currentTimeMillis()
        val preUploadTime = uploadCache[eventName + localTag]
        return if (preUploadTime != null) {
            nowTime - preUploadTime
        } else {
            -1
        }
    }
    /**
     * The context's applicationContext must be the Application, or the casts below throw. The
     * ready flag is set only after the SDK starts and the app code is stored, so no upload is
     * reported before that setup.
     */
    fun init(context: Context){
        TrackerManager.initialize(context)
        // 注册 Activity 生命周期回调（仅注册一次）
        context.applicationContext?.let {
            val tracker = ActivityTracker.Holder.INSTANCE
            val application = it as Application
            // Locking on the shared tracker and checking its flag keeps the callbacks from being
            // registered twice, even if init runs on two threads at once.
            synchronized(tracker) {
                if (!tracker.registered) {
                    application.registerActivityLifecycleCallbacks(tracker)
                    tracker.registered = true
                }
            }
        }
        AppFireWallProvider.state
        context.applicationContext?.let {
            val tracker = ActivityTracker.Holder.INSTANCE
            val application = it as Application
            synchronized(tracker) {
                if (!tracker.registered) {
                    application.registerActivityLifecycleCallbacks(tracker)
                    tracker.registered = true
                }
            }
        }

        val appCode = "YOUR_APP_CODE"

        if (TextUtils.isEmpty(appCode)) {
            Log.w("OplusTrack-OplusTrack", "AppCode is empty.")
        }

        // An empty code is only logged above and is still stored here.
        AppUtils2.appCodes.put(context.applicationContext as Application, appCode)
        TrackerManager.initialize(context)

        inited = true
        // Drains events queued before the flag was set, off the calling thread, so init can return
        // before they are reported.
        CoroutineScope(Dispatchers.IO).launch {
            flush()
        }
    }

    /**
     * poll can return null when another flush takes the last item between the check and the poll;
     * the null-safe call skips that case, and each message goes to only one caller.
     */
    private fun flush() {
        while (pendingUploads.isNotEmpty()) {
            this.pendingUploads.poll()?.let {
                upload(it.logTag, it.evenId, it.map)
            }
        }
    }


    /**
     * Logs under the API name, then reports with null ids sent as empty strings.
     */
    fun uploadError(apiName:String, companyId:String?, carId:String?, message:String){
        LogUtils2.logErrorWithTag(apiName,"companyId[$companyId], carId[$carId]: $message")
        val map = hashMapOf<String, String?>()
        map["key_bind_car_id"] = carId ?: ""
        map["key_bind_car_company_id"] = companyId ?: ""
        map["message"] = message
        upload("3039611", "303961101", map)
    }

    /**
     * 上报数据
     * @param evenId 事件id
     * @param map 上报的key/value
     */
    fun upload(logTag:String, evenId: String, map: Map<String, String?>?) {
        // The second check covers init setting the flag and draining the queue just before this
        // offer; without it the message would stay queued, since later uploads report directly and
        // do not flush.
        if(!inited){
            val work =  StatisticsMessage(logTag, evenId, map)
            this.pendingUploads.offer(work)
            if (inited) {
                flush()
            }
            return
        }

        LogUtils2.logDebugLong(TAG, "uploadRegularly, logTag:$logTag  ,evenId:$evenId map:$map")
        // A null map reports the event with no properties; otherwise every entry is copied into
        // the reporter's properties.
        if (map != null) {
            val tracker = ChattyEventReporter(logTag, evenId)
            tracker.properties.putAll(map)
            tracker.reportChattyEvent()
        } else {
            val tracker = ChattyEventReporter(logTag, evenId)
            tracker.reportChattyEvent()
        }
    }

    /**
     * 卡片曝光数据上报
     */
    object CardExposureStatistics {
        /**
         * Reports only when the value changes from false to true: setting true twice reports once,
         * and setting false lets the next true report again.
         */
        var exceptionState: Boolean = false
            set(value) {
                if (value && !field) {
                    val map = hashMapOf<String, String?>()
                    map["key_car_app_exception"] = "2"
                    upload("3039607", "303960702", map)
                }
                field = value
            }
        //是否进行卡片数据上报
        var enabled: Boolean = true

        fun uploadTinyScreen(tiny: Int) {
            LogUtils2.logErrorWithTag(TAG, "uploadCardExposureInMiniApp: tiny:$tiny")
            val map = hashMapOf<String, String?>()
            map["key_tiny_screen"] = tiny.toString()
            upload("3039607", "303960703", map)
        }

        /**
         * 卡片曝光数据上报
         * @param source 数据的来源
         */
        fun uploadExposure(source: Int, companyId: String, carId: String?) {
            val map = hashMapOf<String, String?>()
            map["company_id"] = companyId
            map["car_id"] = carId
            map["source"] = source.toString()
            upload("3039607", "303960704", map)
        }
    }

    /**
     * 扫描结果数据上报
     */
    object ScanStatistics {
        fun uploadScanResult(
            type: String, packageName: String, sendSucceed: Boolean, totalTime: Long, method: String
        ) {
            // The Boolean and Long are sent as text; true and 1500 become "true" and "1500".
            val map = hashMapOf<String, String?>()
            map["key_scan_car_app_start_state"] = type
            // 车身应用包名
            map["key_scan_car_app_package_name"] = packageName
            map["key_scan_send_succeed"] = sendSucceed.toString()
            map["key_scan_total_time"] = totalTime.toString()
            map["key_scan_method"] = method
            upload("3039601", "303960102", map)
        }
    }

    /**
     * 绑定状态数据上报
     */
    object BindStatistics {
        fun uploadBindResult(type: String?, companyId: String?, carId: String?) {
            val map = hashMapOf<String, String?>()
            // 绑定成功/失败
            map["result"] = type
            map["company_id"] = companyId
            map["car_id"] = carId
            upload("3039606", "303960602", map)
        }
    }

    /**
     * 车内吾车产品升级服务数据上报
     */
    object UpdateStatistics {
        // 请求时间和升级消息返回时间上报
        fun uploadUpdateTime(requestTime: Long?, updateTime: Long?, companyId: String?) {
            val map = hashMapOf<String, String?>()
            // A null time is sent as "0", so a missing time and a zero time look the same in the
            // report.
            map["request_time"] = requestTime?.toString() ?: "0"
            map["update_time"] = updateTime?.toString() ?: "0"
            map["companyId"] = companyId ?: ""
            upload("3039608", "303960802", map)
        }
    }

    /**
     * 车内吾车产品配置上报
     */
    object ConnectStatistics {
        // 配置文件来源上报
        fun uploadSource(source: String) {
            val map = hashMapOf<String, String?>()
            map["source"] = source
            upload("3039605", "303960501", map)
        }

        // 通知到的品牌配置成功或者失败上报
        fun uploadCompanyResult(result: String?, companyId: String, carId: String) {
            val map = hashMapOf<String, String?>()
            map["car_id"] = carId
            map["company_id"] = companyId
            map["result"] = result
            upload("3039605", "303960504", map)
        }

        // 各车型获取配置文件结果上报
        fun uploadModelResult(result: Int, carId: String?, modelId: String?) {
            val map = hashMapOf<String, String?>()
            // Only a null carId is replaced by an empty string; a null modelId stays null.
            map["key_company_id"] = carId ?: ""
            map["key_model_id"] = modelId
            map["result"] = result.toString()
            upload("3039605", "303960505", map)
        }
    }

    object WelvoFenStatistics {
        fun uploadWelvoFenEnable(isEnable: Boolean?, carId: String?, companyId: String?) {
            // Any null argument logs and drops the event, so a report needs all three values.
            if (isEnable == null) {
                LogUtils2.logErrorWithTag(TAG, "keyState is null , do not uploadWelvoFenEnableEvent")
                return
            }
            if (carId == null) {
                LogUtils2.logErrorWithTag(TAG, "carId is null , do not uploadWelvoFenEnableEvent")
                return
            }
            if (companyId == null) {
                LogUtils2.logErrorWithTag(TAG, "companyId is null , do not uploadWelvoFenEnableEvent")
                return
            }
            val isEnableStr = if (isEnable) "1" else "2"
            val map = hashMapOf<String, String?>()
            map["key_bluetooth_key_state"] = isEnableStr
            map["key_bind_car_id"] = carId
            map["key_bind_car_company_id"] = companyId
            upload("3039604", "303960401", map)
        }
    }

    object CalnoMexStatistics {
        fun uploadCalnoMex(uuid: String, calnoMex: CalnoMex) {
            // A missing carInfo sends an empty car id.
            val carId:String? = calnoMex.carInfo?.carId
            val map = hashMapOf<String, String?>()
            map["key_bind_car_id"] = carId ?: ""
            map["key_bind_car_company_id"] = calnoMex.companyId
            map["message_type"] = calnoMex.message.messageType
            map["sub_type"] = calnoMex.message.subType
            map["serial_id"] = calnoMex.serialId
            upload("3039612", uuid, map)
        }
    }
}
