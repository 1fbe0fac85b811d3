/*
 * Replaces every stored server-host row for one preset host inside a transaction, stamping the
 * given carrier onto each new row before inserting.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.TransactionCallback
import com.heytap.httpdns.serverHost.ServerHostInfo

class ServerHostUpdateTransaction(
    private val presetHost: String,
    private val carrier: String?,
    private val serverHosts: ArrayList<ServerHostInfo>
) : TransactionCallback {
    override fun onTransaction(database: ITapDatabase): Boolean {
        // delete first
        val whereClause =
            "presetHost = '${presetHost.replace("'", "''")}'"
        val db: TapDatabase.TransactionDatabase
        db = database as TapDatabase.TransactionDatabase
        // The delete matches presetHost only, so rows saved under any carrier for that preset host
        // are removed.
        db.delete(ServerHostInfo::class.java, whereClause)
        // update after
        serverHosts.forEach {
            // Mutates the caller's objects; a null carrier is stored as an empty string.
            it.carrier = carrier ?: ""
        }
        db.insert(
            serverHosts,
            ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT
        )
        return true
    }

}
