/*
 * Assembles the standard OkHttpClient. It builds header, host-config, host-replacement and logging
 * interceptors and passes them in that order to CloudOkHttpCreator's config, which may put
 * app-level interceptors in front, then builds the client. Every public factory method here builds
 * a new client on each call; none is cached.
 */
package com.platform.account.net.netrequest.provider;

import com.platform.account.net.AppContext;
import com.platform.account.net.app.AppEnv;
import com.platform.account.net.config.IBizHeaderManager;
import com.platform.account.net.log.CloudNetRequestLog;
import com.platform.account.net.netrequest.header.UCDefaultBizHeader;
import com.platform.account.net.netrequest.interceptor.CloudHostConfigInterceptor;
import com.platform.account.net.netrequest.interceptor.CloudLoggingInterceptor;
import com.platform.account.net.netrequest.interceptor.CloudReplaceHostInterceptor;
import com.platform.account.net.netrequest.interceptor.HeaderInterceptor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class CloudOkHttpProvider {

    /**
     * Builds a separate client on every call, exactly like createOKHttpClient.
     */
    public static OkHttpClient createDefaultOKHttpClient() {
        return createOKHttpClient();
    }

    /**
     * @return 请求的header拦截器
     */
    private static HeaderInterceptor createHeaderInterceptor() {
        // Falls back to UCDefaultBizHeader when there is no app config or it supplies no header
        // manager, so HeaderInterceptor receives a non-null manager here.
        IBizHeaderManager headerManager = (AppContext.getAppConfig() != null) ? AppContext.getAppConfig().getBizHeaderManager() : null;
        if (headerManager == null) {
            headerManager = new UCDefaultBizHeader();
        }
        HeaderInterceptor headerInterceptor = new HeaderInterceptor(AppContext.getContext(), headerManager);
        return headerInterceptor;
    }

    /**
     * @return 网络请求的日志拦截器
     */
    private static CloudLoggingInterceptor createLoggingInterceptor() {
        CloudLoggingInterceptor loggingInterceptor =
                new CloudLoggingInterceptor(message -> CloudNetRequestLog.i("Net", message));
        // Only a present config whose environment is not RELEASE gets BODY-level logging.
        if (AppContext.getAppConfig() == null || AppContext.getAppConfig().getAppEnv() == AppEnv.RELEASE) {
            // 线上环境或无配置时，日志只打印BASIC
            loggingInterceptor.setLevel(CloudLoggingInterceptor.Level.BASIC);
        } else {
            loggingInterceptor.setLevel(CloudLoggingInterceptor.Level.BODY);
        }
        return loggingInterceptor;
    }

    public static OkHttpClient createOKHttpClient() {

        List<Interceptor> interceptors = new ArrayList<>();
        HeaderInterceptor headerInterceptor = createHeaderInterceptor();
        CloudHostConfigInterceptor hostConfigInterceptor = new CloudHostConfigInterceptor();
        CloudReplaceHostInterceptor replaceHostInterceptor = new CloudReplaceHostInterceptor();
        CloudLoggingInterceptor loggingInterceptor = createLoggingInterceptor();

        // List order is run order: headers are set before host config is loaded and before the
        // host replacement interceptor, and logging runs last among these so it sees the request
        // as the earlier ones passed it on.
        interceptors.add(headerInterceptor);
        interceptors.add(hostConfigInterceptor);
        interceptors.add(replaceHostInterceptor);
        interceptors.add(loggingInterceptor);

        CloudOkHttpCreator.OkHttpClientConfig clientConfig = CloudOkHttpCreator.OkHttpClientConfig.create(interceptors);

        return CloudOkHttpCreator.createOKHttpClientByConfig(clientConfig);
    }

    /**
     * Builds a separate client on every call, exactly like createOKHttpClient.
     */
    public static OkHttpClient createSpecialOKHttpClient() {
        return createOKHttpClient();
    }

    private CloudOkHttpProvider() {
    }
}
