/*
 * Implements the balance event DAO by forwarding each operation to a content provider through
 * ContentResolver.call on AUTHORITY_URI, putting this app id in every request Bundle. The three
 * queries read a string list from a method-specific key of the returned Bundle and turn each JSON
 * string into an entity through BalanceUtils. The write operations send their parameters and
 * ignore the result. Every method catches any Throwable and logs it, so a failed write is silent
 * to the caller and a failed query shows up only as null.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.content.Context
import android.os.Bundle
import com.oplus.nearx.track.internal.ext.getStringArrayListSafely
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.IBalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.interfaces.BalanceEventContract.Companion.AUTHORITY_URI
import com.oplus.nearx.track.internal.utils.BalanceUtils
import com.oplus.nearx.track.internal.utils.logger

class BalanceEventDaoProviderImpl(private val appId: Long, private val context: Context) :
    BalanceEventDao {

    companion object {
        private const val TAG = "Track.BalanceEventDaoProviderImpl"
    }

    /**
     * Returns null on a null result, a missing or empty list, or any exception. Otherwise it
     * returns the parsed entries, for example three strings where one fails to parse give a list
     * of two.
     */
    override fun queryBalanceCompleteness(): List<BalanceCompleteness>? {
        try {
            val bundle = Bundle()
            bundle.putLong("appId", appId)

            val result = context.contentResolver.call(
                AUTHORITY_URI, "queryBalanceCompleteness", null, bundle
            )
            // The provider sends a null Bundle when the call fails. getStringArrayListSafely reads
            // the list under the method-specific key.
            val arrayList = if (null == result) {
                null
            } else {
                result.getStringArrayListSafely("queryBalanceCompletenessData")
            }
            if (null != arrayList && arrayList.isNotEmpty()) {
                val finalList = mutableListOf<BalanceCompleteness>()
                for (jsonStr in arrayList) {
                    val balanceCompleteness = BalanceUtils.fromJson(jsonStr)
                    // Entries that BalanceUtils cannot parse are dropped. If every entry fails,
                    // the result is an empty list, not null.
                    if (null != balanceCompleteness) {
                        finalList.add(balanceCompleteness)
                    }
                }
                return finalList
            }
        } catch (e: Throwable) {
            logger.e(TAG, "appId=[$appId] queryBalanceCompleteness: error=$e")
        }
        return null
    }

    /**
     * Follows the same flow as queryBalanceCompleteness, but parses each string with fromHashJson
     * under its own method and key names.
     */
    override fun queryBalanceHashCompleteness(): List<BalanceHashCompleteness>? {
        try {
            val bundle = Bundle()
            bundle.putLong("appId", appId)

            val result = context.contentResolver.call(
                AUTHORITY_URI, "queryBalanceHashCompleteness", null, bundle
            )

            val arrayList = if (null == result) {
                null
            } else {
                result.getStringArrayListSafely("queryBalanceHashCompletenessData")
            }
            if (null != arrayList && arrayList.isNotEmpty()) {
                val finalList = mutableListOf<BalanceHashCompleteness>()
                for (jsonStr in arrayList) {
                    val balanceHashCompleteness = BalanceUtils.fromHashJson(jsonStr)
                    if (null != balanceHashCompleteness) {
                        finalList.add(balanceHashCompleteness)
                    }
                }
                return finalList
            }
        } catch (e: Throwable) {
            logger.e(TAG, "appId=[$appId] queryBalanceHashCompleteness: error=$e")
        }
        return null
    }

    /**
     * Records one created event with the provider. The event id travels under the key "num".
     */
    override fun insertBalanceCreateCount(eventTime: Long, eventId: Long, uploadType: Int) {
        try {
            val bundle = Bundle()
            bundle.putLong("appId", appId)
            bundle.putLong("eventTime", eventTime)
            bundle.putLong("num", eventId)
            bundle.putInt("uploadType", uploadType)

            context.contentResolver.call(
                AUTHORITY_URI, "insertBalanceCreateCount", null, bundle
            )
        } catch (e: Throwable) {
            // Unlike the other methods, this failure is logged at debug level.
            logger.d(TAG, "appId=[$appId] insertBalanceCreateCount: error=$e")
        }
    }

    /**
     * Mirrors insertBalanceCreateCount but calls the provider's upload-count method.
     */
    override fun insertBalanceUploadCount(eventTime: Long, eventId: Long, uploadType: Int) {
        try {
            val bundle = Bundle()
            bundle.putLong("appId", appId)
            bundle.putLong("eventTime", eventTime)
            bundle.putLong("num", eventId)
            bundle.putInt("uploadType", uploadType)

            context.contentResolver.call(
                AUTHORITY_URI, "insertBalanceUploadCount", null, bundle
            )
        } catch (e: Throwable) {
            logger.e(TAG, "appId=[$appId] insertBalanceUploadCount: error=$e")
        }
    }

    override fun removeBalance(balanceList: List<IBalanceCompleteness>?) {

        // A null or empty list returns before any Bundle is built, so the provider is not called.
        if (balanceList.isNullOrEmpty()) {
            return
        }
        try {
            val list = mutableListOf<String>()
            for (balance in balanceList) {
                // Each entry is sent as the string form of its BalanceUtils JSON.
                list.add(BalanceUtils.toJson(balance).toString())
            }
            val bundle = Bundle()
            bundle.putLong("appId", appId)
            // mutableListOf yields an ArrayList on the JVM, which lets this cast reach
            // putStringArrayList.
            bundle.putStringArrayList("balanceList", list as java.util.ArrayList<String>)

            context.contentResolver.call(
                AUTHORITY_URI, "removeBalance", null, bundle
            )
        } catch (e: Throwable) {
            logger.e(TAG, "appId=[$appId] removeBalance: error=$e")
        }
    }

    /**
     * Follows the same flow as queryBalanceCompleteness but parses with fromRealTimeJson. The
     * provider method and result key use the shortened "queryBalanceRCompleteness" name.
     */
    override fun queryBalanceRealtimeCompleteness(): List<BalanceRealtimeCompleteness>? {
        try {
            val bundle = Bundle()
            bundle.putLong("appId", appId)

            val result = context.contentResolver.call(
                AUTHORITY_URI, "queryBalanceRCompleteness", null, bundle
            )
            val arrayList = if (null == result) {
                null
            } else {
                result.getStringArrayListSafely("queryBalanceRCompletenessData")
            }
            if (null != arrayList && arrayList.isNotEmpty()) {
                val finalList = mutableListOf<BalanceRealtimeCompleteness>()
                for (jsonStr in arrayList) {
                    val balanceCompleteness = BalanceUtils.fromRealTimeJson(jsonStr)
                    if (null != balanceCompleteness) {
                        finalList.add(balanceCompleteness)
                    }
                }
                return finalList
            }
        } catch (e: Throwable) {
            logger.e(TAG, "appId=[$appId] queryBalanceRCompleteness: error=$e")
        }
        return null
    }

    /**
     * Sends only the app id. Which records count as overdue is decided by the provider, and its
     * result is ignored.
     */
    override fun cleanOverdueBalance() {
        try {
            val bundle = Bundle()
            bundle.putLong("appId", appId)

            context.contentResolver.call(
                AUTHORITY_URI, "cleanOverdueBalance", null, bundle
            )
        } catch (e: Throwable) {
            logger.e(TAG, "appId=[$appId] cleanOverdueBalance: error=$e")
        }
    }
}
