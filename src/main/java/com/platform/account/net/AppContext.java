/*
 * Holds process-wide static state for the networking layer: the Android Context and AppConfig set
 * during initialization, and a map from base URL to HostConfig. Storing and looking up a
 * HostConfig both pass the URL through normalizeHostKey. As a result, a lookup by any URL with the
 * same scheme and host finds the entry stored under its base URL.
 */
package com.platform.account.net;

import android.content.Context;

import com.platform.account.net.app.AppConfig;
import com.platform.account.net.app.HostConfig;
import com.platform.account.net.log.CloudNetRequestLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

public class AppContext {
    private static final String TAG = "AppContext";

    private static Context sContext;
    private static AppConfig sAppConfig;

    // 使用ConcurrentHashMap, 保证线程安全
    private static Map<String, HostConfig> sHostConfigMap = new ConcurrentHashMap<>();

    public static AppConfig getAppConfig() {
        return sAppConfig;
    }

    public static Context getContext() {
        return sContext;
    }

    public static HostConfig getHostConfig(String host) {
        if (host == null) {
            return null;
        }
        return sHostConfigMap.get(normalizeHostKey(host));
    }

    private static String normalizeHostKey(String host) {
        try {
            HttpUrl parsedUrl = null;
            try {
                HttpUrl.Builder builder = new HttpUrl.Builder();
                parsedUrl = builder.parse$okhttp(null, host).build();
            } catch (IllegalArgumentException e) {
                // ignored
            }

            // Normalize the key to scheme and host only
            if (parsedUrl != null) {
                HttpUrl.Builder builder = new HttpUrl.Builder();
                host = builder
                        .host(parsedUrl.host())
                        .scheme(parsedUrl.scheme())
                        .build().toString();
            }
        } catch (Exception exception) {
            CloudNetRequestLog.w(TAG, "exception = " + exception.getMessage());
        }
        return host;
    }

    public static void setAppConfig(AppConfig appConfig) {
        sAppConfig = appConfig;
    }

    public static void setAppContext(Context context, AppConfig appConfig) {
        sContext = context;
        sAppConfig = appConfig;
    }

    public static void setHostConfig(String host, HostConfig hostConfig) {
        if (host == null || hostConfig == null) {
            CloudNetRequestLog.w(TAG, "baseUrl or hostConfig is null");
            return;
        }
        sHostConfigMap.put(normalizeHostKey(host), hostConfig);
    }

    private AppContext() {

    }
}
