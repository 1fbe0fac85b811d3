/*
 * Shares one CardServiceReqProxy, which is created the first time instance is read.
 */
package com.oplus.card.request

object CardReqFacade {
    val instance by lazy { CardServiceReqProxy() }
}
