/*
 * Wraps one lazily opened TapDatabase holding the HTTP DNS tables and offers typed reads and
 * transactional writes over it. Each write hands a TransactionCallback to runInTransaction so its
 * delete and insert run together. Each public method catches any exception, logs a fixed message
 * without the exception, and then returns an empty list, null or nothing. The callbacks share one
 * pattern: build a where clause with single quotes doubled, delete the old rows for a key, then
 * insert with replace-on-conflict. A volatile companion instance lets HttpDnsCore share one DAO
 * across cores.
 */
package com.heytap.httpdns

import android.content.Context
import app.ui.TextOptions
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.TransactionCallback
import com.heytap.common.bean.DnsType
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import logging.Logger
import okhttp3.httpdns.IpInfo

class HttpDnsDao(
    private val context: Context,
    val logger: Logger?,
    private val dbSuffix: String?
) {

    /**
     * A non-empty suffix gives a separate file, e.g. suffix abc yields net_okhttp_v3_abc.db; null
     * or empty keeps DB_NAME.
     */
    private val dbName by lazy {
        var tempName = DB_NAME
        if (!dbSuffix.isNullOrEmpty()) {
            tempName = "net_okhttp_v3_$dbSuffix.db"
        }
        tempName
    }

    /**
     * Opened on first use, so constructing the DAO does not touch storage; dbName is fixed by that
     * point.
     */
    val database by lazy {
        TapDatabase(context, DbConfig(dbName, arrayOf(
            DomainUnitEntity::class.java,
            DomainWhiteEntity::class.java,
            ServerHostInfo::class.java,
            IpInfo::class.java,
            DomainUnitEntity::class.java,
            AddressInfo::class.java
        )))
    }

    companion object {
        private const val DB_NAME = "net_okhttp_v3.db"

        @Volatile
        var instance: HttpDnsDao? = null
    }

    /**
     * 更新白域名
     */
    fun updateWhiteDomainList(list: List<DomainWhiteEntity>) {
        try {
            database.runInTransaction(DomainWhiteUpdateTransaction(list))
        } catch (e: Exception) {
            logger?.error("HttpDnsDao", "updateWhiteDomainList sqlite error", null)
        }
    }

    /**
     * 查询白域名列表
     */
    fun getWhiteDomainList(): List<DomainWhiteEntity> {
        // Never returns null: a null query result and an exception both become an empty list.
        return try {
            database.queryEntities(TextOptions(), DomainWhiteEntity::class.java) ?: emptyList()
        } catch (e: Exception) {
            logger?.error("HttpDnsDao", "getWhiteDomainList sqlite error", null)
            emptyList()
        }
    }

    /**
     * 查询ServerHost列表
     */
    fun queryServerHostList(): ArrayList<ServerHostInfo>? {
        // Unlike getWhiteDomainList, a failure or a null query result comes back as null, so
        // callers must check.
        var result: ArrayList<ServerHostInfo>? = null
        try {
            result = database.queryEntities(
                TextOptions(),
                ServerHostInfo::class.java
            )
        } catch (e: Exception) {
            logger?.error("HttpDnsDao", "queryServerHostList sqlite error", null)
        }
        return result
    }

    /**
     * 查询 IpList信息的信息
     */
    fun queryIpInfoList(host: String, dnsType: DnsType, carrier: String): ArrayList<IpInfo>? {
        var result: ArrayList<IpInfo>? = null
        // Values go in as bound selection arguments instead of quoted text; dnsType is matched by
        // the text of its value().
        try {
            result = database.queryEntities(
                TextOptions(
                    selection = "host = ? AND dnsType = ? AND carrier = ?",
                    selectionArgs = arrayOf(host, dnsType.value().toString(), carrier)
                ),
                IpInfo::class.java
            )
        } catch (e: Exception) {
            logger?.error("HttpDnsDao", "queryIpInfoList sqlite error", null)
        }
        return result
    }

    /**
     * 更新AddressInfo的信息
     */
    fun updateAddressInfos(addressInfo: AddressInfo) {
        try {
            database.runInTransaction(AddressInfoUpdateTransaction(addressInfo))
        } catch (e: Exception) {
            logger?.error("HttpDnsDao", "updateAddressInfos sqlite error", null)
        }
    }

    /**
     * 更新AddressInfo及其IpList
     */
    class AddressInfoUpdateTransaction(private val info: AddressInfo) :
        TransactionCallback {

        /**
         * Removes the AddressInfo row and the IpInfo rows matching host, carrier and dnsType, then
         * inserts the info and its ipList, so old IPs for that key are dropped before the new list
         * is written.
         */
        override fun onTransaction(database: ITapDatabase): Boolean {
            var db: TapDatabase.TransactionDatabase
            db = database as TapDatabase.TransactionDatabase

            // address info
            val whereClause = "host = '${info.host?.replace("'", "''")}' " +
                    "AND carrier = '${info.carrier?.replace("'", "''")}' " +
                    "AND dnsType = '${info.dnsType}'"
            db.delete(AddressInfo::class.java, whereClause)
            db.insert(listOf(info), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)

            // iplist
            val host = info.host?.replace("'", "''")
            val carrier = info.carrier?.replace("'", "''")
            val dnsType = info.dnsType
            val ipListWhereClause = "host = '$host' " +
                    "AND carrier = '$carrier' " +
                    "AND dnsType = '$dnsType'"
            db.delete(IpInfo::class.java, ipListWhereClause)
            //--IpInfo表--
            db.insert(info.ipList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }

    }

    /**
     * 更新白域名
     */
    class DomainWhiteUpdateTransaction(private val list: List<DomainWhiteEntity>) :
        TransactionCallback {

        /**
         * Deletes with an empty condition before inserting the new list; any exception propagates
         * to updateWhiteDomainList, which logs it.
         */
        override fun onTransaction(database: ITapDatabase): Boolean {
            var db: TapDatabase.TransactionDatabase
            db = database as TapDatabase.TransactionDatabase

            //--域名白名单列表--
            db.delete(DomainWhiteEntity::class.java, "")
            db.insert(list, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

}
