/*
 * Shared base for the OkHttp interceptors here: subclasses implement intercept and call
 * isNeedIntercept to honour a NoIntercept annotation on the request, and getBaseUrl to derive a
 * shorter URL from the request's own URL.
 */
package com.platform.account.net.netrequest.interceptor;

import com.platform.account.net.netrequest.annotation.NoIntercept;
import com.platform.account.net.utils.CloudInterceptorUtils;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseInterceptor implements Interceptor {

    /**
     * Copies two fields of the request URL into a fresh builder and returns a field of the built
     * URL, so only those two fields are carried over.
     */
    public String getBaseUrl(Request request) {
        HttpUrl url = request.url;
        HttpUrl.Builder baseUrlBuilder = new HttpUrl.Builder();
        baseUrlBuilder.c(url.d);
        baseUrlBuilder.e(url.a);
        return baseUrlBuilder.build().i;
    }

    /**
     * Returns true unless a NoIntercept annotation lists this interceptor's runtime class. The
     * check compares exact Class objects, so listing a superclass does not skip its subclasses.
     */
    public boolean isNeedIntercept(Request request) {

        NoIntercept noIntercept = CloudInterceptorUtils.getAnnotation(request, NoIntercept.class);
        if (noIntercept == null) { // 没配置一定拦截
            return true;
        }
        Class[] interceptors = noIntercept.value();
        // 没指定拦截器时仍然拦截，指定了则不拦截指定的拦截器
        return (interceptors == null || interceptors.length == 0) || !Arrays.asList(interceptors).contains(getClass());
    }

    @Override
    public abstract Response intercept(Chain chain) throws IOException;
}
