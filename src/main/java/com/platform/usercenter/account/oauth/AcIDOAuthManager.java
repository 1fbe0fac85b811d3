/*
 * Runs OAuth authorization requests through a version-specific agent and records each request in a
 * trace chain. auth picks the agent from the app's metadata, starts a trace chain, and then either
 * passes the request to the agent or sends a version-not-supported response to the callback right
 * away. The chosen agent lives in a volatile static field shared by every instance, and a
 * synchronized lookup fills it.
 */
package com.platform.usercenter.account.oauth;

import android.content.Context;
import android.os.BaseBundle;

import androidx.annotation.Keep;

import com.calnotec.ChainConfig;
import com.calnotec.OAuthAgentV1;
import com.calnotec.PackageNameProvider;
import com.platform.usercenter.account.ams.apis.AcCallback;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;
import com.platform.usercenter.account.ams.ipc.ResponseEnum;
import com.platform.usercenter.account.ams.trace.AcChainManager;
import com.platform.usercenter.account.ams.trace.AcTraceHelper;
import com.platform.usercenter.account.oauth.agents.IOAuthAgent;
import com.platform.usercenter.account.oauth.beans.AcOAuthRequest;
import com.platform.usercenter.account.oauth.beans.AcOAuthResult;
import com.platform.usercenter.common.util.AcAppHelper;
import com.platform.usercenter.common.util.AcLogUtil;

@Keep
public final class AcIDOAuthManager extends AcIOAuthManager {
    private static final String META_VERSION = "oauth_version";
    private static final String TAG = "AcOAuthManager";
    private static final String VERSION = "1.0.0";
    private static volatile IOAuthAgent sAgent;

    // Lazily picks the agent matching the OAuth version declared in the app's metadata
    private synchronized IOAuthAgent getOAuthAgent(Context context) {
        // Only a successful match is cached; when metadata is missing or the version differs, null
        // is returned and the next call reads the metadata again.
        if (sAgent == null) {
            BaseBundle metaInfo = AcAppHelper.getMetaInfo(context, PackageNameProvider.getPackageName(context));
            if (metaInfo == null) {
                AcLogUtil.e(TAG, "getOAuthAgent metadata is null!");
                return null;
            }
            // Calling equals on the constant avoids a null error when the metadata has no version
            // key.
            if (VERSION.equals(metaInfo.getString(META_VERSION))) {
                sAgent = new OAuthAgentV1();
                AcLogUtil.i(TAG, "init agent 100");
            }
        }
        return sAgent;
    }

    @Override
    public void auth(Context context, AcOAuthRequest acOAuthRequest, AcCallback<AcApiResponse<AcOAuthResult>> acCallback) {
        // The trace id and start time are taken before the agent lookup, so the start node's time
        // span includes the metadata read.
        String createTraceId = AcTraceHelper.createTraceId();
        long currentTimeMillis = System.currentTimeMillis();
        // The application context is used for the lookup and tracing, but the agent receives the
        // caller's original context.
        Context applicationContext = context.getApplicationContext();
        IOAuthAgent oAuthAgent = getOAuthAgent(applicationContext);
        // On this path the chain is opened and closed within this call, and the callback runs on
        // the caller's thread before auth returns.
        if (oAuthAgent == null) {
            traceEnter(applicationContext, createTraceId, currentTimeMillis, acOAuthRequest);
            AcLogUtil.e(TAG, "version not support!");
            AcApiResponse acApiResponse = new AcApiResponse(ResponseEnum.OAUTH_VERSION_NOT_SUPPORT.getCode(), ResponseEnum.OAUTH_VERSION_NOT_SUPPORT.getRemark(), null);
            traceExit(applicationContext, createTraceId, currentTimeMillis, acOAuthRequest, acApiResponse);
            acCallback.call(acApiResponse);
            return;
        }
        // On the success path this method opens the chain but does not close it.
        traceEnter(applicationContext, createTraceId, currentTimeMillis, acOAuthRequest);
        oAuthAgent.request(createTraceId, context, acOAuthRequest, acCallback);
    }

    @Override
    public int getVersionCode() {
        return 10101;
    }

    @Override
    public String getVersionName() {
        return "1.1.1";
    }

    /**
     * Creates the chain under the trace id and adds a start node running from the given start time
     * to now, holding the request's text form.
     */
    public void traceEnter(Context context, String str, long j, AcOAuthRequest acOAuthRequest) {
        AcChainManager.createChain(str, acOAuthRequest.getAppId(), "0");
        AcChainManager.addChainNode(str, context, AcTraceHelper.mapOfOAuthRequest(context), j, System.currentTimeMillis(), "AcOAuthManager_auth", "start", acOAuthRequest.toString(), null, null);
    }

    /**
     * Adds an end node that carries the response's success flag, then closes the chain; it needs
     * the same trace id that traceEnter used to create it.
     */
    public void traceExit(Context context, String str, long j, AcOAuthRequest acOAuthRequest, AcApiResponse<AcOAuthResult> acApiResponse) {
        AcChainManager.addChainNode(str, context, AcTraceHelper.mapOfOAuthResponse(context, acOAuthRequest.getAppId(), acOAuthRequest.getAppKey(), acApiResponse), j, System.currentTimeMillis(), "AcOAuthManager_auth_response", "end", null, null, acApiResponse.isSuccess());
        AcChainManager.closeChain(context, ChainConfig.get(context), str, !acApiResponse.isSuccess());
    }
}
