/*
 * Callback that runInTransaction invokes inside a transaction; returning true lets it mark the
 * transaction successful.
 */
package com.heytap.baselib.database

fun interface TransactionCallback {
    fun onTransaction(database: ITapDatabase): Boolean
}
