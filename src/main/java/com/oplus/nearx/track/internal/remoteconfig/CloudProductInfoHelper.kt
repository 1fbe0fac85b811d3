/*
 * Builds the CloudProductInfo triples (appId, product id, config or module id) that name each
 * remote config resource for an app. Most ids come from String.format over the %s templates below
 * with the appId. isTest switches exactly one part of the triple, and which part depends on the
 * method.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.CloudProductInfo

object CloudProductInfoHelper {

    const val PRODUCT_ID_PREFIX = "compass_"
    /**
     * For appId 10001 these give "compass_10001" and "compass_10001_test", and RULE_MODULE_ID
     * gives "BUSINESS_10001_EventRule_V3".
     */
    const val PRODUCT_ID = "${PRODUCT_ID_PREFIX}%s"
    const val PRODUCT_ID_TEST = "${PRODUCT_ID}_test"
    const val APP_CONFIG_ID = "BUSINESS_%s_CONFIG"
    const val RULE_MODULE_ID = "BUSINESS_%s_EventRule_V3"
    const val BLACK_MODULE_ID = "BUSINESS_%s_BanList_V3"
    const val GLOBAL_DOMAIN_PRODUCT = "global-domain_1281"
    const val GLOBAL_MULTI_DOMAIN = "BUSINESS_%s_DOMAIN"
    const val GLOBAL_MULTI_DOMAIN_TEST = "${GLOBAL_MULTI_DOMAIN}_TEST"


    /**
     * 获取全局 Domain 的产品信息
     */
    fun getGlobalDomainProductInfo(appId: Long, isTest: Boolean = false): CloudProductInfo {
        // The product stays GLOBAL_DOMAIN_PRODUCT and the test flag changes only the config id,
        // e.g. "BUSINESS_10001_DOMAIN_TEST" for appId 10001.
        var configId = if (isTest) {
            String.format(GLOBAL_MULTI_DOMAIN_TEST, appId)
        } else {
            String.format(GLOBAL_MULTI_DOMAIN, appId)
        }

        return CloudProductInfo(
            appId,
            GLOBAL_DOMAIN_PRODUCT,
            configId
        )
    }

    /**
     * 获取全局配置的产品信息
     */
    fun getGlobalConfigProductInfo(appId: Long, isTest: Boolean = false): CloudProductInfo {
        // Product and config ids are fixed strings here, so every appId gets the same ids; only
        // the test suffix varies.
        var configId = if (isTest) {
            "TrackGlobalConfig3_test"
        } else {
            "TrackGlobalConfig3"
        }
        return CloudProductInfo(appId, "50351", configId)
    }

    /**
     * 获取事件规则的产品信息
     */
    fun getEventRuleProductInfo(appId: Long, isTest: Boolean = false): CloudProductInfo {
        // Test mode swaps in the _test product id while the module id stays the same; the two
        // methods below follow the same rule.
        val productId = if (isTest)
            String.format(PRODUCT_ID_TEST, appId) else String.format(PRODUCT_ID, appId)
        val moduleId = String.format(RULE_MODULE_ID, appId)
        return CloudProductInfo(appId, productId, moduleId)
    }

    /**
     * 获取限制规则的产品信息
     */
    fun getBlackEventProductInfo(appId: Long, isTest: Boolean = false): CloudProductInfo {
        val productId = if (isTest)
            String.format(PRODUCT_ID_TEST, appId) else String.format(PRODUCT_ID, appId)
        val moduleId = String.format(BLACK_MODULE_ID, appId)
        return CloudProductInfo(appId, productId, moduleId)
    }

    /**
     * 获取业务配置
     */
    fun getAppConfigProductInfo(appId: Long, isTest: Boolean = false): CloudProductInfo {
        val productId = if (isTest)
            String.format(PRODUCT_ID_TEST, appId) else String.format(PRODUCT_ID, appId)
        val moduleId = String.format(APP_CONFIG_ID, appId)
        return CloudProductInfo(appId, productId, moduleId)
    }

}
