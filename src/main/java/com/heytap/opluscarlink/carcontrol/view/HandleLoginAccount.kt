/*
 * Starts an account login only when the user statement is already accepted. Otherwise it logs a
 * warning and opens the statement page through a card URI whose query carries the agree operation
 * and a JSON form of ChannelStatementParam, which names loginAccount as the follow-up step.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.net.Uri
import app.cache.JsonCacheManager
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.utils.LogUtils2

internal suspend fun handleLoginAccount(context: Context) {
    if (MultiProcessSpManager.getInstance().isStatementAcceptedDefault) {
        AccountManager.getInstance().login()
    } else {
        LogUtils2.logWarning("ControlRouterActivity", "Not agree user statement")
        // Open the statement page so the user can agree first
        val channelStatementParam = ChannelStatementParam(
            "userStatement",
            true,
            "loginAccount"
        )
        // The Uri builder encodes the JSON text so it can travel as the value of the param query
        // parameter.
        val uri = Uri.parse("card://carlink.heytap.com/statement").buildUpon()
            .appendQueryParameter("operation", "agree")
            .appendQueryParameter("param", JsonCacheManager.toJson(channelStatementParam))
            .build()
        ComponentUtils.startActivityByUri(context, uri)
    }
}
