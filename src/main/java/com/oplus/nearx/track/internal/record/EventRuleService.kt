/*
 * Applies the remote event-rule map, keyed by event group and id joined with an underscore, as a
 * whitelist for tracked events. When the map is non-empty, unlisted events are dropped and listed
 * ones get their header switch, track type, upload type, data type and network type copied from
 * the rule. Rules with track type 2 or 4 also require that type to be in TrackTypeHelper's enabled
 * list. checkIsRealtimeEvent reads the same map to report whether an event's rule marks realtime
 * upload.
 */
package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.utils.TrackTypeHelper
import com.oplus.nearx.track.internal.utils.logger

object EventRuleService {

    fun eventRuleFilter(trackBean: TrackBean, appId: Long): TrackBean? {
        val filterMap = TrackApi.getInstance(appId).getRemoteConfigManager().eventRuleConfig
        return filterEventInternal(appId, trackBean, filterMap)
    }

    fun checkIsRealtimeEvent(
        appID: Long,
        eventGroup: String,
        eventId: String
    ): Boolean {
        // An invalid app id, blank name, missing config or missing rule answers false rather than
        // throwing.
        if (appID <= 0) {
            return false
        }
        if (eventGroup.isBlank() || eventId.isBlank()) {
            return false
        }
        val eventConfig = TrackApi.getInstance(appID).getRemoteConfigManager().eventRuleConfig
        if (eventConfig == null || eventConfig.isEmpty()) {
            return false
        }
        val key = "${eventGroup}_$eventId"
        val ruleEntity = eventConfig[key] ?: return false

        return ruleEntity.uploadType == UploadType.REALTIME.value()
    }

    fun filterEventInternal(
        appId: Long,
        trackBean: TrackBean,
        filterMap: Map<String, EventRuleEntity>
    ): TrackBean? {
        // An empty map means no whitelist is configured, so every event passes without its fields
        // being updated.
        if (filterMap.isEmpty()) {
            return trackBean
        }
        val key = "${trackBean.event_group}_${trackBean.event_id}"
        val eventRuleEntity = filterMap[key]
        if (eventRuleEntity == null) {
            // 如果事件不在白名单上，丢弃该事件
            logger.logCore("TrackRecord", "appId=[$appId], result=[success:false, msg:\"event is not on the whitelist\"], data=[$trackBean]")
            return null
        }
        // Only types 2 and 4 are gated; checkTrackType runs before the latest binary is read and
        // parsed into the enabled list.
        if (eventRuleEntity.trackType == 4 || eventRuleEntity.trackType == 2) {
            TrackTypeHelper.checkTrackType()
            val trackTypeBinary = TrackTypeHelper.getLastedTrackTypeBinary()
            val trackTypeList = TrackTypeHelper.parasTrackTypeList(trackTypeBinary)
            if (trackTypeList.isEmpty()) {
                logger.d("DataFilterList", "appId=[$appId] EventFilter: filterEventInternal() trackTypeList is empty,can not upload")
                return null
            }
            // For example, a rule with track type 4 while only type 2 is enabled drops the event.
            if (trackTypeList.contains(eventRuleEntity.trackType)) {
                updateTrackBeanByEventRule(trackBean, eventRuleEntity)
            } else {
                logger.logCore("TrackRecord", "appId=[$appId], result=[success:false, msg:\"event is disabled by setTrackTypeEnable\"], data=[$trackBean]")
                return null
            }
        } else {
            updateTrackBeanByEventRule(trackBean, eventRuleEntity)
        }
        return trackBean
    }

    /**
     * To update some fields of trackBean
     */
    private fun updateTrackBeanByEventRule(trackBean: TrackBean, eventEntity: EventRuleEntity) {
        trackBean.head_switch = eventEntity.headSwitch
        trackBean.track_type = eventEntity.trackType
        trackBean.upload_type = eventEntity.uploadType
        trackBean.data_type = eventEntity.dataType
        // Realtime events keep their existing event_net_type; others get Wi-Fi only for the exact
        // text "WIFI", and any other value, such as "wifi", means all networks.
        if (eventEntity.uploadType != UploadType.REALTIME.value()) {
            when (eventEntity.acceptNetType) {
                "WIFI" -> trackBean.event_net_type =
                    EventNetType.NET_TYPE_WIFI
                else -> trackBean.event_net_type = EventNetType.NET_TYPE_ALL_NET
            }
        }
    }

}
