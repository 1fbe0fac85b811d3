/*
 * Shared base for upload requests bound to one appId. Subclasses build parameters, sign and send.
 * This class reads appKey and appSecret from TrackApi on each access and supplies the encryption
 * and parameter-string helpers.
 */
package com.oplus.nearx.track.internal.upload.request

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.ext.getAESWithCBCPKCS5Padding
import com.oplus.nearx.track.internal.ext.makeSecretKey
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse

internal abstract class BaseUploadRequest(val appId: Long) {


    abstract fun sendRequest(uploadHost: String, content: String): TrackResponse

    abstract fun generateParams(appId: Long, iv: String): Map<String, String>

    abstract fun createSignature(paramMap: Map<String, String>, bs: ByteArray?, appSecret: String): String?


    val appKey: String
        get() = TrackApi.getInstance(appId).appKey

    val appSecret: String
        get() = TrackApi.getInstance(appId).appSecret


    /**
     * Callers use first as the body and second as the iv parameter; when encryption returns null,
     * both are empty and iv is omitted.
     */
    fun createSecretStatBody(body: ByteArray, aesKey: String): Pair<ByteArray, String> {
        return body.getAESWithCBCPKCS5Padding(aesKey.makeSecretKey())
                ?: Pair(byteArrayOf(), "")
    }


    /**
     * Joins entries sorted by key as key=value pairs separated by &; for example, {nonce=5321,
     * brand=X} gives "brand=X&nonce=5321". Cutting the trailing & needs at least one entry.
     */
    fun getUrlParamStr(paramMap: Map<String, String>): String {
        val sb = StringBuilder()
        val keys = ArrayList(paramMap.keys)
        keys.sort()
        keys.forEach {
            sb.append(it)
            sb.append("=")
            sb.append(paramMap[it])
            sb.append("&")
        }
        return sb.toString().substring(0, sb.length - 1)
    }

    companion object {
        private const val TAG = "BaseNetwork"
    }
}
