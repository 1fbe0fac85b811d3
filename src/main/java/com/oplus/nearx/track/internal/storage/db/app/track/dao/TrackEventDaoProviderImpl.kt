/*
 * Provides the same event store by forwarding each operation to a ContentProvider through
 * ContentResolver.call on TrackEventContract.AUTHORITY_URI. The operation name is the method
 * string, and the arguments, always including appId, are packed into a Bundle. Events travel as
 * JSON strings built by TrackEventUtils.toJson, and query results come back as strings rebuilt
 * with TrackEventUtils.fromJson. The event class is never sent itself; it is reduced to
 * eventNetType and uploadType ints. No lock is held here, and every Throwable is caught and turned
 * into 0 or null.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.dao

import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.z0_2
import com.oplus.nearx.track.internal.ext.getIntSafely
import com.oplus.nearx.track.internal.ext.getStringArrayListSafely
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.storage.db.interfaces.TrackEventContract
import com.oplus.nearx.track.internal.utils.TrackEventUtils
import com.oplus.nearx.track.internal.utils.logger

internal class TrackEventDaoProviderImpl(
    private val appId: Long,
    private val context: Context
) : TrackEventDao {

    override fun insertEvent(data: List<ITrackEvent>): Int {
        try {
            // Each event becomes its JSON string before the call, so the provider receives only
            // strings under eventList.
            val jsonList = data.map { TrackEventUtils.toJson(it).toString() }

            // A null reply Bundle and any Throwable both give 0; otherwise the "count" from the
            // reply is returned unchanged.
            return context.contentResolver.call(
                TrackEventContract.AUTHORITY_URI, "insertEvent", null, Bundle().apply {
                    putLong("appId", appId)
                    putStringArrayList("eventList", ArrayList(jsonList))
                }
            )?.getIntSafely("count") ?: 0

        } catch (e: Throwable) {
            z0_2.g(e)?.let {
                logger.d(TAG, "insertEvent: error=$it")
            }
            return 0
        }
    }

    override fun queryEvent(
        startIndex: Long,
        limit: Int,
        dataType: Int,
        clazz: Class<out ITrackEvent>
    ): List<ITrackEvent>? {
        try {
            val result: Bundle? = context.contentResolver.call(
                TrackEventContract.AUTHORITY_URI,
                "queryEvent",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putLong("startIndex", startIndex)
                    putInt("limit", limit)
                    putInt("dataType", dataType)
                    // clazz itself is not sent; it is reduced to these two ints, and
                    // queryEventCount sends the same pair.
                    putInt("eventNetType", TrackEventUtils.getEventNetTypeByClazz(clazz))
                    putInt("uploadType", TrackEventUtils.getUploadTypeByClazz(clazz))
                }
            )

            val queryEventList = result?.let {
                val stringArrayListSafely = it.getStringArrayListSafely("queryData")
                // A missing or empty queryData list yields null rather than an empty list, the
                // same value the error path returns.
                if (!stringArrayListSafely.isNullOrEmpty()) {
                    ArrayList<ITrackEvent>().apply {
                        for (i in stringArrayListSafely) {
                            // Strings that fromJson cannot turn into an event are dropped, so the
                            // result may be shorter than queryData.
                            TrackEventUtils.fromJson(i)?.let {
                                add(it)
                            }
                        }
                    }
                } else {
                    null
                }
            }
            return queryEventList
        } catch (e: Throwable) {
            z0_2.g(e)?.let {
                logger.d(TAG, "queryEvent: error=$it")
            }
        }
        // Reached only after an exception was caught above.
        return null
    }

    override fun queryEventCount(
        dataType: Int,
        clazz: Class<out ITrackEvent>
    ): Int {
        try {
            return context.contentResolver.call(
                TrackEventContract.AUTHORITY_URI,
                "queryEventCount",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putInt("dataType", dataType)
                    putInt("eventNetType", TrackEventUtils.getEventNetTypeByClazz(clazz))
                    putInt("uploadType", TrackEventUtils.getUploadTypeByClazz(clazz))
                }
            )?.getIntSafely("count") ?: 0
        } catch (e: Throwable) {
            z0_2.g(e)?.let {
                logger.d(TAG, "queryEventCount: error=$it")
            }
        }
        return 0
    }

    override fun removeEvent(data: List<ITrackEvent>): Int {
        try {
            // Whole events are sent as JSON, as in insertEvent, not just their _id values.
            val jsonList = data.map { TrackEventUtils.toJson(it).toString() }

            return context.contentResolver.call(
                TrackEventContract.AUTHORITY_URI,
                "removeEvent",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putStringArrayList("eventList", ArrayList(jsonList))
                }
            )?.getIntSafely("count") ?: 0
        } catch (e: Throwable) {
            z0_2.g(e)?.let {
                logger.d(TAG, "removeEvent: error=$it")
            }
            return 0
        }
    }

    companion object {
        private const val TAG = "TrackEventDaoProviderImpl"
    }
}
