/*
 * Holds cloud-delivered settings: upload rules, the global hosts for the BIZ and TECH tags, and
 * per-event rule and blacklist maps. Assigning appConfig passes the object through
 * adjustAppConfig, which clamps each upload and hash field into its MIN..MAX range. Assigning
 * globalDomainList copies each entry's host into bizGlobalDomain or techGlobalDomain according to
 * its tag. The two map setters build a fresh map keyed by eventType_eventId and swap it in whole,
 * so readers never see a half-filled map.
 */
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig

import com.heytap.nearx.cloudconfig.AreaHostEntity
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.HASH_UPLOAD_INTERVAL_COUNT_MAX
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.HASH_UPLOAD_INTERVAL_COUNT_MIN
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.UPLOAD_HASH_TIME_MAX
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.UPLOAD_HASH_TIME_MIN
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.UPLOAD_INTERVAL_COUNT_MAX
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.UPLOAD_INTERVAL_COUNT_MIN
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.UPLOAD_INTERVAL_TIME_MAX
import com.oplus.nearx.track.internal.common.Constants.UploadStrategy.UPLOAD_INTERVAL_TIME_MIN
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.utils.logger
import java.util.concurrent.ConcurrentHashMap

class AppGlobalCloudConfig {

    companion object {
        private const val TAG = "AppGlobalCloudConfig"

        // 全球tag
        private const val BIZ = "BIZ"
        private const val TECH = "TECH"

    }

    // 上传规则
    var appConfig = AppConfigEntity()
        set(value) {
            // Stores the same instance that was passed in, because adjustAppConfig edits its
            // fields in place and then returns it.
            field = adjustAppConfig(value)
        }

    /**
     * Holds the host of the last BIZ-tagged entry in globalDomainList (techGlobalDomain does the
     * same for TECH); if a newer list has no entry for a tag, the earlier host stays.
     */
    var bizGlobalDomain:String = ""

    var techGlobalDomain:String = ""

    // 事件规则map
    var eventRuleMap: Map<String, EventRuleEntity> =
        emptyMap()
        private set

    // 黑名单事件map
    var blackEventRuleMap: Map<String, EventBlackEntity> = emptyMap()
        private set

    /**
     * Each field gets a max check and then a min check: an uploadIntervalCount above
     * UPLOAD_INTERVAL_COUNT_MAX drops to that max, one below UPLOAD_INTERVAL_COUNT_MIN rises to
     * that min, and in-range values pass through unchanged.
     */
    private fun adjustAppConfig(config: AppConfigEntity): AppConfigEntity {
        if (config.uploadIntervalCount > UPLOAD_INTERVAL_COUNT_MAX) {
            config.uploadIntervalCount = UPLOAD_INTERVAL_COUNT_MAX
        }

        if (config.uploadIntervalCount < UPLOAD_INTERVAL_COUNT_MIN) {
            config.uploadIntervalCount = UPLOAD_INTERVAL_COUNT_MIN
        }

        if (config.uploadIntervalTime > UPLOAD_INTERVAL_TIME_MAX) {
            config.uploadIntervalTime = UPLOAD_INTERVAL_TIME_MAX
        }

        if (config.uploadIntervalTime < UPLOAD_INTERVAL_TIME_MIN) {
            config.uploadIntervalTime = UPLOAD_INTERVAL_TIME_MIN
        }

        if (config.hashTimeFrom > UPLOAD_HASH_TIME_MAX) {
            config.hashTimeFrom = UPLOAD_HASH_TIME_MAX
        }

        if (config.hashTimeFrom < UPLOAD_HASH_TIME_MIN) {
            config.hashTimeFrom = UPLOAD_HASH_TIME_MIN
        }

        if (config.hashTimeUntil > UPLOAD_HASH_TIME_MAX) {
            config.hashTimeUntil = UPLOAD_HASH_TIME_MAX
        }

        if (config.hashTimeUntil < UPLOAD_HASH_TIME_MIN) {
            config.hashTimeUntil = UPLOAD_HASH_TIME_MIN
        }

        if (config.hashUploadIntervalCount > HASH_UPLOAD_INTERVAL_COUNT_MAX) {
            config.hashUploadIntervalCount = HASH_UPLOAD_INTERVAL_COUNT_MAX
        }

        if (config.hashUploadIntervalCount < HASH_UPLOAD_INTERVAL_COUNT_MIN) {
            config.hashUploadIntervalCount = HASH_UPLOAD_INTERVAL_COUNT_MIN
        }

        return config
    }

    //设置域名列表
    var globalDomainList: List<AreaHostEntity> = emptyList()
        set(value) {
            // When several entries share a tag, the host of the last one wins.
            for (globalDomain in value) {
                when (globalDomain.tag) {
                    TECH -> {
                        techGlobalDomain = globalDomain.host
                    }
                    BIZ -> {
                        bizGlobalDomain = globalDomain.host
                    }
                    else -> {
                        // Entries with any other tag are logged but still kept in the stored list.
                        logger.e(TAG, "globalDomain tag not in [BIZ,TECH]")
                    }
                }
            }
            field = value

        }

    fun setBlackEventRuleMap(blackEventList: List<EventBlackEntity>) {

        // An empty list returns early, so the previous blacklist map stays in force and is not
        // cleared.
        if (blackEventList.isEmpty()) {
            return
        }

        val blackEventRuleMap = ConcurrentHashMap<String, EventBlackEntity>()

        blackEventList.forEach {
            // The key joins eventType and eventId with an underscore, so 1 and 42 give "1_42"; a
            // later entry with the same key overwrites the earlier one.
            val eventRuleKey = it.eventType.toString() + "_" + it.eventId.toString()
            blackEventRuleMap[eventRuleKey] = it

        }

        // The map is filled before it is assigned, so a reader holding the old reference never
        // sees a partial map.
        this.blackEventRuleMap = blackEventRuleMap
    }

    fun setEventRuleMap(eventRuleList: List<EventRuleEntity>) {

        // As with the blacklist, an empty list keeps the existing rules.
        if (eventRuleList.isEmpty()) {
            return
        }

        val eventRuleNewMap = ConcurrentHashMap<String, EventRuleEntity>()

        eventRuleList.forEach {
            val eventRuleKey = it.eventType.toString() + "_" + it.eventId.toString()
            // This uses the same eventType_eventId key format as blackEventRuleMap.
            eventRuleNewMap[eventRuleKey] = it

        }

        this.eventRuleMap = eventRuleNewMap
    }
}
