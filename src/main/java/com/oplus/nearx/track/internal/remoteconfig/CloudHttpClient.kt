/*
 * Implements the cloud-config library's HTTP client by sending each request through the track
 * upload network for the given appId and wrapping the result back into the library's response
 * type.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import com.oplus.nearx.track.internal.upload.net.NetworkManager
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.utils.logger

class CloudHttpClient(private val appId: Long) :
    com.heytap.nearx.net.ICloudHttpClient {

    override fun sendRequest(request: IRequest): IResponse {
        var trackResponse =
            NetworkManager.buildUploadNetwork(
                appId, TrackRequest.Builder()
                    .setRequestMethod("GET")
                    .apply {
                        for ((key, value) in request.configs)
                            addConfig(key, value.toString())
                        for ((key, value) in request.header)
                            addHeader(key, value)
                        addParams(request.params)
                    }
                    .build(request.url)
            ).sendRequest()
        logger.d("CloudHttpClient", "body=[${trackResponse.body}]")
        return IResponse(
            trackResponse.code,
            trackResponse.message,
            trackResponse.header,
            { trackResponse.body },
            { trackResponse.contentLength },
            mutableMapOf()
        )
    }
}
