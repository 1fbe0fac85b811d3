/*
 * Singleton facade for the host-configuration layer. init stores the Context and AppConfig in
 * AppContext, sets up the runtime environment and logging, then restores cached host configs. The
 * getters resolve a host for a base URL from the HostConfig registered in AppContext and fall back
 * to the default host when no region is known.
 */
package com.platform.account.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.platform.account.net.app.AppConfig;
import com.platform.account.net.log.CloudNetRequestLog;
import com.platform.account.net.utils.UCRuntimeEnvironment;

@Keep
public class NetRequestManager {
    private final static String TAG = "NetRequestManager";

    public static NetRequestManager getInstance() {
        return NetRequestManagerHolder.sINSTANCE;
    }

    public AppConfig getAppConfig() {
        return AppContext.getAppConfig();
    }

    public String getDefaultHost(String baseUrl) {
        if (AppContext.getHostConfig(baseUrl) == null) {
            return null;
        }
        return AppContext.getHostConfig(baseUrl).getDefaultHost();
    }

    /**
     * Uses the region from the current AppConfig. When there is no config or its region is empty,
     * it returns the default host, which is null if no HostConfig exists for baseUrl.
     */
    public String getHostByCurrentRegion(String baseUrl) {
        if (AppContext.getAppConfig() != null && !TextUtils.isEmpty(AppContext.getAppConfig().getRegion())) {
            return getHostByRegion(baseUrl, AppContext.getAppConfig().getRegion());
        }
        return getDefaultHost(baseUrl);
    }

    /**
     * Returns null whenever no HostConfig is registered for baseUrl, whatever the region.
     */
    public String getHostByRegion(String baseUrl, String region) {
        if (AppContext.getHostConfig(baseUrl) == null) {
            return null;
        }
        if (TextUtils.isEmpty(region)) {
            return getDefaultHost(baseUrl);
        }
        return AppContext.getHostConfig(baseUrl).getHostByRegion(region);
    }

    /**
     * 使用server region
     * @param baseUrl baseUrl
     * @param region region
     * @param serverRegion serverRegion
     */
    public String getHostByRegion(String baseUrl, String region, String serverRegion) {
        if (AppContext.getHostConfig(baseUrl) == null) {
            return null;
        }
        if (TextUtils.isEmpty(region)) {
            return getDefaultHost(baseUrl);
        }
        return AppContext.getHostConfig(baseUrl).getHostByRegion(region, serverRegion);
    }

    public void init(Context context, AppConfig appConfig) {
        if (context == null || appConfig == null) {
            Log.e(TAG, "context or appConfig is null");
            return;
        }
        // AppContext must be filled first because HostConfigManager.init reads the Context from it
        // to open preferences.
        AppContext.setAppContext(context, appConfig);
        UCRuntimeEnvironment.init(context);
        CloudNetRequestLog.init(context, appConfig.getLogLevel(), appConfig.getLogProvider());
        HostConfigManager.init();
    }

    /**
     * Unlike init, this ignores a null config and does not run logging or host-config
     * initialization again.
     */
    public void setAppConfig(AppConfig appConfig) {
        if (appConfig != null) {
            AppContext.setAppConfig(appConfig);
        }
    }

    private NetRequestManager() {

    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily under JVM class-initialization guarantees, without explicit locking.
     */
    public static class NetRequestManagerHolder {
        private static NetRequestManager sINSTANCE = new NetRequestManager();

        private NetRequestManagerHolder() {

        }
    }

}
