/*
 * Reads car key data from a wallet content provider and sends it a carLinkOperate call. Reads
 * query fixed content URIs and scan rows for a column: the CPLC string, a car's card mode or
 * display name, or its BLE unlock flag. openBleLock issues a provider call with a Bundle. getCplc
 * and isBleUnlockOpened log and rethrow failures, getRkeInfoFromWallet returns null, and
 * openBleLock returns false.
 */
package com.oplus.carlink.data.rke

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.google.gson.Gson
import app.CarStatusUtils
import com.oplus.carlink.domain.entity.rke.WalletCardInfoBean
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object WalletProviderManager {
    private const val TAG = "WalletProviderManager"

    /**
     * Returns null when the context is null, when the query yields no cursor, or when it throws;
     * the caller must close the returned cursor.
     */
    private fun getWalletCursor(context: Context?): Cursor? {
        try {
            return context?.contentResolver?.query(
                Uri.parse("content://com.finshell.wallet.cfg/rke/car/info"),
                null,
                null,
                null, null
            )
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "getWalletCursor exception：" + e + " ");
            return null
        }
    }

    @JvmStatic
    fun getCplc(context: Context): String {
        try {
            var cplc: String? = null
            // use closes the cursor even when the missing-row exception escapes. Only the first
            // row's CPLC is read, and getColumnIndexOrThrow fails if that column is absent.
            context.contentResolver.query(Uri.parse("content://com.finshell.wallet.cfg/carLink/getInfo"), null, null, null, null)
                ?.use { c ->
                    val i = c.getColumnIndexOrThrow("CPLC")
                    if (c.moveToNext()) {
                        cplc = c.getString(i)
                    } else {
                        throw NullPointerException("cplc is null")
                    }
                }
            // A null cursor leaves cplc null and throws here, so every failure reaches the catch,
            // where it is logged and rethrown.
            return cplc ?: throw NullPointerException("cplc is null")
        } catch (th: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG, "getCplc error", th)
            throw th
        }
    }

    @JvmStatic
    @SuppressLint("Range")
    fun getRkeInfoFromWallet(context: Context?, type: String?, carId: String?): String? {
        // The cursor is shared by both passes below; the second pass rewinds it to the start.
        val cursor = getWalletCursor(context) ?: return null
        try {
        try {
            // Returns on the first row by parsing its DISPLAY_NAME JSON, and a null parse result
            // is returned without trying the legacy pass. Any exception, or an empty cursor, falls
            // through to that pass.
            while (cursor.moveToNext()) {
                val cardInfo = cursor.getString(cursor.getColumnIndex("DISPLAY_NAME"))
                return parseRkeInfoFromCardInfo(cardInfo!!, type, carId)
            }
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "WalletProvider exception：" + e + " ");
        }

        // Legacy layout: the requested value sits in its own column
        var cardInfoOld: String? = null
        try {
            // Starts again from the first row; the last row's value wins.
            cursor.moveToPosition(-1)
            while (cursor.moveToNext()) {
                cardInfoOld = cursor.getString(cursor.getColumnIndex(type))
            }
            LogUtils2.logDebugLong(TAG, "getRkeInfoFromWalletOld:" + cardInfoOld);
            // If parsing throws or gives null, the raw column value is returned; for example, a
            // plain non-JSON value comes back unchanged.
            return if (cardInfoOld == null) {
                null
            } else try {
                parseRkeInfoFromCardInfo(cardInfoOld!!, type, carId)
            } catch (e: Throwable) {
                LogUtils2.logErrorWithTag(TAG, "getRkeInfoFromWalletOld WalletCardInfoBean exception：" + e + " ");
                null
            } ?: cardInfoOld
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "getRkeInfoFromWalletOld exception：" + e + " ");
        }
        return null
        } finally {
            cursor.close()
        }
    }

    @JvmStatic
    fun parseRkeInfoFromCardInfo(
        cardInfo: String,
        type: String?,
        carId: String?,
    ): String? {
        LogUtils2.logDebugLong(TAG, "getRkeInfoFromWallet carId:$carId, type:$type,cardInfo:$cardInfo");
        val walletCardInfoBean: WalletCardInfoBean? =
            Gson().fromJson(cardInfo, WalletCardInfoBean::class.java)
        // Only a card whose digitalKeyId equals carId yields a value. With type "CAR_MODE" and
        // carId "K1", a digitalKeyId of "K1" returns cardMode, but "K2" returns null, as does any
        // other type. Malformed JSON throws to the caller.
        return if (walletCardInfoBean != null && carId == walletCardInfoBean.digitalKeyId) {
            when (type) {
                "CAR_MODE" -> walletCardInfoBean.cardMode
                "DISPLAY_NAME" -> walletCardInfoBean.displayName
                else -> null
            }
        } else null
    }

    @JvmStatic
    fun isBleUnlockOpened(context: Context, carId: String): Boolean {
        try {
            var ret: Int? = null
            var isOpen = false
            LogUtils2.logDebugLong(TAG, "isBleUnlockOpened:$carId");
            context.contentResolver.query(Uri.parse("content://com.finshell.wallet.cfg/carLink/getBlueCarList"), null, null, null, null)
                ?.use { c ->
                    val carIdColumn = c.getColumnIndex("CAR_ID")
                    val openableColumn = c.getColumnIndexOrThrow("BLE_UNLOCK_ABLE")
                    var currentCarId: String? = null
                    // Stops at the first row whose CAR_ID equals carId. The return inside the
                    // inline use exits the method after closing the cursor, giving true only when
                    // BLE_UNLOCK_ABLE is 1.
                    while (c.moveToNext()) {
                        currentCarId = c.getString(carIdColumn)
                        if (currentCarId == carId) {
                            ret = c.getInt(openableColumn)
                            isOpen = (1 == ret)
                            LogUtils2.logDebugLong(TAG, "isBleUnlockOpened:$carId,ret:$isOpen");
                            return isOpen
                        }
                    }
                } ?: throw NullPointerException("BLE_UNLOCK_ABLE is null")
            LogUtils2.logDebugLong(TAG, "isBleUnlockOpened:$carId,not find");
            return isOpen
        } catch (th: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG, "isBleUnlockOpened error", th)
            throw th
        }
    }

    @JvmStatic
    fun openBleLock(
        activity: Context?,
        companyId: String,
        carId: String,
    ): Boolean {
        try {
            val call =
                activity?.contentResolver?.call(Uri.parse("content://com.finshell.wallet.cfg/rke/car/info"), "carLinkOperate", null, Bundle().apply {
                    putString("companyId", companyId)
                    putString("carId", carId)
                })
            // Success needs a returned Bundle whose code is 0. A missing code defaults to -1, and
            // a null context gives no Bundle; both count as failure.
            val ret = call != null && call.getInt("code", -1) == 0;
            val tip = call?.getString("message")
            if (!ret && tip != null && tip.isNotEmpty()) {
                // On failure, the provider's non-empty message is shown as a toast on the main
                // thread, launched in a fresh scope so this method does not wait.
                CoroutineScope(Dispatchers.Main).launch {
                    CarStatusUtils.showToast(tip)
                }
            }
            return ret;
        } catch (e: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG, "openBleLock exception", e)
            return false
        }
    }

}
