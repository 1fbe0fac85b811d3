/*
 * Handles an alert update for a seedling card. After a feature-flag check it stores the policy
 * name and picks a service channel. If the event body's SHA-256 differs from the last stored hash,
 * it parses the body, writes its alerts through calnoMexProcessor, and decides whether to keep or
 * cancel the card. The result is published into oldCalnoMexInfo with compareAndSet inside a retry
 * loop, and only the successful publisher refreshes the card.
 */
package com.heytap.opluscarlink.carcontrol.alert

import android.content.Context
import android.os.Bundle
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.entity.calnomex.UrgencyType
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.pantanal.seedling.bean.SeedlingCard

private const val TAG = "CalnoMexSeedlingCardWidgetProvider"

internal suspend fun CalnoMexSeedlingCardWidgetProvider.updateData(
    card: SeedlingCard,
    context: Context,
    data: Bundle
) {
    LogUtils2.logDebugLong(
        TAG,
        "card: host = ${card.host} ${card.upkVersionCode}"
    )
    // With the feature flag off or absent (default false), the function returns without touching
    // stored info, preferences or the card.
    if (!AppUtils.isFeatureEnabled(context, "os.carlink.calnomex", false)) {
        LogUtils2.logInfo(TAG, "isCalnoMexSupported os.carlink.calnomex false")
        return
    }
    try {
        // Warning alerts as they were before this update wrote any of its own.
        val initialCarAlerts = calnoMexProcessor.getWarningCarAlerts()
        // compareAndSet 失败时重新读取并重试
        while (true) {
            val oldCalnoMexInfo = oldCalnoMexInfo.value
            var calnoMexInfo = oldCalnoMexInfo
            // 首先更新故障名称 、serviceType
            val policyName = data.getString("policy_name", "")
            // The policy name is saved on every attempt, even when the body turns out to be
            // unchanged.
            SpUtils.putString(context, "car_alert", "policy_name", policyName)
            // An unknown or empty policy name falls back to the "car_notify_normal" channel.
            serviceType.set(
                CalnoMexHelper.channelByAlertKey.getOrDefault(
                    policyName,
                    "car_notify_normal"
                )
            )

            // body 相同, 刷新卡片
            val body = data.getString("eventBody", "{}")
            // A missing eventBody is hashed as the text "{}", so repeated empty updates count as
            // unchanged.
            val newSha256 = sha256(body)
            LogUtils2.logDebugLong(
                TAG,
                "policyName: $policyName, oldSha256: ${calnoMexInfo?.bodySha256}, newSha256: $newSha256"
            )
            // When the hashes match, calnoMexInfo stays the stored object, so the compareAndSet
            // below stores it unchanged.
            if (calnoMexInfo?.bodySha256 != newSha256) {
                // body 不同, 更新数据库并刷新卡片
                val eventBodyObject = try {
                    // On a parse failure, the alert list below becomes empty and the dismiss
                    // source falls back to SERVER.
                    gson.fromJson(body, CalnoMexSeedlingCardWidgetProvider.EventBody::class.java)
                } catch (e: Throwable) {
                    LogUtils2.logErrorWithTag(TAG, "onFailure ${e.message}")
                    null
                }
                val oldCarAlerts = initialCarAlerts
                val insertCarAlerts = eventBodyObject?.carAlerts ?: mutableListOf()
                calnoMexProcessor.updateCarAlerts(insertCarAlerts)
                val newCarAlerts = calnoMexProcessor.getWarningCarAlerts()
                val dismissSourceType = eventBodyObject?.dismissSourceType
                    ?: DismissSourceType.SERVER
                val seedlingCardSize = seedlingCardSize.get()
                LogUtils2.logDebugLong(
                    TAG, "seedlingCardSize: $seedlingCardSize" +
                            ", dismissSourceType: $dismissSourceType" +
                            ", oldCarAlerts: ${oldCarAlerts.size}" +
                            ", insertCarAlerts: ${insertCarAlerts.size}" +
                            ", newCarAlerts: ${newCarAlerts.size}"
                )
                // Example: no warning alerts remain, the source is SERVER, there were 2 old alerts
                // and the card size is 3, so the last branch gives true. With a card size of 0 or
                // 7, or no old alerts, it gives false unless the source is CARD.
                val needUpdateSeedlingCard = when {
                    newCarAlerts.isNotEmpty() -> true
                    dismissSourceType == DismissSourceType.DETAILS_PAGE -> false
                    (oldCarAlerts.isEmpty() || seedlingCardSize == 0 || seedlingCardSize == 7) &&
                            dismissSourceType != DismissSourceType.CARD -> false
                    else -> true
                }

                if (!needUpdateSeedlingCard) {
                    cancelSeedlingCard(context)
                    LogUtils2.logErrorWithTag(
                        TAG, "not warning car alert, " +
                                "dismissSourceType = $dismissSourceType"
                    )
                }

                val urgencyType = when {
                    // For a SERVER dismissal, the urgency is taken from the alerts that existed
                    // before this update.
                    dismissSourceType == DismissSourceType.SERVER ->
                        CalnoMexHelper.getMostUrgentType(oldCarAlerts)

                    else -> eventBodyObject?.dismissUrgencyType ?: UrgencyType.OTHER
                }
                calnoMexInfo = CalnoMexSeedlingCardWidgetProvider.UpdateCalnoMexInfo(
                    newSha256,
                    needUpdateSeedlingCard,
                    dismissSourceType,
                    oldCarAlerts,
                    newCarAlerts,
                    urgencyType,
                    null,
                    null
                )
            }
            // This succeeds only if no other caller replaced the stored info since it was read
            // into the local value. Otherwise the loop rereads it and recomputes.
            if (this.oldCalnoMexInfo.compareAndSet(oldCalnoMexInfo, calnoMexInfo)) {
                LogUtils2.logDebugLong(
                    TAG, "onUpdateData: ${card.cardId} calnoMexInfo = $calnoMexInfo"
                )
                // The card is refreshed only after a successful publish, so a losing concurrent
                // caller never pushes stale info.
                if (calnoMexInfo?.needUpdateSeedlingCard == true) {
                    updateDefaultSeedlingCard(context, card, calnoMexInfo, false)
                }
                return
            }
        }
    } catch (e: Throwable) {
        // Any failure, including one from the processor or preferences, is logged and swallowed.
        LogUtils2.logErrorWithThrowable(TAG, "error", e)
    }
}
