/*
 * Replaces stored IP rows in one transaction: for every host, carrier and dnsType key in the list
 * it deletes the existing rows, then inserts the whole list with replace-on-conflict.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.TransactionCallback
import okhttp3.httpdns.IpInfo

class IpInfoUpdateTransaction(private val ipInfoList: List<IpInfo>) :
    TransactionCallback {

    override fun onTransaction(database: ITapDatabase): Boolean {
        var db: TapDatabase.TransactionDatabase = database as TapDatabase.TransactionDatabase
        //--IpInfo表--
        ipInfoList.forEach {
            val host = it.host?.replace("'", "''")
            val carrier = it.carrier?.replace("'", "''")
            val dnsType = it.dnsType
            //ipInfo
            val ipListWhereClause = "host = '$host' " +
                    "AND carrier = '$carrier' " +
                    "AND dnsType = '$dnsType'"
            db.delete(IpInfo::class.java, ipListWhereClause)
        }
        //ipInfo
        db.insert(ipInfoList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
        return true
    }
}
