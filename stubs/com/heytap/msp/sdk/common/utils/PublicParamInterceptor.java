// Stand-in for the MSP SDK's public-parameter interceptor (com.heytap.msp.sdk.common.utils.PublicParamInterceptor):
// adds the calling app's package name and the phone's brand to each request the SDK sends.
package com.heytap.msp.sdk.common.utils;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class PublicParamInterceptor implements Interceptor {
    private final Context context;

    public PublicParamInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (context != null) {
            builder.header("pkg", context.getPackageName());
        }
        builder.header("brd", SdkUtil.getBrand());
        return chain.proceed(builder.build());
    }
}
