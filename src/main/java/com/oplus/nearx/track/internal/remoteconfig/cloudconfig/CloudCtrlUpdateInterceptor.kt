/*
 * Exchanges config versions with the gateway as an OkHttp interceptor, through the
 * TAP-APP-CONF-VER header. Before each request, it gathers every tracked appId's product versions
 * into one header value. After the response, if the gateway sends that header back, it parses the
 * value and calls notifyUpdate on each appId's remote config manager for every product listed.
 */
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.utils.logger
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class CloudCtrlUpdateInterceptor : Interceptor {
    companion object {
        private const val TAG = "CloudCtrlUpdateInterceptor"
        private const val CLOUD_CONFIG_VER = "TAP-APP-CONF-VER"
    }

    /**
     * Builds "productId:version" pairs joined by commas, such as "p1:3,p2:5"; if two appIds report
     * the same product, the later version is kept, and a null appId list gives an empty string.
     */
    private fun getStrategy(): String {
        val productVersion = mutableMapOf<String, String>()
        ContextManager.getTrackAppIdList()?.forEach { appId ->
            val configManager = TrackApi.getInstance(appId).getRemoteConfigManager()
            configManager.getProductVersion().forEach {
                logger.d(TAG, "appId=[${appId}] productVersion=${it}")
                productVersion[it.first] = it.second.toString()
            }
        }
        return productVersion.entries.map { "${it.key}:${it.value}" }.joinToString(",")
    }

    /**
     *  解析网关返回的Header，通知各appId更新对应产品的配置
     */
    internal fun dealResponseCloudConfigVerHeader(configVer: String) {
        logger.d("GatewayUpdate", "gateway exists update, result=[${configVer}]")
        for (ver in configVer.split(",")) {
            val _p = ver.split(":")
            // Pieces without a colon are skipped, and a non-numeric version becomes 0, so "p2:x"
            // notifies version 0.
            if (_p.size >= 2) {
                val productId = _p.first()
                val version = _p[1].toIntOrNull() ?: 0
                try {
                    ContextManager.getTrackAppIdList()?.forEach {
                        val configManager = TrackApi.getInstance(it).getRemoteConfigManager()
                        logger.d(
                            TAG,
                            "appId=[${it}] notifyUpdate productId=$productId  version=$version"
                        )
                        configManager.notifyUpdate(productId, version)
                    }
                } catch (e: Throwable) {
                    logger.e(TAG, "Throwable error=[${e}]")
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val strategyStr = getStrategy()
        // header() replaces any existing value of the same name instead of adding a second one.
        request = request.newBuilder().header(CLOUD_CONFIG_VER, strategyStr).build()
        val response = chain.proceed(request)

        val configVerDiff = response.header(CLOUD_CONFIG_VER)
        if (configVerDiff != null) {
            dealResponseCloudConfigVerHeader(configVerDiff)
        }
        return response
    }
}
