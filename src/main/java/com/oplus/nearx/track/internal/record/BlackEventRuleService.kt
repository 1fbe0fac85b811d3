/*
 * Decides whether a tracked event is dropped, trimmed or passed through, using a remote black-list
 * rule map keyed by event group and id joined with an underscore. blackListEventFilter fetches the
 * app's map and hands it to filterEventBlackInternal, which looks up the rule and asks
 * dealBlackEvent for a verdict. A rule naming keys removes those keys from the event's event_info
 * JSON and keeps the event, while a rule without keys drops it. Either action happens only when
 * the rule's operation list is empty or contains the device's operation value.
 */
package com.oplus.nearx.track.internal.record

import android.text.TextUtils
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.getStackMsg
import com.oplus.nearx.track.internal.utils.logger
import org.json.JSONException
import org.json.JSONObject

object BlackEventRuleService {
    /**
     * Device operation value shared across calls; it is re-queried on each call while still empty.
     */
    private var operation = ""

    fun blackListEventFilter(trackBean: TrackBean, appId: Long): TrackBean? {
        val filterMap = TrackApi.getInstance(appId).getRemoteConfigManager().getBlackEventRuleConfig()
        return filterEventBlackInternal(appId, trackBean, filterMap)
    }

    fun filterEventBlackInternal(
        appId: Long,
        trackBean: TrackBean,
        filterMap: Map<String, EventBlackEntity>
    ): TrackBean? {
        operation = if (operation.isEmpty()) PhoneMsgUtil.getOperation() else operation
        // For group "app" and id "open" the lookup key is "app_open"; a null result tells the
        // caller to drop the event.
        val key = "${trackBean.event_group}_${trackBean.event_id}"
        val eventBlackEntity = filterMap[key]
        //it  not exist in blackList
        if (eventBlackEntity == null) {
            return trackBean
        }
        //it in blackList  use black rule
        if (dealBlackEvent(appId, eventBlackEntity, operation, trackBean)) {
            logger.d("DataFilterBlackList", "appId=[$appId] EventFilter: blackList is open , [eventType=${trackBean.event_group}]_[eventId=${trackBean.event_id}] is in the whiteList range,can't upload")
            return null
        }
        return trackBean
    }

    /**
     * 黑名单过滤
     */
    private fun dealBlackEvent(
        appId: Long,
        eventRuleEntity: EventBlackEntity,
        operation: String,
        trackBean: TrackBean
    ): Boolean {
        try {
            var blackKey: String = eventRuleEntity.getBlackKey()
            val blackKey1: String = blackKey.trim()
            blackKey = blackKey1
            var isDeleteKey = true
            // A blank key list or a literal "[]" means there is nothing to strip, so a matching
            // rule drops the whole event.
            if (blackKey.length == 0 || TextUtils.equals(blackKey1, "[]")) {
                isDeleteKey = false
            }
            val operationBlackList: String = eventRuleEntity.getOperationBlackList()
            if (operationBlackList.length == 0 || TextUtils.equals(
                    operationBlackList.trim(),
                    "[]"
                )
            ) {
                if (isDeleteKey) {
                    deleteKey(blackKey, trackBean)
                    return false
                }
            } else {
                logger.d("DataFilterBlackList", "appId=[$appId] EventFilter: is contains operation = [${operationBlackList.contains(operation)}]")
                // The check is a substring match on the raw list text; an unknown operation never
                // matches, so the event is kept.
                if (operation.isEmpty() || !operationBlackList.contains(operation)) {
                    return false
                }
                if (isDeleteKey) {
                    deleteKey(blackKey, trackBean)
                    return false
                }
            }
            // The rule applies and names no keys, so the event is blocked.
            return true
        } catch (e: JSONException) {
            logger.e(
                    "DataFilterBlackList",
                    "appId=[$appId] EventFilter: generate cacheEventRuleMap error=[${getStackMsg(e)}]"
            )
        }
        return false
    }

    private fun deleteKey(
        blackKey: String,
        trackBean: TrackBean
    ) {
        var blackKey = blackKey
        if (TextUtils.equals("[", blackKey[0].toString() + "") &&
                TextUtils.equals("]", blackKey[blackKey.length - 1].toString() + "")
        ) {
            // Strips the brackets, so "[a,b]" becomes "a,b"; items are not trimmed, so "[a, b]"
            // yields the key " b".
            blackKey = blackKey.trim().substring(1, blackKey.length - 1)
        }
        if (blackKey.isEmpty()) return
        val kyes: List<String> = blackKey.split(",")
        for (key in kyes) {
            try {
                // event_info is reparsed for each key; unparsable JSON is skipped silently and
                // left unchanged.
                val jsonObject = JSONObject(trackBean.event_info)
                if (jsonObject.has(key)) {
                    jsonObject.remove(key)
                    trackBean.event_info = jsonObject.toString()
                }
            } catch (e: Exception) {
            }
        }
    }
}
