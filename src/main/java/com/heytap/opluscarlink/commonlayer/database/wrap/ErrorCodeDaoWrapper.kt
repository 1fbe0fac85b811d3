/*
 * Implements ErrorCodeDao by forwarding its three calls to the wrapped dao, with null as the
 * fallback for the list, Unit for the insert and 0 for the delete.
 */
package com.heytap.opluscarlink.commonlayer.database.wrap

import carcontrol.dao.ErrorCodeDao
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.ErrorCodeDbBean

/**
 * Delegates every call to [dao] through [runOrDefault], together with a fallback value.
 */
class ErrorCodeDaoWrapper(val dao: ErrorCodeDao) : ErrorCodeDao {
    override fun getErrorCodeList(): List<ErrorCodeDbBean>? =
        runOrDefault({ dao.getErrorCodeList() }, null)

    override fun insertErrorCodeList(instructions: List<ErrorCodeDbBean>) =
        runOrDefault({
            dao.insertErrorCodeList(instructions)
        }, Unit)

    /**
     * There is no argument, so the rows this removes are not narrowed here and depend entirely on
     * dao.deleteErrorCode.
     */
    override fun deleteErrorCode(): Int =
        runOrDefault({
            dao.deleteErrorCode()
        }, 0)
}
