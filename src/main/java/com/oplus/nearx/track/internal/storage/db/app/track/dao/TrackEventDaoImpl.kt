/*
 * Stores track events in a local TapDatabase and runs every read and write through one lock
 * object. Before each insert it compares the database file size with the app's maxCacheSize from
 * TrackApi. When the file has reached that size, up to 100 of the oldest rows are removed before
 * the insert is tried: TECH rows first, and BIZ rows only if fewer than 100 TECH rows were found.
 * Events are grouped by their runtime class, and each class's batch goes to the database in its
 * own call. Removal builds an `_id in (...)` clause from the events' ids.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.dao

import android.os.SystemClock
import com.google.gson.internal.b_2
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.utils.logger
import java.io.File
import app.ui.TextOptions

/**
 * appId selects the TrackApi instance that supplies maxCacheSize. databaseFile is only checked for
 * existence and length; it is never opened here.
 */
internal class TrackEventDaoImpl(
    private val appId: Long,
    private val database: TapDatabase,
    private val databaseFile: File
) : TrackEventDao {

    /**
     * Guards every database call in this class. insertEvent holds it while it may reach
     * removeEvent, which takes it again; this works because JVM monitors are reentrant.
     */
    private val lock = Any()

    /**
     * Returns true once the file exists and its length in bytes is at least maxCacheSize, for
     * example a 10 MB file against a 10 MB limit. A missing file gives false.
     */
    private fun belowMemThreshold(): Boolean {
        if (databaseFile.exists()) {
            logger.d(TAG, "database size is:" + (1.0f * databaseFile.length() / (1024 * 1024)) + "M")
            if (databaseFile.length() >= TrackApi.getInstance(appId).maxCacheSize) {
                return true
            }
        }
        return false
    }

    override fun insertEvent(data: List<ITrackEvent>): Int {
        logger.i(TAG, "insert ITrackEventList:${data.size}")

        // An empty list returns INSERT_ERROR (-1) without taking the lock or touching the
        // database.
        if (data.isEmpty()) {
            return INSERT_ERROR
        }

        var result = INSERT_ERROR
        synchronized(lock) {
            if (belowMemThreshold()) {
                logger.i(
                    TAG,
                    "There is not enough space left on the device to store events, so will delete 100 oldest events"
                )
                val deleted = deleteEventFromTables(data)

                // When nothing could be deleted, the insert is skipped and result stays
                // INSERT_ERROR, so a store at its size limit rejects the new events.
                if (deleted > 0) {
                    result = insertTrackEvent(data)
                }
            } else {
                result = insertTrackEvent(data)
            }
        }
        return result
    }

    override fun queryEvent(
        startIndex: Long,
        limit: Int,
        dataType: Int,
        clazz: Class<out ITrackEvent>
    ): List<ITrackEvent>? {
        logger.d(TAG, "appId[$appId]  queryTrackMetaBeanList start, clazz=${clazz.simpleName}")
        var list: List<ITrackEvent>? = null
        synchronized(lock) {
            // Rows are picked by `_id >= startIndex` and the given data type, in ascending _id
            // order and capped at limit.
            list = database.d(
                TextOptions(
                    "_id >= $startIndex AND data_type=$dataType",
                    orderBy = "_id ASC",
                    limit = limit.toString()
                ), clazz
            )
        }
        return list
    }

    override fun queryEventCount(
        dataType: Int,
        clazz: Class<out ITrackEvent>
    ): Int {
        synchronized(lock) {
            // The where clause filters only on data_type; the Int from database.i is returned
            // unchanged.
            return database.i(clazz, "data_type=$dataType")
        }
    }

    override fun removeEvent(data: List<ITrackEvent>): Int {
        // Empty input returns 0 before locking, which also keeps the substring below from running
        // on an empty builder.
        if (data.isEmpty()) {
            logger.d("TrackRecord", "appId=[$appId], delete event data is null or empty.")
            return 0
        }
        var deleteCount = 0
        synchronized(lock) {
            try {
                // For ids 3, 7 and 9 the builder holds "3,7,9,"; the trailing comma is cut, giving
                // `_id in (3,7,9)`.
                val ids = StringBuilder()
                data.forEach {
                    ids.append(it._id).append(",")
                }
                val where = StringBuilder().append("_id in (")
                    .append(ids.substring(0, ids.length - 1)).append(")").toString()
                // Only the first event's class is passed with the clause, so every id is treated
                // as belonging to that class.
                database.f(data[0].javaClass, where)
                // The count is the list size once database.f returns, not a figure reported back;
                // any Throwable leaves it at 0.
                deleteCount = data.size
            } catch (ex: Throwable) {
            }
        }
        return deleteCount
    }

    /**
     * 分类
     */
    private fun classify(list: List<ITrackEvent>): MutableMap<Class<out ITrackEvent>, MutableList<ITrackEvent>> {
        // Groups events by exact runtime class and keeps their input order within each group.
        val map = mutableMapOf<Class<out ITrackEvent>, MutableList<ITrackEvent>>()
        for (data in list) {
            val clazz = data.javaClass
            if (map.containsKey(clazz)) {
                map[clazz]!!.add(data)
            } else {
                val child = mutableListOf<ITrackEvent>()
                child.add(data)
                map[clazz] = child
            }
        }
        return map
    }

    private fun insertTrackEvent(list: List<ITrackEvent>): Int {
        return try {
            var array: Array<Long>? = null
            var failed = false
            val classify = classify(list)
            // Each class group is passed separately. One failed group marks the whole call as
            // failed, but groups already passed stay inserted.
            for (d in classify.values) {
                array = database.a(
                    d,
                    ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
                )
                logger.d(TAG, "appId[$appId] insertTrackMetaBean array=${array?.get(0)}")
                // A null array, or a first element of -1, counts as failure; only the first
                // element of each returned array is checked.
                if (array == null || array[0] == INSERT_ERROR.toLong()) {
                    failed = true
                }
            }
            if (failed) {
                INSERT_ERROR
            } else {
                // On success the input size is returned, not the number of ids the database gave
                // back.
                list.size
            }
        } catch (e: Throwable) {
            INSERT_ERROR
        }
    }

    /**
     * 删除最早的数据（100条）
     *
     * @return 本次删除的数量
     */
    private fun deleteEventFromTables(list: List<ITrackEvent>): Int {
        var deleteCount = 0
        // Classes to try, in this order, after the incoming event's own class.
        val classList = b_2.o(
            TrackEventHashWifi::class.java,
            TrackEventHashAllNet::class.java,
            TrackEventWifi::class.java,
            TrackEventAllNet::class.java,
            TrackEventRealTime::class.java
        )
        val beginDeleteTime = SystemClock.elapsedRealtime()
        val where = "data_type = ${DataType.TECH.value()}"
        // The incoming event's class is asked first. If it yields 30 TECH rows, the next class in
        // classList is asked for 70. The loop skips the incoming class and stops once 100 rows are
        // reached.
        deleteCount = deleteDataLowMemory(100, list[0].javaClass, where)

        for (i in 0 until classList.size) {
            if (deleteCount < 100) {
                if (classList[i] != list[0].javaClass)
                    deleteCount += deleteDataLowMemory(100 - deleteCount, classList[i], where)
            } else {
                break
            }
        }
        logger.d(
            "TrackRecord",
            "appId=[$appId], deleted [$deleteCount] TECH oldest events. 耗时:${SystemClock.elapsedRealtime() - beginDeleteTime} ms"
        )
        // BIZ rows are touched only when TECH rows across all classes came to fewer than 100, and
        // only for the remainder.
        if (deleteCount < 100) {
            val beginDeleteBizEventsTime = SystemClock.elapsedRealtime()
            val where = "data_type = ${DataType.BIZ.value()}"

            deleteCount += deleteDataLowMemory(100 - deleteCount, list[0].javaClass, where)
            for (i in 0 until classList.size) {
                if (deleteCount < 100) {
                    if (classList[i] != list[0].javaClass)
                        deleteCount += deleteDataLowMemory(100 - deleteCount, classList[i], where)
                } else {
                    break
                }
            }
            logger.d(
                "TrackRecord",
                "appId=[$appId], deleted [${deleteCount}] BIZ oldest events. 耗时:${SystemClock.elapsedRealtime() - beginDeleteBizEventsTime} ms"
            )
        }
        return deleteCount
    }

    private fun deleteDataLowMemory(count: Int, clazz: Class<out ITrackEvent>, where: String): Int {
        var deleteCount = 0
        try {
            // Rows matching where are read oldest first by event_time, up to count, then deleted
            // through removeEvent by their _id. Any failure yields 0, so the caller moves on to
            // the next class.
            val list = database.d(
                TextOptions(
                    where,
                    orderBy = "event_time ASC",
                    limit = count.toString()
                ), clazz
            )
            list?.run {
                deleteCount = removeEvent(list)
            }
        } catch (e: Throwable) {
        }
        return deleteCount
    }

    companion object {
        private const val TAG = "Track.TrackEventDaoImpl"
        /**
         * Also the failure value compared with the first element of the array returned by
         * database.a.
         */
        const val INSERT_ERROR = -1
    }
}
