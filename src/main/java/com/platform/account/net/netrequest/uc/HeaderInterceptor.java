/*
 * Adds the account SDK's headers to outgoing OkHttp requests that isNeedIntercept accepts. Maps
 * from UCHeaderHelperV1, UCHeaderHelperV2, OpenIdUtil and the manager's common headers are merged
 * in that order, so on a duplicate key the later source wins; each value is then trimmed and
 * encoded before being added. A failure while building headers is logged and the request goes on
 * with the headers added so far.
 */
package com.platform.account.net.netrequest.uc;

import android.content.Context;

import com.platform.account.net.config.IBizHeaderManager;
import com.platform.account.net.log.CloudNetRequestLog;
import com.platform.account.net.netrequest.header.UCHeaderHelperV1;
import com.platform.account.net.netrequest.header.UCHeaderHelperV2;
import com.platform.account.net.netrequest.interceptor.BaseInterceptor;
import com.platform.account.net.utils.OpenIdUtil;
import com.platform.account.net.utils.StringUtil;
import com.platform.account.net.utils.UCDeviceInfoUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor extends BaseInterceptor {
    private static final String TAG = "HeaderInterceptor";
    private final Context mContext;
    private final IBizHeaderManager mHeaderManager;

    public HeaderInterceptor(Context context, IBizHeaderManager headerManager) {
        mContext = context;
        mHeaderManager = headerManager;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Requests rejected by isNeedIntercept pass through unchanged.
        if (!isNeedIntercept(request)) {
            CloudNetRequestLog.w(TAG, "no need intercept");
            return chain.proceed(request);
        }

        try {
            // The V1 map is the base that the other sources are merged into, so it has to be
            // mutable.
            Map<String, String> headerMap = UCHeaderHelperV1.buildHeader(mContext, mHeaderManager);
            headerMap.putAll(UCHeaderHelperV2.buildHeader(mContext, mHeaderManager));
            headerMap.putAll(OpenIdUtil.getOpenIdHeader(mHeaderManager));

            // A null manager is checked only here; the helpers above receive it as is.
            if (mHeaderManager != null && mHeaderManager.getCommonHeader() != null) {
                headerMap.putAll(mHeaderManager.getCommonHeader());
            }

            if (!headerMap.isEmpty()) {
                Set<Map.Entry<String, String>> entries = headerMap.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Entries with an empty key or value are skipped rather than added.
                    if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) {
                        continue;
                    }
                    value = value.trim();
                    value = UCDeviceInfoUtil.getValueEncoded(value);
                    // addHeader appends rather than replaces, so a name already on the request
                    // ends up with two values; the request is rebuilt once per entry.
                    Request.Builder request2 = request.newBuilder();
                    request2.addHeader(key.trim(), value);
                    request = request2.build();
                }
            }
        } catch (Exception e) {
            CloudNetRequestLog.e(TAG, e.toString());
        }
        try {
            return chain.proceed(request);
        } catch (Exception e) {
            CloudNetRequestLog.e(TAG, e.toString());
            // Exceptions are wrapped so intercept throws only IOException, as declared; an
            // IOException from the chain is wrapped again rather than rethrown as is.
            throw new IOException(e);
        }
    }
}
