package com.heytap.opluscarlink.commonlayer.database.wrap

import androidx.core.util.h_2
import carcontrol.dao.ErrorCodeDao
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.ErrorCodeDbBean

/**
 * Delegates every call to [dao] through [h_2.U], together with a fallback value.
 */
class ErrorCodeDaoWrapper(val dao: ErrorCodeDao) : ErrorCodeDao {
    /**
     * The list result is nullable, so null is passed with it.
     */
    override fun getErrorCodeList(): List<ErrorCodeDbBean>? =
        h_2.U({ dao.getErrorCodeList() }, null)

    override fun insertErrorCodeList(instructions: List<ErrorCodeDbBean>) =
        h_2.U({
            dao.insertErrorCodeList(instructions)
        }, Unit)

    /**
     * The Int result is paired with 0.
     */
    override fun deleteErrorCode(): Int =
        h_2.U({
            dao.deleteErrorCode()
        }, 0)
}
