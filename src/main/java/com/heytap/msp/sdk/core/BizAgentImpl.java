/*
 * Implements IBizAgent by sending SDK requests to a remote service over the IBizBinder held by
 * CoreRegistry, with an intent-based connection as the fallback. connectAppUseAidl checks version
 * formats, fills in app id and package name, serialises the request into an IpcRequest and calls
 * executeOnBinder on a ThreadExecutor thread; executeOnBinder may ping and rebind first, and
 * BinderResponseCallback delivers the result through BaseSdkAgent. initOnSubThread prestarts the
 * app or looks up its provider and registers a package receiver, while destroy undoes the receiver
 * and CoreRegistry's bindings and cache. onKeyPath records each key path step and sends statistics
 * for types 1 and 3.
 */
package com.heytap.msp.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.heytap.msp.IBizBinder;
import com.heytap.msp.IpcRequest;
import com.heytap.msp.bean.BizRequest;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.bean.StatisticsInfo;
import com.heytap.msp.sdk.InstallAppReceiver;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.common.executor.impl.ThreadExecutor;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.AppUtils;
import com.heytap.msp.sdk.base.common.util.DeviceUtils;
import com.heytap.msp.sdk.base.common.util.JsonUtil;
import com.heytap.msp.sdk.base.interfaces.IBizAgent;
import com.heytap.msp.sdk.base.interfaces.IMspStatistics;
import com.heytap.msp.sdk.common.dialog.DialogHelper;
import com.heytap.msp.sdk.common.utils.ActivityLifeCallBack;
import com.heytap.msp.sdk.common.utils.KeyPath;
import com.heytap.msp.sdk.common.utils.SdkUtil;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BizAgentImpl implements IBizAgent {
    private static final String TAG = "BizAgentImpl";

    /**
     * Must be set before onKeyPath runs, which calls it unconditionally; statistics may stay null,
     * which only skips the statistics part.
     */
    public KeyPath keyPath;
    public IMspStatistics statistics;
    /**
     * Used for app id and package name lookups and for receiver registration, so it must be set
     * before initOnSubThread or any connect call.
     */
    public Context context;

    /**
     * Created by registerReceiver and unregistered in destroy, which ignores any failure from that
     * unregister.
     */
    public InstallAppReceiver receiver;

    @Override
    public Activity getTopActivity() {
        return ActivityLifeCallBack.getInstance().getActivity();
    }

    @Override
    public void execute(final Serializable serializable, final Class responseClass) {
        // The cast throws ClassCastException if the Serializable is not a Request.
        final Request request  = (Request) serializable;
        MspLog.d(TAG, "execute()");
        // The work runs on a ThreadExecutor thread so the calling thread is not blocked.
        ThreadExecutor.getInstance().execute(new androidx.room.r_2(1, this, request, responseClass));
    }

    public void prepareDownload(Request request) {
        MspLog.d(TAG, "needDownload prepare call DialogHelper show");
        // The dialog is built over whatever activity ActivityLifeCallBack currently reports as
        // top, together with the request's biz number.
        Activity topActivity = ActivityLifeCallBack.getInstance().getActivity();
        (new DialogHelper(this.context, topActivity, this, request.getBaseRequest().getBizNo())).showDownloadDialog(request);
    }

    @Override
    public void initOnSubThread() {
        MspLog.d(TAG, "initOnSubThread");
        tryToStartMspService();
        registerReceiver();
    }

    /**
     * Prestarts the app only when it is installed and the SDK metadata asks for a prestart; on
     * devices where DeviceUtils.isOwnBrand is true it also requires hasUseAppBiz, otherwise useApp
     * stays true. When either outer check fails, the provider lookup runs instead and any
     * Throwable from it is only logged.
     */
    private void tryToStartMspService() {
        MspLog.d(TAG, "tryToStartMspService");
        if (SdkUtil.isInstallApp(this.context) && BaseSdkAgent.getInstance().isNeedPrestartAppBySdkMeta()) {
            MspLog.d(TAG, "MSP APK exist");
            boolean useApp = true;
            if (DeviceUtils.isOwnBrand()) {
                useApp = BaseSdkAgent.getInstance().hasUseAppBiz();
            }

            MspLog.d(TAG, "useApp = " + useApp);
            if (useApp) {
                MspLog.d(TAG, "MSP APP pre start");
                CoreRegistry.Holder.INSTANCE.preStartApp();
            }
        } else {
            MspLog.d(TAG, "findProvider");
            try {
                BaseSdkAgent.getInstance().findProvider();
            } catch (Throwable e) {
                MspLog.e(TAG, "asyncInitOther: " + e.getMessage());
            }
        }

    }

    private void registerReceiver() {
        MspLog.d(TAG, "registerReceiver");

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            // Package added and removed broadcasts carry a package: data URI, so the filter needs
            // this scheme to match them.
            intentFilter.addDataScheme("package");
            this.receiver = new InstallAppReceiver();
            // From API 33 the overload that takes a flags argument is used; older levels use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= 33) {
                this.context.registerReceiver(this.receiver, intentFilter, 2);
            } else {
                this.context.registerReceiver(this.receiver, intentFilter);
            }
        } catch (Throwable e) {
            MspLog.e(TAG, "registerReceiver", e);
        }

    }

    @Override
    public void destroy() {
        // Unregister failures are swallowed so the rest of the teardown still runs.
        try {
            this.context.unregisterReceiver(this.receiver);
        } catch (Throwable e) {
        }

        CoreRegistry manager = CoreRegistry.Holder.INSTANCE;
        MspLog.iIgnore("IpcConnectionManager", "destroy");
        // CoreRegistry is released before its service connections are unbound.
        manager.release();
        MspLog.d("IpcConnectionManager", "unbindService");
        // Each connection is unbound only if it was created, and each unbind has its own try so a
        // failure on one does not skip the other.
        BinderConnection binderConnection = manager.binderConnection;
        if (binderConnection != null) {
            try {
                manager.context.unbindService(binderConnection);
            } catch (Exception e) {
                MspLog.d("IpcConnectionManager", e.getMessage());
            }
        }
        IntentConnection intentConnection = manager.intentConnection;
        if (intentConnection != null) {
            try {
                manager.context.unbindService(intentConnection);
            } catch (Exception e) {
                MspLog.d("IpcConnectionManager", e.getMessage());
            }
        }
        try {
            // A RemoteException here is printed and teardown still goes on to clear requestCache.
            manager.channelBinder.unregisterClientProxy(AppUtils.getPackageName());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (!manager.requestCache.isEmpty()) {
            manager.requestCache.clear();
        }
    }

    @Override
    public boolean isInstallAppCustom(Context context) {
        return SdkUtil.isInstallAppCustom(context);
    }

    @Override
    public void onKeyPath(int keyType, Request request, Object... value) {
        // The key path is recorded even when no statistics sink is set.
        this.keyPath.onKeyPath(keyType, request, value);
        if (this.statistics != null) {
            Exception error;
            StatisticsInfo statisticsInfo;
            KeyPath.KeyPathInfo keyPathInfo;
            // Type 1 reads the method name from value[0] as a String; type 3 takes it from the
            // BizRequest and reads value[0] as a BizResponse for code and message; every other
            // type returns without statistics.
            if (keyType == 1) {
                statisticsInfo = new StatisticsInfo();

                try {
                    String requestId = request.getRequestId();
                    String className = (String)value[0];
                    statisticsInfo.traceId = request.getBaseRequest().getTraceId();
                    statisticsInfo.requestId = requestId;
                    statisticsInfo.methodName = className;
                    statisticsInfo.baseSdkVersion = request.getBaseRequest().getBaseSdkVersion();
                    statisticsInfo.bizSdkVersion = request.getBaseRequest().getSdkVersion();
                    statisticsInfo.bizNo = request.getBaseRequest().getBizNo();
                } catch (Exception e) {
                    error = e;
                }
            } else if (keyType == 3) {
                statisticsInfo = new StatisticsInfo();

                try {
                    BizRequest bizRequest = request.getBizRequest();
                    String requestId = request.getRequestId();
                    String className = bizRequest.getMethodName();
                    BizResponse bizResponse = (BizResponse)value[0];
                    statisticsInfo.traceId = request.getBaseRequest().getTraceId();
                    statisticsInfo.methodName = className;
                    statisticsInfo.requestId = request.getRequestId();
                    statisticsInfo.baseSdkVersion = request.getBaseRequest().getBaseSdkVersion();
                    statisticsInfo.bizSdkVersion = request.getBaseRequest().getSdkVersion();
                    statisticsInfo.bizNo = request.getBaseRequest().getBizNo();
                    if (bizResponse != null) {
                        statisticsInfo.resultCode = bizResponse.getCode();
                        statisticsInfo.reason = bizResponse.getMessage();
                    }

                    // Request cost is now minus the cached reqStartTime for this request id, e.g.
                    // a start of 1000 and a now of 1350 give 350 ms; with no cached entry reqCost
                    // is left unset.
                    keyPathInfo = (KeyPath.KeyPathInfo)this.keyPath.getInfoCache().get(requestId);
                    if (keyPathInfo != null) {
                        statisticsInfo.reqCost = System.currentTimeMillis() - keyPathInfo.reqStartTime;
                    }
                } catch (Exception e) {
                    error = e;
                }
            } else {
                return;
            }

            // Reached only for types 1 and 3; if a lookup above threw, the partly filled info is
            // still sent.
            this.statistics.onStatistics(statisticsInfo);
        }
    }

    @Override
    public boolean hasBinder() {
        return CoreRegistry.Holder.INSTANCE.getBinder() != null;
    }

    /**
     * Sends ipcData with a BinderResponseCallback that delivers the result for requestId; when no
     * binder is available it only logs, so no callback is notified for that request. A
     * RemoteException from execute reaches the caller, which connectAppUseAidl turns into a 10502
     * response.
     */
    public static void executeOnBinder(final BizAgentImpl baseSdkAgent, final String requestId, final IpcRequest ipcData, final Class tClass) throws RemoteException {
        IBizBinder bizBinder = CoreRegistry.Holder.INSTANCE.getBinder();
        if (bizBinder != null) {
            // One-element holder for the binder chosen by the ping path; it stays null on other
            // brands, in which case the binder is read from CoreRegistry again below.
            final IBizBinder[] binder = new IBizBinder[1];
            // pingBrands is matched against the upper-cased brand.
            String deviceBrand = DeviceUtils.getDeviceBrand();
            // On the listed brands the binder must answer a ping within 2 s, otherwise it is rebound
            if (CoreRegistry.Holder.INSTANCE.pingBrands.contains(deviceBrand.toUpperCase())) {
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                final AtomicBoolean atomicBoolean = new AtomicBoolean(true);
                // The ping runs on another thread so a hung pingBinder cannot hold this call past
                // the 2 s wait.
                ThreadExecutor.getInstance().execute(new BinderPingTask(0, bizBinder, atomicBoolean, countDownLatch));
                try {
                    countDownLatch.await(2000L, TimeUnit.MILLISECONDS);
                    // A flag still true means the ping did not finish in time or threw, so
                    // reconnect(false) supplies a new binder, which may be null.
                    if (atomicBoolean.get()) {
                        bizBinder = CoreRegistry.Holder.INSTANCE.reconnect(false);
                    }
                } catch (InterruptedException e) {
                    MspLog.e(TAG, e.getMessage());
                }
                binder[0] = bizBinder;
                // A failed reconnect ends the call with only a log line; no callback is notified.
                if (binder[0] == null) {
                    MspLog.iIgnore(TAG, "binder is null");
                    return;
                }
            }

            bizBinder = binder[0] != null ? binder[0] : CoreRegistry.Holder.INSTANCE.getBinder();
            // The callback keeps the same binder it was executed on, so a 20003 resend goes to it.
            bizBinder.execute(ipcData, new BinderResponseCallback(baseSdkAgent, requestId, tClass, ipcData, bizBinder));
        } else {
            MspLog.iIgnore(TAG, "binder is null");
        }

    }

    @Override
    public void syncMspVersionInfo() {
        // Below API 30 the stored version info is left untouched.
        if (Build.VERSION.SDK_INT >= 30) {
            IBizBinder binder = CoreRegistry.Holder.INSTANCE.getBinder();
            if (binder != null) {
                try {
                    String versionInfo = binder.getVersionInfo();
                    if (!TextUtils.isEmpty(versionInfo)) {
                        // format: "<versionCode>|<versionName>"
                        String[] parts = versionInfo.split("\\|");
                        // For example "123|1.2.3" stores code 123 and name 1.2.3; a value with no
                        // separator gives one part and is ignored.
                        if (parts != null && parts.length >= 2) {
                            String versionCode = parts[0];
                            String versionName = parts[1];
                            MspLog.iIgnore("IpcConnectionManager", "app verison info: " + versionCode + ", " + versionName);
                            // A non-numeric code makes Integer.valueOf throw into the catch below,
                            // so neither code nor name is stored.
                            AppUtils.setAppVersionCode(Integer.valueOf(versionCode));
                            AppUtils.setAppVersionName(versionName);
                        }
                    }
                } catch (Throwable e) {
                    MspLog.e("IpcConnectionManager", "syncMspVersionInfoByProvider: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public <T extends Response> void connectAppUseAidl(final Request request, final Class<T> tClass) {
        // All the work runs on a ThreadExecutor thread; the result comes back through
        // notifyInnerCallback, never as a return value.
        Runnable connectKeyPathTask = new Runnable() {
            @Override
            public void run() {
                MspLog.d(TAG, new ServiceStatusCallback(0, request));
                IpcRequest ipcData = new IpcRequest();
                if (request.getBaseRequest().getSdkVersion().matches("^(\\d)+(\\.\\d+){1,3}$") && request.getBizRequest().getAppMinVersion().matches("^(\\d)+(\\.\\d+){1,3}$") && request.getBizRequest().getModuleMinVersion().matches("^(\\d)+(\\.\\d+){1,3}$")) {
                    // App id and package name are filled in before serialisation so the JSON sent
                    // to the remote side carries them.
                    request.getBaseRequest().setAppId(AppUtils.getAppId(BizAgentImpl.this.context));
                    request.getBaseRequest().setAppPackageName(AppUtils.getPackageName(BizAgentImpl.this.context));
                    // The class name travels with the JSON so BinderResponseCallback can rebuild
                    // the same Request subtype for the 20006 fallback.
                    ipcData.setClassName(request.getClass().getName());
                    String request1 = JsonUtil.beanToJson(request);
                    MspLog.d(TAG, request1);
                    ipcData.setData(request1);

                    try {
                        BizAgentImpl.executeOnBinder(BizAgentImpl.this, request.getRequestId(), ipcData, tClass);
                    } catch (RemoteException e) {
                        MspLog.e(TAG, "connectAppUseAidl: " + e.getMessage());
                        MspLog.e(TAG, "AIDL remote exception:" + e.getMessage());
                        // The caller receives a 10502 Response built from responseClass, so it
                        // sees the remote failure instead of waiting forever.
                        BaseSdkAgent.getInstance().notifyInnerCallback(request, Response.create(10502, "AIDL remote exception:" + e.getMessage(), tClass));
                    }
                } else {
                    String message = "Version format error for the request parameter";
                    MspLog.e(TAG, message);
                    BaseSdkAgent.getInstance().notifyInnerCallback(request, Response.create(30503, message, tClass));
                }

            }
        };
        ThreadExecutor.getInstance().execute(connectKeyPathTask);
    }

    /**
     * Fills in the same app id and package name as the AIDL path, then hands the request to
     * CoreRegistry.connectUseIntent on a ThreadExecutor thread; BinderResponseCallback calls it on
     * code 20006.
     */
    public <T extends Response> void connectUseIntent2(final Request request, final Class<T> tClass) {
        MspLog.d(TAG, "connectUseIntent()");
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                request.getBaseRequest().setAppId(AppUtils.getAppId(BizAgentImpl.this.context));
                request.getBaseRequest().setAppPackageName(AppUtils.getPackageName(BizAgentImpl.this.context));
                CoreRegistry.Holder.INSTANCE.connectUseIntent(request, tClass);
            }
        });
    }

    public interface PingBinderCallBack {
        void onPinged(IBizBinder binder);
    }
}
