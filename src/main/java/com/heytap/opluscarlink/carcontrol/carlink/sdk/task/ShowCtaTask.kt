/*
 * Shows the user statement screen and suspends until the user answers. It opens a card URI whose
 * query carries operation=agree and the statement parameters encoded as JSON. It then registers a
 * UserAgreementListener that resumes with the agreed flag. Cancelling the coroutine removes that
 * listener.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.cache.JsonCacheManager
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 用户协议展示
 */
class ShowCtaTask(context: Context) : AbstractHandleMethodTask<Boolean>(context) {
    override fun getTaskName() = "show_cta"

    override suspend fun execute(context: Context, bundle: Bundle): Boolean {
        val ctaParam =
            ChannelStatementParam("userStatement", true, "handleRequest")
        val queryUri = Uri.parse("card://app.example/statement").buildUpon()
            .appendQueryParameter("operation", "agree")
            .appendQueryParameter("param", JsonCacheManager.toJson(ctaParam))
            .build()
        ComponentUtils.startActivityByUri(this.context, queryUri)
        return suspendCancellableCoroutine { continuation ->
            val listener = UserAgreementListener(this, continuation)
            // 协程取消时移除监听
            continuation.invokeOnCancellation { carStateManager.removeObserver(listener) }
            // The listener removes itself once the agreement result arrives. So each call leaves
            // one observer registered, and only until the answer comes or the call is cancelled.
            carStateManager.addObserver(listener)
        }
    }
}
