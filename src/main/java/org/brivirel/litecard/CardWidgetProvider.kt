/*
 * Acts as a content provider that ignores the standard query, type, insert, delete and update
 * operations and serves card lifecycle commands through call. When the provider is created, it
 * gives the card config map and the subclass's authority to CardWidgetManager. Each call passes a
 * permission check first. The method name then selects a handler, which reads "instanceId" from
 * the extras, looks up that card's widget through CardWidgetManager and forwards the bundle to it.
 * Every reply is a Bundle with an int "code" and a "message": -1 when permission is denied, and -2
 * for a missing id, a null result or a thrown exception.
 */
package org.brivirel.litecard

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.util.Log

import org.brivirel.storage.BaseSharedProvider
import org.brivirel.storage.Request

abstract class CardWidgetProvider : BaseSharedProvider() {
    /**
     * Defaults to the map held by the CardConfig singleton. A subclass may override it, and
     * onCreate passes whichever map results to CardWidgetManager.
     */
    open val cardWidgetConfig: Map<String, String>
        get() = CardConfig.getInstance().cardConfigs

    /**
     * The returned value is registered with CardWidgetManager in onCreate, so it must be ready
     * when the provider is created.
     */
    abstract fun configAuthority(): String // Each Module must override

    override fun doHandleRequestData(request: Request): Bundle? {
        return null
    }

    /**
     * Because this is final, no subclass can skip the registration of config and authority. It
     * returns true so that Android treats the provider as loaded.
     */
    final override fun onCreate(): Boolean {
        CardWidgetManager.setCardWidgetConfig(cardWidgetConfig)
        CardWidgetManager.setAuthority(configAuthority())
        return true
    }

    /**
     * The data-access overrides are final and do nothing: query and getType return null, insert
     * returns no Uri, and delete and update report zero rows.
     */
    final override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor? {
        // no-op
        return null
    }

    final override fun getType(uri: Uri): String? {
        // no-op
        return null
    }

    final override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // no-op
        return null
    }

    final override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        // no-op
        return 0
    }

    final override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String?>?
    ): Int {
        // no-op
        return 0
    }

    /**
     * No handler runs unless the permission check passes, and a denied caller only gets a code -1
     * reply. Method names that match none of the six constants go to the superclass's call.
     */
    final override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (!checkPermission()) {
            Log.w(
                TAG, Binder.getCallingPid()
                    .toString() + " permission denied to CardWidgetProvider"
            )
            val result = Bundle()
            result.putInt("code", -1)
            result.putString("message", "permission denied to CardWidgetProvider")
            return result
        }
        when (method) {
            ON_CARD_CREATE -> return onCardCreate(extras)
            ON_CARD_DESTROY -> return onCardDestroy(extras)
            ON_CARD_UPDATE -> return onCardUpdate(extras)
            ON_CARD_EVENT -> return onCardEvent(extras)
            ON_CARD_SUBSCRIBE -> return onCardSubscribe(extras)
            ON_CARD_UNSUBSCRIBE -> return onCardUnsubscribe(extras)
            else -> return super.call(method, arg, extras)
        }
    }

    /**
     * This overload ignores the authority and takes the same path as the three-argument call.
     */
    final override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        return call(method, arg, extras)
    }

    /**
     * Reuses the widget already known for the id, or creates one from the bundle, and then returns
     * its createCard result. An exception becomes a code -2 reply carrying the exception's
     * message. A null bundle, a missing id or a null createCard result all fall through to the
     * "missing instance id" reply.
     */
    private fun onCardCreate(bundle: Bundle?): Bundle? {
        Log.d(TAG, "onCardCreate:")
        var ret: Bundle? = null
        if (bundle != null) {
            val cardId = bundle.getString("instanceId")
            if (cardId != null) {
                try {
                    Log.d(TAG, "cardId : $cardId")
                    var cardView: CardWidget? =
                        CardWidgetManager.getCardWidget(getContext()!!, cardId)
                    if (cardView == null) {
                        cardView = CardWidgetManager.createCardWidget(getContext()!!, bundle)
                    }
                    ret = cardView.createCard(bundle)
                } catch (e: Exception) {
                    Log.w(TAG, "exception : " + e.message)
                    ret = Bundle()
                    ret.putInt("code", -2)
                    ret.putString("message", e.message)
                }
                if (ret != null) {
                    return ret
                }
            }
        }
        ret = Bundle()
        ret.putInt("code", -2)
        ret.putString("message", "missing instance id")
        Log.w(TAG, "missing instance id")
        return ret
    }

    /**
     * Lets the widget run onCardDestroy before it is removed from the manager. A null bundle, a
     * missing id or an unknown id still get the code 0 success reply.
     */
    private fun onCardDestroy(bundle: Bundle?): Bundle {
        Log.d(TAG, "onCardDestroy:")
        if (bundle != null) {
            val cardId = bundle.getString("instanceId")
            if (cardId != null) {
                val cardWidget =
                    CardWidgetManager.getCardWidget(getContext()!!, cardId)
                if (cardWidget != null) {
                    cardWidget.onCardDestroy()
                    CardWidgetManager.removeWidget(getContext()!!, cardId)
                }
            }
        }
        val ret = Bundle()
        ret.putInt("code", 0)
        ret.putString("message", "success")
        return ret
    }

    /**
     * Asks an existing widget for data. If no widget exists or it returns null, this falls back to
     * onCardCreate, which builds the widget and always returns a Bundle.
     */
    private fun onCardUpdate(bundle: Bundle?): Bundle? {
        Log.d(TAG, "onCardUpdate:")
        var ret: Bundle? = null
        if (bundle != null) {
            val cardId = bundle.getString("instanceId")
            if (cardId != null) {
                ret =
                    CardWidgetManager.getCardWidget(getContext()!!, cardId)?.requestData(bundle)
                if (ret == null) {
                    ret = onCardCreate(bundle)
                }
                if (ret != null) {
                    return ret
                }
            }
        }
        ret = Bundle()
        ret.putInt("code", -2)
        ret.putString("message", "missing instance id")
        Log.w(TAG, "missing instance id")
        return ret
    }

    /**
     * Uses the same look-up-or-create path as onCardCreate, but hands the bundle to
     * handleCardEvent. A null result falls through to the "missing instance id" reply.
     */
    private fun onCardEvent(bundle: Bundle?): Bundle? {
        Log.d(TAG, "onCardEvent:")
        var ret: Bundle? = null
        if (bundle != null) {
            val cardId = bundle.getString("instanceId")
            if (cardId != null) {
                try {
                    var cardWidget =
                        CardWidgetManager.getCardWidget(getContext()!!, cardId)
                    if (cardWidget == null) {
                        cardWidget = CardWidgetManager.createCardWidget(getContext()!!, bundle)
                    }
                    ret = cardWidget.handleCardEvent(bundle)
                } catch (e: Exception) {
                    Log.w(TAG, "exception : " + e.message)
                    ret = Bundle()
                    ret.putInt("code", -2)
                    ret.putString("message", e.message)
                }
                if (ret != null) {
                    return ret
                }
            }
        }
        ret = Bundle()
        ret.putInt("code", -2)
        ret.putString("message", "missing instance id")
        Log.w(TAG, "missing instance id")
        return ret
    }

    /**
     * Only forwards to a widget that already exists and never creates one. The reply is success
     * whether or not a widget was found.
     */
    private fun onCardSubscribe(bundle: Bundle?): Bundle {
        Log.d(TAG, "onCardSubscribe:")
        if (bundle != null) {
            val cardId = bundle.getString("instanceId")
            if (cardId != null) {
                CardWidgetManager.getCardWidget(getContext()!!, cardId)
                    ?.onCardSubscribe(bundle)
            }
        }
        val ret = Bundle()
        ret.putInt("code", 0)
        ret.putString("message", "success")
        return ret
    }

    /**
     * Like subscribe, this touches only an existing widget and always reports success.
     */
    private fun onCardUnsubscribe(bundle: Bundle?): Bundle {
        Log.d(TAG, "onCardUnsubscribe:")
        if (bundle != null) {
            val cardId = bundle.getString("instanceId")
            if (cardId != null) {
                CardWidgetManager.getCardWidget(getContext()!!, cardId)
                    ?.onCardUnsubscribe(bundle)
            }
        }
        val ret = Bundle()
        ret.putInt("code", 0)
        ret.putString("message", "success")
        return ret
    }

    companion object {
        const val TAG = "CardCallBackProvider"

        /**
         * A caller's method string must equal one of these exactly to reach a card handler in
         * call.
         */
        const val ON_CARD_CREATE = "onCardCreate"
        const val ON_CARD_DESTROY = "onCardDestroy"
        const val ON_CARD_UPDATE = "onCardUpdate"
        const val ON_CARD_EVENT = "onCardEvent"
        const val ON_CARD_SUBSCRIBE = "onCardSubscribe"
        const val ON_CARD_UNSUBSCRIBE = "onCardUnsubscribe"
    }
}
