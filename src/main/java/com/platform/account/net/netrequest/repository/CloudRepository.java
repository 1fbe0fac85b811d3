/*
 * Fetches the dynamic host configuration for an app id with a blocking call through the
 * CloudInnerService that CloudServiceMgr supplies, and unwraps the CoreResponse envelope. It
 * returns the envelope's data, or null on an I/O error, a non-2xx status or an empty body.
 */
package com.platform.account.net.netrequest.repository;

import com.platform.account.net.log.CloudNetRequestLog;
import com.platform.account.net.netrequest.CloudServiceMgr;
import com.platform.account.net.netrequest.bean.DynamicHostRequest;
import com.platform.account.net.netrequest.bean.DynamicHostResponse;
import com.platform.account.net.netrequest.service.CloudInnerService;
import com.platform.account.net.netrequest.uc.CoreResponse;

import java.io.IOException;

import retrofit2.Response;

public class CloudRepository {

    private static final String TAG = "CloudRepository";

    private CloudRepository() {
    }

    /**
     * execute() blocks the calling thread until the response arrives or fails.
     */
    public static DynamicHostResponse getDynamicHostConfig(String appId) {
        // The request is sent with its default field values, since nothing is set on it.
        DynamicHostRequest request = new DynamicHostRequest();
        Response<CoreResponse<DynamicHostResponse>> response = null;
        try {
            CloudInnerService cloudInnerService = CloudServiceMgr.getSpecialService(appId, CloudInnerService.class);
            response = cloudInnerService.getDynamicHostConfig(request).execute();
        } catch (IOException e) {
            // An IOException leaves response null, which the check below turns into a null return;
            // other exceptions propagate to the caller.
            e.printStackTrace();
        }

        if (response == null) {
            CloudNetRequestLog.w(TAG, "getDynamicHostConfig, response is null");
            return null;
        }
        CloudNetRequestLog.w(TAG, "getDynamicHostConfig, response = " + response);
        okhttp3.Response responseBody = response.raw();
        // Only 2xx statuses unwrap the body; any other status returns null without reading the
        // error body.
        if (responseBody.isSuccessful()) {

            CoreResponse<DynamicHostResponse> coreResponse = response.body();
            if (coreResponse == null) {
                CloudNetRequestLog.w(TAG, "getDynamicHostConfig, responseBody is null");
                return null;
            }
            CloudNetRequestLog.w(TAG, "getDynamicHostConfig, responseBody = " + responseBody);
            // The result can still be null when the envelope carries no data.
            return coreResponse.getData();
        }
        return null;
    }

}
