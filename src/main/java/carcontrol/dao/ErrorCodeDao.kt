/*
 * Declares reading, bulk inserting and key-less deleting of error-code records.
 */
package carcontrol.dao

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.ErrorCodeDbBean

interface ErrorCodeDao {
    fun getErrorCodeList(): List<ErrorCodeDbBean>?
    fun insertErrorCodeList(instructions: List<ErrorCodeDbBean>)
    fun deleteErrorCode(): Int
}
