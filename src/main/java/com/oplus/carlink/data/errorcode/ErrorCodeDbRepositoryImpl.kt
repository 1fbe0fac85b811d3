/*
 * Serves error codes from the local database through the DAO. The suspending and plain getters
 * read the same stored list, and the write method stores a given list with one insert call.
 */
package com.oplus.carlink.data.errorcode

import app.cache.JsonCacheManager
import app.carinfo.ErrorCodeRepository
import carcontrol.dao.ErrorCodeDao
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.ErrorCodeDbBean
import com.oplus.carlink.domain.entity.common.ErrorCode

// Entities are converted between ErrorCode and ErrorCodeDbBean through a JSON round trip
class ErrorCodeDbRepositoryImpl(private val errorCodeDao: ErrorCodeDao) : ErrorCodeRepository {

    override suspend fun fetchErrorCodes(): List<ErrorCode> {
        // A null list from the DAO becomes an empty list, and the non-null assertion throws if any
        // row fails to convert.
        return errorCodeDao.getErrorCodeList()?.map {
            JsonCacheManager.fromJson(ErrorCode::class.java, JsonCacheManager.toJson(it))!!
        } ?: emptyList()
    }

    override fun cachedErrorCodes(): List<ErrorCode> {
        return errorCodeDao.getErrorCodeList()?.map {
            JsonCacheManager.fromJson(ErrorCode::class.java, JsonCacheManager.toJson(it))!!
        } ?: emptyList()
    }

    override suspend fun checkErrorCodes(errorCodes: List<ErrorCode>) {
        val errorCodeDbBeans: List<ErrorCodeDbBean> =
            errorCodes.map { JsonCacheManager.fromJson(ErrorCodeDbBean::class.java, JsonCacheManager.toJson(it))!! }
        errorCodeDao.insertErrorCodeList(errorCodeDbBeans)
    }
}
