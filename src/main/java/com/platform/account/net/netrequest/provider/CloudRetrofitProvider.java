/*
 * Supplies Retrofit instances for a given base URL through a lazily created singleton. Each
 * getSpecialRetrofit call builds a new OkHttpClient from CloudOkHttpProvider and a new Retrofit
 * around it. Converter, call-adapter and callback-executor settings come from the app config when
 * present, and a Gson converter is always added last.
 */
package com.platform.account.net.netrequest.provider;

import com.platform.account.net.AppContext;
import com.platform.account.net.config.IRetrofitConfig;
import com.platform.account.net.netrequest.converter.CloudGsonConverterFactory;

import java.util.Objects;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class CloudRetrofitProvider {

    /**
     * volatile lets the double-checked locking in getInstance publish the instance to other
     * threads only once it is fully constructed.
     */
    private static volatile CloudRetrofitProvider sINSTANCE = null;

    private Retrofit createSpecialRetrofit(String url) {
        return getRetrofitByConfig(url, CloudOkHttpProvider.createSpecialOKHttpClient());
    }

    public static CloudRetrofitProvider getInstance() {
        if (sINSTANCE == null) {
            synchronized (CloudRetrofitProvider.class) {
                if (sINSTANCE == null) {
                    sINSTANCE = new CloudRetrofitProvider();
                }
            }
        }
        return sINSTANCE;
    }

    /**
     * Retrofit asks converter factories in the order they were added, so the app's converters take
     * precedence over the Gson converter that is appended last.
     */
    private Retrofit getRetrofitByConfig(String url, OkHttpClient client) {
        Retrofit.Builder builder = new Retrofit.Builder();
        // baseUrl rejects a null or malformed URL, and a base URL with a path must end in '/'.
        builder.baseUrl(url);
        Objects.requireNonNull(client, "client == null");
        // The field is assigned directly rather than through a builder method, which is why the
        // client is null-checked on the line before.
        builder.callFactory = client;

        IRetrofitConfig retrofitConfig = (AppContext.getAppConfig() != null) ? AppContext.getAppConfig().getRetrofitConfig() : null;

        if (retrofitConfig != null) {

            if (retrofitConfig.getConverterFactories() != null) {
                for (Converter.Factory factory : retrofitConfig.getConverterFactories()) {
                    builder.addConverterFactory(factory);
                }
            }

            if (retrofitConfig.getCallAdapterFactories() != null) {
                for (CallAdapter.Factory factory : retrofitConfig.getCallAdapterFactories()) {
                    builder.addCallAdapterFactory(factory);
                }
            }

            if (retrofitConfig.getCallbackExecutor() != null) {
                Executor callbackExecutor = retrofitConfig.getCallbackExecutor();
                Objects.requireNonNull(callbackExecutor, "executor == null");
                builder.callbackExecutor = callbackExecutor;
            }
        }

        // 默认使用 GsonConverterFactory
        builder.addConverterFactory(CloudGsonConverterFactory.create());

        return builder.build();
    }

    /**
     * Builds a fresh client and Retrofit on every call, so callers that want reuse must keep the
     * returned instance.
     */
    public Retrofit getSpecialRetrofit(String url) {
        return createSpecialRetrofit(url);
    }

    private CloudRetrofitProvider() {
    }
}
