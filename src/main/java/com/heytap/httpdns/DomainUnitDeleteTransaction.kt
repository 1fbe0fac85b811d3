/*
 * Deletes stored domain-unit rows for one host inside a database transaction, narrowing the match
 * to the given aug when one is set, and logs the deleted row count through the DAO's logger.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.TransactionCallback
import com.heytap.httpdns.domainUnit.DomainUnitEntity

class DomainUnitDeleteTransaction(
    private val dao: HttpDnsDao, private val aug: String?, private val host: String?
) : TransactionCallback {

    override fun onTransaction(database: ITapDatabase): Boolean {
        var db: TapDatabase.TransactionDatabase = database as TapDatabase.TransactionDatabase
        var ret = 0
        // A null or empty aug removes every row for the host; otherwise only rows with both values
        // match. Single quotes are doubled, so O'x becomes 'O''x' in the clause.
        if ((aug ?: "").isEmpty()) {
            val whereClause = "host = '${host?.replace("'", "''")}'"
            ret = db.delete(DomainUnitEntity::class.java, whereClause)
        } else {
            val whereClause = "host='${host?.replace("'", "''")}' and aug='${aug?.replace("'", "''")}'"
            ret = db.delete(DomainUnitEntity::class.java, whereClause)
        }
        dao.logger?.info("HttpDnsDao", "updateDnUnitSet del ${this@DomainUnitDeleteTransaction.host}: $ret")
        return true
    }
}
