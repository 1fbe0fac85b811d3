/*
 * Replaces the stored domain-unit row for a host in one transaction: it deletes the existing rows
 * for that host, and for the entity's aug if one is set, then inserts the given entity and logs
 * both results.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.TransactionCallback
import com.heytap.httpdns.domainUnit.DomainUnitEntity

class DomainUnitUpdateTransaction(
    private val dao: HttpDnsDao,
    private val domainUnit: DomainUnitEntity, private val host: String?
) : TransactionCallback {

    override fun onTransaction(database: ITapDatabase): Boolean {
        var db: TapDatabase.TransactionDatabase = database as TapDatabase.TransactionDatabase
        //--DomainUnit表--
        val ret1: Int
        // aug is read from the entity but host from the constructor argument; with an empty aug
        // all rows for the host are removed before the insert, and a null host is written into the
        // clause as the text null.
        if ((domainUnit.aug ?: "").isEmpty()) {
            val whereClause = "host = '${host?.replace("'", "''")}'"
            ret1 = db.delete(DomainUnitEntity::class.java, whereClause)
        } else {
            val whereClause = "host='${host?.replace("'", "''")}' and aug='${domainUnit.aug?.replace("'", "''")}'"
            ret1 = db.delete(DomainUnitEntity::class.java, whereClause)
        }
        //domainUnit
        val insertRet =
            db.insert(listOf(domainUnit), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
        // Logs the first element of the insert result, or null when that result is null or empty.
        dao.logger?.info(
            "HttpDnsDao", "updateDnUnitSet del " +
                    "$domainUnit: ${ret1} and insertRet:${insertRet?.getOrNull(0)}"
        )
        return true
    }
}
