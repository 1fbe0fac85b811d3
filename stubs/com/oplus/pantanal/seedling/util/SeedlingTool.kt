// Stand-in for the seedling (fluid card) SDK's entry point (com.oplus.pantanal.seedling.util.SeedlingTool), the
// part that sends a seedling intent: an ordered broadcast of the intent's action (flag, timestamp, data,
// options as extras) whose final receiver, ResultCallbackReceiver, gives the result code the seedling host
// set to the caller's callback. With no host on the device the code stays DECISION_RESULT_NO_HOST.
// Card data: the cards the host has created through SeedlingCardWidgetProvider are kept by service id; data
// for a card (or intelligent data) goes to the host as a broadcast of ACTION_CARD_DATA / ACTION_INTELLIGENT_DATA.
package com.oplus.pantanal.seedling.util

import android.content.Context
import android.content.Intent
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.intelligent.IntelligentData
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack
import com.oplus.pantanal.seedling.intent.IntentResultCallbackManager
import com.oplus.pantanal.seedling.intent.ResultCallbackReceiver

object SeedlingTool {
    const val DECISION_RESULT_SUCCEED = 0
    const val DECISION_RESULT_NO_HOST = -1

    const val ACTION_CARD_DATA = "pantanal.intent.action.SEEDLING_CARD_DATA"
    const val ACTION_INTELLIGENT_DATA = "pantanal.intent.action.INTELLIGENT_DATA"

    private val callbackManager = IntentResultCallbackManager()
    private val cards = ConcurrentHashMap<String, MutableList<SeedlingCard>>()

    /** The host's cards, by service id. */
    @JvmStatic
    fun getSeedlingCardMap(): Map<String, List<SeedlingCard>> = cards.mapValues { it.value.toList() }

    internal fun addCard(card: SeedlingCard) {
        val list = cards.getOrPut(card.serviceId) { mutableListOf() }
        synchronized(list) {
            list.removeAll { it.cardId == card.cardId }
            list.add(card)
        }
    }

    internal fun removeCard(card: SeedlingCard) {
        cards[card.serviceId]?.let { list -> synchronized(list) { list.removeAll { it.cardId == card.cardId } } }
    }

    @JvmStatic
    @JvmOverloads
    fun updateData(card: SeedlingCard, data: JSONObject? = null, options: SeedlingCardOptions? = null) {
        val context = card.context ?: return
        context.sendBroadcast(
            Intent(ACTION_CARD_DATA)
                .putExtra("cardId", card.cardId)
                .putExtra("serviceId", card.serviceId)
                .putExtra("data", data?.toString())
                .putExtra("options", options?.toString())
        )
    }

    /** Pushes the data to every card of the same service instance. */
    @JvmStatic
    @JvmOverloads
    fun updateAllCardData(card: SeedlingCard, data: JSONObject? = null, options: SeedlingCardOptions? = null) {
        cards[card.serviceId].orEmpty().filter { it.serviceInstanceId == card.serviceInstanceId }
            .ifEmpty { listOf(card) }
            .forEach { updateData(it, data, options) }
    }

    @JvmStatic
    fun updateIntelligentData(context: Context, data: IntelligentData) {
        context.sendBroadcast(Intent(ACTION_INTELLIGENT_DATA).putExtra("data", data.toJson().toString()))
    }

    @JvmStatic
    fun sendSeedling(context: Context, seedlingIntent: SeedlingIntent, callback: IIntentResultCallBack?) {
        val timestamp = System.currentTimeMillis()
        callbackManager.register(seedlingIntent.action, timestamp, callback)
        val intent = Intent(seedlingIntent.action)
            .putExtra("timestamp", timestamp)
            .putExtra("flag", seedlingIntent.flag.flag)
            .putExtra("data", seedlingIntent.data?.toString())
            .putExtra("options", seedlingIntent.options?.toString())
            .putExtra("caller", context.packageName)
        Logger.i("SEEDLING_SUPPORT_SDK(3000001)", "sendSeedling action=${seedlingIntent.action},flag=${seedlingIntent.flag}")
        context.sendOrderedBroadcast(
            intent, null, ResultCallbackReceiver(callbackManager), null, DECISION_RESULT_NO_HOST, null, null
        )
    }
}
