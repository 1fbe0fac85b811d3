// Stand-in for the seedling (fluid card) SDK's provider base (com.oplus.pantanal.seedling.SeedlingCardWidgetProvider):
// the seedling host calls the app's provider with the card lifecycle (method = the hook's name, extras = the
// card); the base keeps the card in SeedlingTool's card map and runs the hook. Other methods go to call().
package com.oplus.pantanal.seedling

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.json.JSONObject

abstract class SeedlingCardWidgetProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    open fun onCardCreate(context: Context, card: SeedlingCard) {}
    open fun onCardObserve(context: Context, cards: List<SeedlingCard>) {}
    open fun onDestroy(context: Context, card: SeedlingCard) {}
    open fun onShow(context: Context, card: SeedlingCard) {}
    open fun onHide(context: Context, card: SeedlingCard) {}
    open fun onSubscribed(context: Context, card: SeedlingCard) {}
    open fun onUnSubscribed(context: Context, card: SeedlingCard) {}
    open fun onUpdateData(context: Context, card: SeedlingCard, data: Bundle) {}
    open fun onHostChange(context: Context, card: SeedlingCard, data: JSONObject) {}
    open fun onSizeChanged(context: Context, card: SeedlingCard, oldSize: Int, newSize: Int) {}

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val context = context ?: return null
        val card = extras?.takeIf { it.containsKey("cardId") }?.let { SeedlingCard.from(context, it) }
        when {
            card == null -> return super.call(method, arg, extras)
            method == "onCardCreate" -> { SeedlingTool.addCard(card); onCardCreate(context, card) }
            method == "onDestroy" -> { SeedlingTool.removeCard(card); onDestroy(context, card) }
            method == "onShow" -> onShow(context, card)
            method == "onHide" -> onHide(context, card)
            method == "onSubscribed" -> { SeedlingTool.addCard(card); onSubscribed(context, card) }
            method == "onUnSubscribed" -> onUnSubscribed(context, card)
            method == "onUpdateData" -> onUpdateData(context, card, extras.getBundle("data") ?: Bundle())
            method == "onHostChange" -> onHostChange(context, card, JSONObject(extras.getString("data") ?: "{}"))
            method == "onSizeChanged" -> onSizeChanged(context, card, extras.getInt("oldSize"), extras.getInt("newSize"))
            else -> return super.call(method, arg, extras)
        }
        return Bundle().apply { putInt("code", 0) }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        /** Tells the provider of the cards the host holds for it, as a card-observe call. */
        @JvmStatic
        fun refreshCards(provider: SeedlingCardWidgetProvider?) {
            val context = provider?.context ?: return
            provider.onCardObserve(context, SeedlingTool.getSeedlingCardMap().values.flatten())
        }
    }
}
