// Stand-in for the account SDK's trace-chain registry (com.platform.usercenter.account.ams.trace.AcChainManager):
// keeps one Chain per trace id; addChainNode appends a node (creating the chain on first use); closeChain
// removes the chain and gives it, to be uploaded by whoever closes it.
package com.platform.usercenter.account.ams.trace

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

object AcChainManager {
    private val chains = ConcurrentHashMap<String, Chain>()

    @JvmStatic
    fun createChain(traceId: String, businessId: String): Chain =
        chains.getOrPut(traceId) { Chain(traceId, businessId) }

    @JvmStatic
    fun addChainNode(
        traceId: String,
        context: Context,
        attr: Map<String, Any>,
        startMillis: Long,
        endMillis: Long,
        methodId: String,
        eventId: String?,
        requestBody: String?,
        responseBody: String?
    ) {
        val chain = createChain(traceId, "")
        synchronized(chain) {
            chain.add(context, LinkedHashMap(attr), startMillis, endMillis, methodId, eventId, requestBody, responseBody)
        }
    }

    @JvmStatic
    fun closeChain(traceId: String): Chain? = chains.remove(traceId)
}
