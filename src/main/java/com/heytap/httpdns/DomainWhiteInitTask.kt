/*
 * Seeds the white-domain table from the configured inner white list; HttpDnsCore runs it once on
 * the IO pool during construction.
 */
package com.heytap.httpdns

import com.heytap.httpdns.whilteList.DomainWhiteEntity

class DomainWhiteInitTask (
    private val core: HttpDnsCore
) : Runnable {

    override fun run() {
        val whiteDnsLogic = core.domainWhiteLogic
        core.config.innerWhiteList?.let {
            val deviceResource = whiteDnsLogic.deviceResource
            val localList = whiteDnsLogic.dao.getWhiteDomainList()
            val localDnPullTime = deviceResource.sharedPreferences.getLong("dn_list_pull_time", 0L)
            // Seeds only when no rows are stored and the pull-time preference was never written
            // (still 0); getWhiteDomainList returns an empty list on a read error, so a failed
            // read also counts as empty.
            if (localList.isNullOrEmpty() && localDnPullTime == 0L) {
                whiteDnsLogic.logger.info("WhiteDnsLogic", "setInnerWhiteList:$it")
                whiteDnsLogic.dao.updateWhiteDomainList(it.map { host ->
                    DomainWhiteEntity(host)
                })
            }
        }
    }

}
