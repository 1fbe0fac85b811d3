/*
 * Chooses how upload requests reach the network: for an app version and a TrackRequest it builds a
 * new IUploadNetwork, backed by either the OkHttp client control or the HttpsURLConnection control
 * depending on one flag.
 */
package com.oplus.nearx.track.internal.upload.net

import com.oplus.nearx.track.internal.upload.net.control.HttpsURLConnectionNetworkControl
import com.oplus.nearx.track.internal.upload.net.control.IUploadNetwork
import com.oplus.nearx.track.internal.upload.net.control.OkHttpClientNetworkControl
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest

/**
 * NetworkManager: 选择上传请求所用的网络实现
 *
 */
object NetworkManager {

    /**
     * Starts true, so buildUploadNetwork returns the OkHttp-based control;
     * HttpsURLConnectionNetworkControl is built only when this flag is false.
     */
    private var isSupportOkhttp = true

    fun buildUploadNetwork(
        appVersion: Long, trackRequest: TrackRequest
    ): IUploadNetwork {
        return if (isSupportOkhttp) {
            OkHttpClientNetworkControl(
                appVersion,
                trackRequest
            )
        } else {
            HttpsURLConnectionNetworkControl(
                appVersion,
                trackRequest
            )
        }
    }
}
