// Stand-in for the seedling (fluid card) SDK's card (com.oplus.pantanal.seedling.bean.SeedlingCard): one card
// the host shows for this app, as the host describes it in its provider calls.
package com.oplus.pantanal.seedling.bean

import android.content.Context
import android.os.Bundle

data class SeedlingCard(
    val cardId: Int,
    val serviceId: String,
    val serviceInstanceId: String?,
    val widgetCode: String?,
    val clientName: String?,
    val host: String?,
    val size: Int,
    val upkVersionCode: Int,
    @Transient val context: Context? = null
) {
    companion object {
        @JvmStatic
        fun from(context: Context, extras: Bundle) = SeedlingCard(
            cardId = extras.getInt("cardId"),
            serviceId = extras.getString("serviceId") ?: "",
            serviceInstanceId = extras.getString("serviceInstanceId"),
            widgetCode = extras.getString("widgetCode"),
            clientName = extras.getString("clientName"),
            host = extras.getString("host"),
            size = extras.getInt("size"),
            upkVersionCode = extras.getInt("upkVersionCode"),
            context = context.applicationContext
        )
    }
}
