/*
 * Builds signing query parameters for an EncryptRequestBean: app id, timestamp in seconds, a
 * six-digit nonce, and a hash over all of them.
 */
package app.remote.api

import com.oplus.carlink.domain.entity.request.EncryptRequestBean
import com.oplus.carlink.domain.utils.FileNameHelper

private const val APP_ID = "carlink"
private const val KEY = "key"
private const val CONTENT = "content"

fun buildSignedParams(request: EncryptRequestBean): HashMap<String, String> {
    val params = HashMap<String, String>()
    val nonce = (100000..999999).random()
    val ts = System.currentTimeMillis() / 1000
    val contentValue = "$CONTENT=${request.content}&$KEY=${request.key}"
    // Hashed as carlink&ts&nonce&content=c&key=k; content and key feed the hash but are not added
    // to the params.
    val sign = "$APP_ID&$ts&$nonce&$contentValue"
    params["appId"] = APP_ID
    params["ts"] = ts.toString()
    params["nonce"] = nonce.toString()
    params["sign"] = FileNameHelper.hash(sign)
    return params
}
