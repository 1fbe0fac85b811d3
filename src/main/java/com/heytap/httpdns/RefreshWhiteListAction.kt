/*
 * Refreshes the domain white list when forced or due, returning refresh's result, and otherwise
 * returns false.
 */
package com.heytap.httpdns

class RefreshWhiteListAction(private val core: HttpDnsCore, private val force: Boolean) : () -> Boolean {
    override fun invoke(): Boolean = if (force) {
        this.core.domainWhiteLogic.refresh()
    } else if (core.domainWhiteLogic.shouldRefresh()) {
        this.core.domainWhiteLogic.refresh()
    } else {
        false
    }
}
