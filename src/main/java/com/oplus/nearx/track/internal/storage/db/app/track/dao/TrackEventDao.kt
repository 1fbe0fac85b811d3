package com.oplus.nearx.track.internal.storage.db.app.track.dao

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent

/**
 * 数据操作类
 */
interface TrackEventDao {

    /**
     * <p>插入数据</p>
     *
     * @return 负数 失败，正数 成功
     */
    fun insertEvent(data: List<ITrackEvent>): Int

    /**
     * <p>查询指定数量数据</p>
     *
     */
    fun queryEvent(
        startIndex: Long,
        limit: Int,
        dataType: Int = DataType.BIZ.value(),
        clazz: Class<out ITrackEvent>
    ): List<ITrackEvent>?

    /**
     * <p>查询数据量</p>
     *
     */
    fun queryEventCount(
        dataType: Int = DataType.BIZ.value(),
        clazz: Class<out ITrackEvent>
    ): Int

    /**
     * <p>删除指定数据</p>
     *
     */
    fun removeEvent(data: List<ITrackEvent>): Int
}
