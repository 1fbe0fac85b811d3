/*
 * Builds OkHttpClient instances from an OkHttpClientConfig. The config gathers the caller's
 * interceptors and merges in app-level overrides read from AppContext when it is created.
 * createOKHttpClientByConfig then copies those values into an OkHttpClient.Builder, leaving
 * OkHttp's defaults for anything unset. A null config yields a plain default client.
 */
package com.platform.account.net.netrequest.provider;

import com.platform.account.net.AppContext;
import com.platform.account.net.config.IOkHttpClientConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * <pre>
 *     desc   : 创建OkHttpClient的工具类，使用OkHttpClientConfig指定网络请求的配置，如超时、socket工厂、证书校验等
 * </pre>
 */
public class CloudOkHttpCreator {

    /**
     * Timeouts are always applied from the config, while every other setting is applied only when
     * non-null, so OkHttp keeps its own default otherwise. Interceptors are added in list order,
     * which is the order OkHttp runs them.
     */
    public static OkHttpClient createOKHttpClientByConfig(OkHttpClientConfig config) {
        // 默认网络配置 {@link okhttp3.OkHttpClient.Builder:  public Builder() }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (config == null) {
            return builder.build();
        }
        builder.connectTimeout(config.connectTimeoutInSec, TimeUnit.SECONDS)
                .readTimeout(config.readTimeoutInSec, TimeUnit.SECONDS)
                .writeTimeout(config.writeTimeoutInSec, TimeUnit.SECONDS);

        if (config.socketFactory != null) {
            builder.socketFactory(config.socketFactory);
        }
        // SSL settings take effect only when both the socket factory and the trust manager are
        // present; either one alone is ignored.
        if (config.sslSocketFactory != null && config.trustManager != null) {
            builder.sslSocketFactory(config.sslSocketFactory, config.trustManager);
        }
        if (config.hostnameVerifier != null) {
            builder.hostnameVerifier(config.hostnameVerifier);
        }
        if (config.eventListener != null) {
            builder.eventListener(config.eventListener);
        }
        // OkHttp keeps a single listener factory, so when both values are set this call replaces
        // the listener applied just above.
        if (config.eventListenerFactory != null) {
            builder.eventListenerFactory(config.eventListenerFactory);
        }

        if (config.interceptors != null) {
            for (Interceptor interceptor : config.interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        return builder.build();
    }

    private CloudOkHttpCreator() {
    }


    /**
     * Holds client settings with 30-second timeout defaults. Its fields are private and written
     * only by the constructor, so an instance obtained from create is fixed from then on.
     */
    public static class OkHttpClientConfig {

        private int connectTimeoutInSec = 30;
        private int readTimeoutInSec = 30;
        private int writeTimeoutInSec = 30;

        private List<Interceptor> interceptors = new ArrayList<>();
        private SocketFactory socketFactory;
        private SSLSocketFactory sslSocketFactory;
        private X509TrustManager trustManager;
        private HostnameVerifier hostnameVerifier;
        private EventListener eventListener;
        private EventListener.Factory eventListenerFactory;

        /**
         * The caller's interceptors are copied first, then app config is overlaid. Each timeout is
         * replaced only when positive, so a configured 0 or -5 keeps 30. Other values are replaced
         * only when non-null.
         */
        private OkHttpClientConfig(List<Interceptor> interceptors) {
            if (interceptors != null) {
                this.interceptors.addAll(interceptors);
            }

            // With no app config, or no client config inside it, all defaults and the caller's
            // interceptors stay as they are.
            IOkHttpClientConfig okClientConfig =
                    (AppContext.getAppConfig() != null) ? AppContext.getAppConfig().getOkHttpClientConfig() : null;
            if (okClientConfig == null) {
                return;
            }

            if (okClientConfig.getConnectTimeoutInSec() > 0) {
                this.connectTimeoutInSec = okClientConfig.getConnectTimeoutInSec();
            }
            if (okClientConfig.getReadTimeoutInSec() > 0) {
                this.readTimeoutInSec = okClientConfig.getReadTimeoutInSec();
            }
            if (okClientConfig.getWriteTimeoutInSec() > 0) {
                this.writeTimeoutInSec = okClientConfig.getWriteTimeoutInSec();
            }

            if (okClientConfig.getSocketFactory() != null) {
                this.socketFactory = okClientConfig.getSocketFactory();
            }
            if (okClientConfig.getSSLSocketFactory() != null) {
                this.sslSocketFactory = okClientConfig.getSSLSocketFactory();
            }
            if (okClientConfig.getTrustManager() != null) {
                this.trustManager = okClientConfig.getTrustManager();
            }
            if (okClientConfig.getHostnameVerifier() !=  null) {
                this.hostnameVerifier = okClientConfig.getHostnameVerifier();
            }

            if (okClientConfig.getEventListener() != null) {
                this.eventListener = okClientConfig.getEventListener();
            }
            if (okClientConfig.getEventListenerFactory() != null) {
                this.eventListenerFactory = okClientConfig.getEventListenerFactory();
            }

            if (okClientConfig.getInterceptors() != null) {
                // App-level interceptors are inserted at index 0, ahead of the caller's: app [A]
                // with caller [H, L] gives [A, H, L], and A runs first.
                this.interceptors.addAll(0, okClientConfig.getInterceptors());
            }
        }

        /**
         * AppContext is read again on every call, so config changes affect only configs created
         * afterwards.
         */
        public static OkHttpClientConfig create(List<Interceptor> interceptors) {
            return new OkHttpClientConfig(interceptors);
        }

    }

}
