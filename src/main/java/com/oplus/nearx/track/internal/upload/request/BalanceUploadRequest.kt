/*
 * Encrypts and uploads content to uploadHost/v3/balance/appId. sendRequest compresses the content
 * and encrypts it with appKey. It passes the second value of that result to generateParams as the
 * iv. It then signs the parameters together with the encrypted body and posts the request through
 * NetworkManager.
 */
package com.oplus.nearx.track.internal.upload.request

import com.oplus.nearx.track.internal.ext.byteMerger
import com.oplus.nearx.track.internal.ext.compress
import com.oplus.nearx.track.internal.ext.getHmacSHA1
import com.oplus.nearx.track.internal.ext.md5
import com.oplus.nearx.track.internal.upload.net.NetworkManager
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.logger
import java.security.SecureRandom

internal class BalanceUploadRequest constructor(appId: Long) : BaseUploadRequest(appId) {

    override fun generateParams(appId: Long, iv: String): Map<String, String> {
        val secureRandom = SecureRandom()
        secureRandom.nextBytes(ByteArray(20))
        // nextInt(10000) yields 0..9999, so the nonce lies in 1000..10999; for example, 4321 gives
        // "5321".
        val nonce = (secureRandom.nextInt(10000) + 1000).toString()
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // The md5 input joins appId, nonce, timestamp and the fixed salt with no separators.
        val sign = "$appId$nonce$timestamp${"YOUR_SIGN_SALT"}".md5()
        val commonParams = mapOf(
                "brand" to PhoneMsgUtil.getUploadBrandLabel(),
                "nonce" to nonce,
                "timestamp" to timestamp,
                "sign" to sign,
                "sdk_version" to 30409.toString(),
                "module_id" to appId.toString()
        ).toMutableMap()

        // 增加非空判断防止，用户未配置
        if (iv.isNotEmpty()) commonParams["iv"] = iv
        return commonParams
    }


    override fun sendRequest(uploadHost: String, content: String): TrackResponse {
        // The body is encrypted with appKey here, and appSecret keys only the HMAC.
        val secretBody = createSecretStatBody(content.compress(), appKey)
        val newParams = generateParams(appId, secretBody.second)
        logger.d("TrackBalance", "BalanceUploadRequest sendRequest appId[$appId] newParams=[$newParams]")
        val request: TrackRequest.Builder = TrackRequest.Builder().addHeader("Content-Encoding", "gzip")
                .addHeader("Content-Type", "text/json; charset=UTF-8")
                .addParams(newParams)
                .body(secretBody.first)
        // This header signature covers the final parameters, including iv and the md5 sign, over
        // the same encrypted bytes that are set as the body; a null result is sent as an empty
        // sign.
        val sign = createSignature(newParams, secretBody.first, appSecret)
        val trackRequest = request.sign(sign ?: "").setTimeOut().build("$uploadHost/v3/balance/$appId")
        return NetworkManager.buildUploadNetwork(appId, trackRequest).sendRequest()
    }

    override fun createSignature(paramMap: Map<String, String>, bs: ByteArray?, appSecret: String): String? {
        // The HMAC-SHA1 input is the sorted parameter string in UTF-8, followed directly by the
        // encrypted body, or nothing when bs is null.
        val byteMerger = getUrlParamStr(paramMap).toByteArray(Charsets.UTF_8).byteMerger(bs ?: byteArrayOf())
        return byteMerger!!.getHmacSHA1(appSecret)
    }
}
