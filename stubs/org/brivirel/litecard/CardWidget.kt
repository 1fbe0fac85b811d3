// Stand-in for the quick-app card SDK's widget base (org.brivirel.litecard.CardWidget): one card instance on
// the host, with the card's identity (instanceId, package, path...) kept by CardWidgetManager, the card's
// current data, and the hooks CardWidgetProvider.call() runs.
package org.brivirel.litecard

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import org.json.JSONObject

abstract class CardWidget(val context: Context) {
    var instanceId: String? = null
    var mPackage: String? = null
    var path: String? = null
    var host: String? = null
    var scene: String? = null
    var version: Int = 0
    var sha256: String? = null
    var size: String? = null
    var shortId: String? = null
    var lastActiveTime: Long = SystemClock.uptimeMillis()
        private set

    /** The data the card shows now; updateCard replaces it and tells the host. */
    var currentData: JSONObject = JSONObject()
        private set

    @Volatile
    private var disabled = false

    fun setupInfo(bundle: Bundle) {
        instanceId = bundle.getString("instanceId")
        mPackage = bundle.getString("package")
        path = bundle.getString("path")
        host = bundle.getString("host")
        scene = bundle.getString("scene")
        version = bundle.getInt("version")
        sha256 = bundle.getString("sha256")
        size = bundle.getString("size")
        shortId = bundle.getString("shortId")
    }

    fun setupInfo(json: JSONObject) {
        instanceId = json.optString("instanceId")
        mPackage = json.optString("package")
        path = json.optString("path")
        host = json.optString("host")
        scene = json.optString("scene")
        version = json.optInt("version")
        sha256 = json.optString("sha256")
        size = json.optString("size")
    }

    fun setDisable() {
        disabled = true
    }

    private fun touch() {
        lastActiveTime = SystemClock.uptimeMillis()
        disabled = false
    }

    fun updateCard(data: JSONObject, notify: Boolean) {
        currentData = data
        if (notify && !disabled) CardWidgetManager.notifyWidgetDataChange(context, this)
    }

    fun createCard(bundle: Bundle): Bundle? {
        touch()
        return onCardCreate(bundle)
    }

    fun requestData(bundle: Bundle): Bundle? {
        touch()
        return onCardUpdate(bundle)
    }

    fun handleCardEvent(bundle: Bundle): Bundle? {
        touch()
        return onCardEvent(bundle)
    }

    /** The card's first data: code 0 and the current data. */
    open fun onCardCreate(bundle: Bundle): Bundle = Bundle().apply {
        putInt("code", 0)
        putString("message", "success")
        putString("data", currentData.toString())
    }

    open fun onCardUpdate(bundle: Bundle): Bundle = onCardCreate(bundle)

    open fun onCardEvent(bundle: Bundle): Bundle = Bundle()

    open fun onCardSubscribe(bundle: Bundle): Bundle = Bundle()

    open fun onCardUnsubscribe(bundle: Bundle): Bundle = Bundle()

    open fun onCardDestroy() {}
}
