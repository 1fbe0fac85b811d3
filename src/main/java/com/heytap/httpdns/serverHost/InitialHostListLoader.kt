/*
 * Supplies the server host list stored through the manager's DAO and turns a null query result
 * into an empty list.
 */
package com.heytap.httpdns.serverHost

internal class InitialHostListLoader(private val manager: ServerHostManager) : () -> List<ServerHostInfo> {
    override fun invoke(): List<ServerHostInfo> {
        return manager.dao.queryServerHostList() ?: emptyList()
    }
}
