/*
 * Loads the stored server host entries whose presetHost column equals the given preset host. A
 * database exception is logged and, like a null query result, yields an empty list, so invoke
 * returns a list in every case.
 */
package com.heytap.httpdns.serverHost

import database.QueryParam

internal class PresetHostListLoader(
    private val manager: ServerHostManager,
    private val presetHost: String
) : () -> List<ServerHostInfo> {
    override fun invoke(): List<ServerHostInfo> {
        val dao = manager.dao
        val list = try {
            dao.database().query(
                QueryParam("presetHost = ?", arrayOf(presetHost), null, null, 243),
                ServerHostInfo::class.java
            )
        } catch (e: Exception) {
            dao.logger?.i("HttpDnsDao", "queryServerListByHost sqlite error", null)
            null
        }
        return list ?: emptyList()
    }
}
