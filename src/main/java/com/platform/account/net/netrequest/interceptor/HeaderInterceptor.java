/*
 * Adds one merged set of headers to each request that is not excluded via NoIntercept. Two helper
 * header sets, an open-id set and the manager's common headers are collected into one map, and
 * each non-empty pair is trimmed, encoded and applied to a rebuilt request. Failures while
 * building headers are logged and the request continues with whatever was already applied;
 * failures from the rest of the chain are rethrown as IOException.
 */
package com.platform.account.net.netrequest.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.platform.account.net.config.IBizHeaderManager;
import com.platform.account.net.log.CloudNetRequestLog;
import com.platform.account.net.netrequest.header.UCHeaderHelperV1;
import com.platform.account.net.netrequest.header.UCHeaderHelperV2;
import com.platform.account.net.utils.OpenIdUtil;
import com.platform.account.net.utils.UCDeviceInfoUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * desc   : App公共Api的header拦截器
 */
public class HeaderInterceptor extends BaseInterceptor {
    private final static String TAG = "HeaderInterceptor";
    /**
     * Both are fixed at construction; the manager is null-checked only before its common headers
     * are read.
     */
    private final Context mContext;
    private final IBizHeaderManager mHeaderManager;

    public HeaderInterceptor(Context context, IBizHeaderManager headerManager) {
        mContext = context;
        mHeaderManager = headerManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!isNeedIntercept(request)) {
            CloudNetRequestLog.w(TAG, "no need intercept");
            return chain.proceed(request);
        }
        try {
            Map<String, String> headers = UCHeaderHelperV1.buildHeader(mContext, mHeaderManager);
            Map<String, String> headersV2 = UCHeaderHelperV2.buildHeader(mContext, mHeaderManager);
            // Each putAll overwrites entries that share a key, so for a key present everywhere the
            // precedence is V1, then V2, then open-id, then common headers, with the last one
            // winning.
            headers.putAll(headersV2);
            Map<String, String> openIdHeaderV2 = OpenIdUtil.getOpenIdHeader(mHeaderManager);
            headers.putAll(openIdHeaderV2);
            // 增加通用header
            if (mHeaderManager != null && mHeaderManager.getCommonHeader() != null) {
                headers.putAll(mHeaderManager.getCommonHeader());
            }
            if (!headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    final String key = entry.getKey();
                    final String value = entry.getValue();

                    // Pairs with an empty key or an empty value are skipped rather than sent.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        String encodedValue = UCDeviceInfoUtil.getValueEncoded(value.trim());

                        // The request is rebuilt once per applied entry, so after a mid-loop
                        // exception the pairs applied before it are still on the request that is
                        // sent.
                        Request.Builder requestBuilder = request.newBuilder();
                        requestBuilder.a(key.trim(), encodedValue);
                        request = requestBuilder.build();
                    }
                }

            }

        } catch (Exception e) {
            CloudNetRequestLog.e(TAG, e.toString());
        }
        // Any downstream exception, including unchecked ones, is logged and wrapped as the cause
        // of an IOException, the only checked exception intercept declares.
        try {
            return chain.proceed(request);
        } catch (Exception e2) {
            CloudNetRequestLog.e(TAG, e2.toString());
            IOException ioException = new IOException(e2);
            throw ioException;
        }
    }
}
