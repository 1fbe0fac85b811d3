/*
 * Broadcast receiver that watches install and removal of the package "com.heytap.htms". Either
 * event resets the version code and name held by AppUtils. An install also sends an app-local
 * success broadcast, queues a ForegroundCheckTask on ThreadExecutor and, if a pendingRequest is
 * stored, answers it and records a download statistic. The public fields isUpgrade and
 * pendingRequest are read on install; pendingRequest is cleared after its one answer.
 */
package com.heytap.msp.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.common.executor.impl.ThreadExecutor;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.AppUtils;
import com.heytap.msp.sdk.common.statics.DownloadBean;
import com.heytap.msp.sdk.common.statics.StatHelper;

public class InstallAppReceiver extends BroadcastReceiver {

    /**
     * Chooses the download step recorded on install: 206 when true, 6 when false.
     */
    public boolean isUpgrade;
    /**
     * Request answered with code 20503 on the next matching install, then set to null so a
     * repeated PACKAGE_ADDED does not notify it again.
     */
    public Request pendingRequest;

    @Override
    public final void onReceive(Context context, Intent intent) {
        DownloadBean downloadBean;
        MspLog.d("InstallAppReceiver",
                "onReceive  action : " + intent.getAction());
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            if (intent.getData() != null && "com.heytap.htms".equals(
                    intent.getData().getSchemeSpecificPart())) {
                Intent intent2 = new Intent("com.heytap.msp.sdk.msp_install_suc");
                // Restricting the intent to this app's own package keeps the success broadcast
                // from reaching other apps.
                intent2.setPackage(context.getPackageName());
                // Version values are reset before the broadcast goes out and before the foreground
                // check is queued, so both run after the reset.
                AppUtils.resetAppVersionCode();
                AppUtils.resetAppVersionName();
                context.sendBroadcast(intent2);
                MspLog.d("InstallAppReceiver",
                        "receive broadcast of finishing installing msp app");
                ThreadExecutor.getInstance().execute(new ForegroundCheckTask());
                if (this.pendingRequest != null) {
                    BaseSdkAgent.getInstance().notifyInnerCallback(this.pendingRequest,
                            Response.create(20503, "App install success", Response.class));
                    Request request = this.pendingRequest;
                    // A request without a base request still yields a statistic, with empty
                    // package name and biz number.
                    String appPackageName = request.getBaseRequest() != null
                            ? request.getBaseRequest().getAppPackageName() : "";
                    Request request2 = this.pendingRequest;
                    downloadBean = StatHelper.createDownloadBean(context,
                            appPackageName, request2.getBaseRequest() != null
                                    ? request2.getBaseRequest().getBizNo() : "");
                    this.pendingRequest = null;
                    // The fixed reason text records a successful install; pendingRequest was
                    // already nulled above.
                    downloadBean.step = this.isUpgrade ? 206 : 6;
                    downloadBean.rsn = "安装成功";
                    StatHelper.onDownload(context, downloadBean);
                }
            }
        } else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
            MspLog.d("InstallAppReceiver",
                    "receive broadcast of msp app uninstalled");
            Uri data = intent.getData();
            // Removal only resets the version values; no broadcast, task or pending request is
            // involved.
            if (data != null && "com.heytap.htms".equals(data.getSchemeSpecificPart())) {
                AppUtils.resetAppVersionCode();
                AppUtils.resetAppVersionName();
            }
        }
    }
}
