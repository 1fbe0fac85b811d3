/*
 * Loads host configuration for the request's base URL before sending the request on, and always
 * forwards the request unchanged. Requests that exclude this class via NoIntercept, or that carry
 * NoDynamicHost, skip the load and go straight down the chain.
 */
package com.platform.account.net.netrequest.interceptor;

import com.platform.account.net.HostConfigManager;
import com.platform.account.net.log.CloudNetRequestLog;
import com.platform.account.net.netrequest.annotation.NoDynamicHost;
import com.platform.account.net.utils.CloudInterceptorUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class CloudHostConfigInterceptor extends BaseInterceptor {
    private static final String TAG = "CloudHostConfigInterceptor";

    /**
     * Dynamic host config is wanted whenever the request has no NoDynamicHost annotation.
     */
    private boolean isNeedRequestHostConfig(Request request) {
        NoDynamicHost noDynamicHost = CloudInterceptorUtils.getAnnotation(request, NoDynamicHost.class);
        return noDynamicHost == null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // 没配置一定拦截
        if (!isNeedIntercept(request)) {
            CloudNetRequestLog.w(TAG, "no need intercept");
            return chain.proceed(request);
        }

        if (!isNeedRequestHostConfig(request)) {
            CloudNetRequestLog.i(TAG, Thread.currentThread() + "not intercept, no need dynamic host");
            return chain.proceed(request);
        }

        // The lock is on the class, so loads are serialised across every instance and thread, and
        // concurrent requests wait here one at a time. The result is only logged, so a failed load
        // never stops the request.
        synchronized (CloudHostConfigInterceptor.class) {

            boolean isSuccess = HostConfigManager.loadHostConfig(getBaseUrl(request));
            CloudNetRequestLog.i(TAG, Thread.currentThread() + ", isSuccess:" + isSuccess);
        }

        return chain.proceed(request);
    }
}
