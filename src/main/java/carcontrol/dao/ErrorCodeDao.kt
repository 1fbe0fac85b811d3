package carcontrol.dao

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.ErrorCodeDbBean

interface ErrorCodeDao {
    /**
     * Accepts a null list.
     */
    fun insertAll(dbBeanList: List<ErrorCodeDbBean>?)

    fun count(): Int

    /**
     * Returns a mutable list, which callers may change.
     */
    fun queryAll(): MutableList<ErrorCodeDbBean>
}
