// Stand-in for the MSP base SDK's agent (com.heytap.msp.sdk.base.BaseSdkAgent): keeps the app context and the
// SDK config it was set up with, hands each response to the inner callback of its request, and tells the
// registered listeners when the MSP app's service dies.
package com.heytap.msp.sdk.base;

import android.content.Context;

import com.heytap.msp.bean.GlobalConfig;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.common.log.MspLog;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BaseSdkAgent {
    private static final BaseSdkAgent INSTANCE = new BaseSdkAgent();

    private volatile Context context;
    private volatile GlobalConfig globalConfig;
    private final CopyOnWriteArrayList<Runnable> serverDiedListeners = new CopyOnWriteArrayList<>();

    private BaseSdkAgent() {
    }

    public static BaseSdkAgent getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** The cloud global config, or null before one is known. */
    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public void setGlobalConfig(GlobalConfig config) {
        this.globalConfig = config;
    }

    /** Delivers the response to the request's callback once; a request without one is only logged. */
    public void notifyInnerCallback(Request request, Response response) {
        if (request == null) {
            return;
        }
        Request.Callback callback = request.getCallback();
        request.setCallback(null);
        MspLog.d("BaseSdkAgent", "notifyInnerCallback " + request.getRequestId() + " " + response);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    public void addServerDiedListener(Runnable listener) {
        serverDiedListeners.addIfAbsent(listener);
    }

    public void notifyServerDiedListener() {
        for (Runnable listener : serverDiedListeners) {
            listener.run();
        }
    }
}
