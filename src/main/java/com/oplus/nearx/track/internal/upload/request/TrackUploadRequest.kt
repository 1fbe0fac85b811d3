/*
 * Encrypts and uploads content to uploadHost/v3_1/<sdk logo>/appId. sendRequest compresses the
 * content and encrypts it with appSecret. It builds parameters around the resulting iv and hashes
 * them together with the body and the secret. It then adds that hash as the sign parameter and
 * posts the request through NetworkManager.
 */
package com.oplus.nearx.track.internal.upload.request

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.ext.byteMerger
import com.oplus.nearx.track.internal.ext.compress
import com.oplus.nearx.track.internal.ext.sha256
import com.oplus.nearx.track.internal.upload.net.NetworkManager
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.logger
import java.security.SecureRandom
import java.util.HashMap

internal class TrackUploadRequest constructor(appId: Long) : BaseUploadRequest(appId) {

    override fun generateParams(appId: Long, iv: String): Map<String, String> {

        //随机生成20字节
        val secureRandom = SecureRandom()
        secureRandom.nextBytes(ByteArray(20))
        val app_key = appKey
        // This nonce has the same 1000..10999 range as in the balance request.
        val nonce = "${secureRandom.nextInt(10000) + 1000}"
        val timestamp = "${System.currentTimeMillis() / 1000}"

        // app_key, brand and iv are added only when non-empty, so they may be absent from both the
        // request and the signed string; timestamp and sdk_version are always present.
        var pmap = HashMap<String, String>()
        if (app_key.isNotEmpty()) pmap["app_key"] = app_key
        val brand = PhoneMsgUtil.getUploadBrandLabel()
        if (brand.isNotEmpty()) pmap["brand"] = brand
        if (iv.isNotEmpty()) pmap["iv"] = iv
        if (nonce.isNotEmpty()) pmap["nonce"] = nonce
        pmap["timestamp"] = timestamp
        pmap["sdk_version"] = "${30409}"
        return pmap
    }


    override fun sendRequest(uploadHost: String, content: String): TrackResponse {
        val secretBody = createSecretStatBody(content.compress(), appSecret)
        val newParams = generateParams(appId, secretBody.second)
        // The hash is taken before sign is put into the map, so the sign value never covers
        // itself.
        val sign = createSignature(newParams, secretBody.first, appSecret) ?: ""
        val map = HashMap<String, String>()
        map.putAll(newParams)
        map["sign"] = sign
        logger.d("TrackUpload", "TrackUploadRequest sendRequest appId[$appId] sign[$sign] newParams=[$map]")
        val trackRequest = TrackRequest.Builder().addHeader("Content-Encoding", "gzip")
                .addHeader("Content-Type", "text/json; charset=UTF-8")
                .addParams(map)
                .body(secretBody.first)
                .sign(sign).setTimeOut()
                .build("$uploadHost/v3_1/${GlobalConfigHelper.getSdkLogo()}/$appId")
        return NetworkManager.buildUploadNetwork(appId, trackRequest).sendRequest()

    }

    override fun createSignature(paramMap: Map<String, String>, bs: ByteArray?, appSecret: String): String? {

        // The SHA-256 input is the sorted parameter string, then the encrypted body, then
        // appSecret, all in UTF-8 and concatenated with no separators.
        val byteMerger = getUrlParamStr(paramMap).toByteArray(Charsets.UTF_8)
                .byteMerger(bs ?: byteArrayOf())?.byteMerger(appSecret.toByteArray(Charsets.UTF_8))
        return byteMerger!!.sha256()
    }


}
