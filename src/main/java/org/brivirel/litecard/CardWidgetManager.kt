/*
 * Keeps a registry of card widget instances keyed by instance id, creating each one by reflection
 * from a table that maps a card uri to a class name, and saving its descriptor to shared
 * preferences. setCardWidgetConfig must run before createCardWidget or any lookup. Lookups read
 * the in-memory map and, when it misses or is empty, rebuild it once from preferences through
 * initCardWidgets. setAuthority must be set before notifyWidgetDataChange. That method posts a
 * content change and schedules an inactivity check on the main looper, which disables, removes and
 * destroys a card left idle too long.
 */
package org.brivirel.litecard

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

object CardWidgetManager {
    /**
     * Keys are compared as exact strings, so they must already be in the form generateCardUri
     * produces.
     */
    val cardWidgetConfig = mutableMapOf<String, String>()    //用于记录各个卡片uri所对应的CardWidgetImpl的clz name
    const val CARD_WIDGET_PREF = "card_widget_pref"
    /**
     * Every access outside initCardWidgets locks this map; initCardWidgets writes it while its
     * callers hold the lock.
     */
    private val cardWidgetImplMap = HashMap<String, CardWidget>()  //key是instanceId
    private const val TAG = "CardWidgetManager"
    private var authority = ""
    /**
     * Set only after a full pass over preferences, so a call that bails out on an empty config
     * will try again next time.
     */
    private val initState = AtomicBoolean(false)

    fun generateCardUri(pkg: String?, path: String?): String {
        if (pkg == null || path == null) {
            Log.w(TAG, "rpkPkg == null || path == null")
            return ""
        }
        val builder = StringBuilder("hap://widget/$pkg")
        if (path.startsWith("/")) {
            builder.append(path)
        } else {
            builder.append("/").append(path)
        }
        if (builder.endsWith("/")) {
            builder.deleteCharAt(builder.length - 1)
        }
        return builder.toString()
    }

    private fun initCardWidgets(context: Context, predicate: ((CardWidget) -> Boolean)?) {
        if (initState.get()) return
        if (cardWidgetConfig.isEmpty()) {
            Log.e(TAG, "CardWidgetConfig is empty, please call setCardWidgetConfig first.")
            return
        }
        val cardWidgetPref = context.getSharedPreferences(CARD_WIDGET_PREF, Context.MODE_PRIVATE)
            ?: return
        // Each value is meant to be the JSON written by saveWidget; an entry that fails to cast,
        // parse or set up is deleted in the catch.
        cardWidgetPref.all.forEach {
            try {
                val json = JSONObject(it.value as String)
                val instanceId = json.optString("instanceId")
                val rpkPkg = json.optString("package")
                val path = json.optString("path")
                val uri = generateCardUri(rpkPkg, path)
                // Entries whose uri has no configured class are skipped but left in preferences.
                cardWidgetConfig[uri]?.also { clzName ->
                    newCardWidget(clzName, context)?.also { card ->
                        card.setupInfo(json)
                        // A false predicate skips storing this card and continues with the next
                        // entry; the callers here always return true and use the predicate to
                        // collect matches.
                        if (predicate != null && !predicate(card)) return@forEach
                        cardWidgetImplMap[instanceId] = card
                    }
                }
            } catch (e: Exception) {
                cardWidgetPref.edit().remove(it.key).apply()
            }
        }
        initState.compareAndSet(false, true)
    }

    /**
     * Needs a constructor that takes a single Context; isAccessible also allows a private one.
     * Returns null on any failure, including a class that is not a CardWidget.
     */
    private fun newCardWidget(cardWidgetCls: String, context: Context): CardWidget? {
        try {
            val cls = Class.forName(cardWidgetCls)
            val constructor = cls.getDeclaredConstructor(Context::class.java)
            constructor.isAccessible = true
            return constructor.newInstance(context) as CardWidget
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Only the map update is locked; the preference write happens after the lock is released.
     */
    private fun saveWidget(context: Context, card: CardWidget) {
        synchronized(cardWidgetImplMap) {
            card.instanceId?.let { cardWidgetImplMap[it] = card }
        }
        //save to preference
        val cardWidgetPref = context.getSharedPreferences(CARD_WIDGET_PREF, Context.MODE_PRIVATE)
        val json = JSONObject()
        json.put("instanceId", card.instanceId)
        json.put("package", card.mPackage)
        json.put("path", card.path)
        json.put("host", card.host)
        json.put("scene", card.scene)
        json.put("version", card.version)
        json.put("sha256", card.sha256)
        json.put("size", card.size)
        cardWidgetPref?.edit()?.putString(card.instanceId, json.toString())?.apply()
    }

    /**
     * Throws when the config is empty, when the uri has no class, or when instantiation fails.
     */
    fun createCardWidget(context: Context, bundle: Bundle): CardWidget {
        Log.d(TAG, "careateCardWidget:")
        if (cardWidgetConfig.isEmpty()) {
            Log.e(TAG, "CardWidgetConfig of CardWidgetProvider is empty")
            throw Exception("CardWidgetConfig of CardWidgetProvider is empty")
        }
        val uri = generateCardUri(
            bundle.getString("package"),
            bundle.getString("path")
        )
        cardWidgetConfig[uri]?.also {
            newCardWidget(it, context)?.also {
                it.setupInfo(bundle)
                saveWidget(context, it)
                // Returns from createCardWidget itself, so the throw below runs only when no card
                // was built.
                return it
            }
        }
        val errMsg = "no CardWidget support for $uri"
        Log.w(TAG, errMsg)
        throw Exception(errMsg)
    }

    fun getCardWidget(context: Context, instanceId: String?): CardWidget? {
        synchronized(cardWidgetImplMap) {
            if (cardWidgetImplMap.containsKey(instanceId)) return cardWidgetImplMap[instanceId]
            var ret: CardWidget? = null
            // A miss triggers the one-time load from preferences and picks out the matching card.
            // After that load, later misses return null without reading preferences again.
            initCardWidgets(context) {
                if (it.instanceId == instanceId) ret = it
                true
            }
            return ret
        }
    }

    fun getCardWidgets(context: Context?, cardUri: String): List<CardWidget> {
        val list = mutableListOf<CardWidget>()
        synchronized(cardWidgetImplMap) {
            // An empty map falls back to preferences, and context must then be non-null. If
            // loading already happened, the list stays empty.
            if (cardWidgetImplMap.isEmpty()) {
                initCardWidgets(context!!) {
                    if (generateCardUri(it.mPackage, it.path) == cardUri) {
                        list.add(it)
                    }
                    true
                }
            } else {
                // The uri is rebuilt from each card, so cardUri must be in the same normalized
                // form.
                for ((_, value) in cardWidgetImplMap) {
                    if (generateCardUri(
                            value.mPackage,
                            value.path
                        ) == cardUri
                    ) {
                        list.add(value)
                    }
                }
            }
        }
        return list
    }

    fun getCardWidgetsByShortId(context: Context?, shortId: String): List<CardWidget> {
        val list = mutableListOf<CardWidget>()
        synchronized(cardWidgetImplMap) {
            // Same fallback pattern as getCardWidgets, matched by shortId.
            if (cardWidgetImplMap.isEmpty()) {
                initCardWidgets(context!!) {
                    if (it.shortId == shortId) {
                        list.add(it)
                    }
                    true
                }
            } else {
                for ((_, value) in cardWidgetImplMap) {
                    if (value.shortId == shortId) {
                        list.add(value)
                    }
                }
            }
        }
        return list

    }

    internal fun notifyWidgetDataChange(ctx: Context, widget: CardWidget) {
        Log.d(TAG, "notifyWidgetDataChange:")
        if (authority.isEmpty()) {
            Log.e(TAG, "please setup authority of CardWidgetProvider first.")
            return
        }
        val uri = Uri.parse(generateCardUri(widget.mPackage, widget.path)).buildUpon()
            .scheme(ContentResolver.SCHEME_CONTENT).authority(authority).appendPath(widget.instanceId)
            .build()
        ctx.contentResolver.notifyChange(uri, null)
        val msg = mHandler
        // Matches on what 0 and this widget object, so at most one check per widget is pending.
        // Further notifications do not push the deadline back.
        if (!msg.hasMessages(0, widget)) {
            msg.sendMessageDelayed(msg.obtainMessage(0, widget), ACTIVE_TIME.toLong())
        }
    }

    fun removeWidget(ctx: Context, instanceId: String) {
        val widget = synchronized(cardWidgetImplMap) {
            cardWidgetImplMap.remove(instanceId)
        }
        // Same preference file as CARD_WIDGET_PREF.
        ctx.getSharedPreferences("card_widget_pref", Context.MODE_PRIVATE)
            ?.edit()?.remove(instanceId)?.apply()
        widget?.apply {
            val msg = mHandler
            // Cancels the pending inactivity check so a removed card is not destroyed later by the
            // handler.
            if (msg.hasMessages(0, widget)) {
                msg.removeMessages(0, widget)
            }
        }
    }

    fun setAuthority(auth: String) {
        authority = auth
    }

    fun setCardWidgetConfig(configMap: Map<String, String>) {
        cardWidgetConfig.putAll(configMap)
    }

    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    val card = msg.obj as CardWidget
                    // Acts only if more than ACTIVE_TIME has passed since lastActiveTime on the
                    // uptime clock. An active card is not rescheduled here; the next notification
                    // schedules a new check.
                    if (SystemClock.uptimeMillis() - card.lastActiveTime > ACTIVE_TIME) {
                        card.setDisable()
                        card.instanceId?.also {
                            // removeWidget also drops the map entry, the saved preference and any
                            // queued check for this card.
                            removeWidget(card.context, it)
                        }
                        Log.d(TAG, "$card maybe removed")
                        card.onCardDestroy()
                    }
                }
            }
        }
    }

    /**
     * 600000 ms, used both as the check delay and as the idle threshold.
     */
    private const val ACTIVE_TIME = 10 * 60 * 1000   //10min
}
