/*
 * Sets up crash tracking in three steps. It installs a global adapter that turns each recorded
 * ExceptionEntity into an event on the TrackApi of that entity's module. It gives the app instance
 * a default exception process when it has none. It then registers a collector whose filter keeps
 * only exceptions whose stack mentions this SDK's package.
 */
package com.oplus.nearx.track.internal.autoevent

import com.oplus.nearx.track.ExceptionAdapter
import com.oplus.nearx.track.IExceptionProcess
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.TrackExceptionCollector
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.db.ExceptionEntity
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import com.oplus.nearx.track.internal.utils.getStackMsg
import com.oplus.nearx.track.internal.utils.logger
import com.oplus.nearx.visulization_assist.TrackSerializable
import org.json.JSONObject

object StatExceptionHandler {

    /**
     * 初始化崩溃异常统计
     */
    internal fun init() {
        ExceptionAdapter.setExceptionAdapter(object : ExceptionAdapter() {
            // The entity's track fields are copied into a JSON object before sending, and true is
            // returned once track has been called.
            override fun recordException(entity: ExceptionEntity): Boolean {
                val trackApi = TrackApi.getInstance(entity.moduleId)
                val jsonObject = JSONObject()
                TrackParseUtil.convertToJsonByTrackField(entity, jsonObject)
                // The escaped dollar signs make the event group and id the literal strings
                // $preset_event and $app_crash.
                trackApi.track("\$preset_event", "\$app_crash", jsonObject)
                logger.d("TrackCrash", "recordException----->${entity.exception}")
                return true
            }
        })

        val instanceForApp = TrackApi.instanceForApp
        // A process the app set earlier is kept, and nothing happens if instanceForApp is null.
        if (instanceForApp?.exceptionProcess == null) {
            instanceForApp?.exceptionProcess = object : IExceptionProcess {
                // The default accepts every exception and reports the app's version code as its
                // module version.
                override fun filter(thread: Thread?, e: Throwable?): Boolean {
                    return true
                }

                override fun getKvProperties(): TrackSerializable? {
                    return null
                }

                override fun getModuleVersion(): String {
                    return PhoneMsgUtil.getVersionCode().toString()
                }
            }
        }

        // This collector uses the global context and a fixed module id, apart from the app
        // instance above.
        TrackExceptionCollector.get(GlobalConfigHelper.context, 30388L)
            .setExceptionProcess(object : IExceptionProcess {
                // App exceptions whose stack text lacks the SDK package name are dropped here.
                override fun filter(t: Thread, e: Throwable): Boolean {
                    //只统计本SDK自身的异常
                    return e.getStackMsg().contains("com.oplus.nearx.track")
                }

                override fun getKvProperties(): TrackSerializable? {
                    return null
                }

                override fun getModuleVersion(): String {
                    // This collector reports a fixed version string, not the app's version code.
                    return "3.4.9.4"
                }
            })

    }
}
