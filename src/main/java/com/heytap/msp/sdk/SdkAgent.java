/*
 * Static entry point that sets up the SDK and tears it down. All init overloads lead to the
 * synchronized three-argument init. That method returns 1 if BaseSdkAgent's initialized flag is
 * already set and -2 for a null context. Otherwise it returns 0 after wiring statistics, activity
 * lifecycle tracking, a settings observer, a BizAgentImpl and BaseSdkAgent, then queues further
 * setup on ThreadExecutor. The intercept setters adjust BaseSdkAgent's interception flag and
 * exemption list, and destroy undoes the registrations made by init.
 */
package com.heytap.msp.sdk;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.provider.Settings;

import androidx.emoji2.text.l_2;

import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.callback.UpgradeCallback;
import com.heytap.msp.sdk.base.common.EnvConstants;
import com.heytap.msp.sdk.base.common.executor.impl.ThreadExecutor;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.SensitiveInfoUtils;
import com.heytap.msp.sdk.base.interfaces.IMspStatistics;
import com.heytap.msp.sdk.common.statics.StatHelper;
import com.heytap.msp.sdk.common.statics.StatisticsUtil;
import com.heytap.msp.sdk.common.utils.ActivityLifeCallBack;
import com.heytap.msp.sdk.common.utils.KeyPath;
import com.heytap.msp.sdk.common.utils.Reflector;
import com.heytap.msp.sdk.core.BizAgentImpl;
import com.heytap.msp.sdk.core.CoreRegistry;
import com.heytap.msp.sdk.core.SdkConfigImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkAgent {

    private static final String TAG = "SdkAgent";

    /**
     * Re-runs MspLog.init whenever the "log_switch_type" system setting changes. With a null
     * Handler, onChange is not posted to any looper.
     */
    static ContentObserver logSwitchObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            MspLog.init();
            super.onChange(selfChange);
        }
    };

    /**
     * Drops init's result code, so a caller here cannot tell a null context from success.
     */
    public static void init(Context context) {
        init(context, null);
    }

    // Entry point of the background task posted by asyncInitOther
    public static void initInBackground(Context context) {
        initOtherOnSubThread(context);
    }

    /**
     * Called last in init, after BaseSdkAgent.init, so the queued work starts only once the core
     * agent has its context and config.
     */
    private static void asyncInitOther(Context context) {
        ThreadExecutor.getInstance().execute(new l_2(3, context));
    }

    private static void initOtherOnSubThread(Context context) {
        // Sub-thread setup of BaseSdkAgent runs before the business-start statistic is reported.
        BaseSdkAgent.getInstance().initOnSubThread();
        StatHelper.onStartBiz(context);
    }

    /**
     * Unregisters the lifecycle callbacks and settings observer added by init, then tears down BaseSdkAgent; with no
     * stored context only the teardown runs.
     */
    public static void destroy() {
        Context context = BaseSdkAgent.getInstance().getContext();
        if (context != null) {
            if (!(context instanceof Application)) {
                context = context.getApplicationContext();
            }
            ((Application) context).unregisterActivityLifecycleCallbacks(
                    ActivityLifeCallBack.getInstance());
            context.getContentResolver().unregisterContentObserver(logSwitchObserver);
        }
        BaseSdkAgent.getInstance().destroy();
    }

    public static int init(Context context, UpgradeCallback upgradeCallback) {
        return init(context, upgradeCallback, null);
    }

    /**
     * Sets the interception flag and replaces any earlier exemption list with an empty one, so no
     * package stays exempt.
     */
    public static void setInterceptAll(boolean isIntercept) {
        BaseSdkAgent.setIntercept(isIntercept);
        BaseSdkAgent.setNotInterceptList(new ArrayList<>());
    }

    /**
     * Forces interception on and installs the given list as the exemptions.
     */
    public static void setNotInterceptList(List<String> notInterceptList) {
        BaseSdkAgent.setIntercept(true);
        BaseSdkAgent.setNotInterceptList(notInterceptList);
    }

    /**
     * Synchronized so two concurrent calls cannot both pass the initialized check. Returns 0 on
     * new setup, 1 if already initialized, -2 for a null context.
     */
    public static synchronized int init(
            Context context, UpgradeCallback upgradeCallback, IMspStatistics iMspStatistics) {
        MspLog.iIgnore(TAG, "SdkAgent init " + SensitiveInfoUtils.getNewSdkVersion(
                "1.11.6") + "_");
        MspLog.iIgnore(
                TAG, "env:" + EnvConstants.ENV + " isDebug:false");
        // The flag is set only at the very end, after background work has been queued. Because of
        // this, a call that throws before that point leaves it false.
        AtomicBoolean initialized = BaseSdkAgent.initialized();
        if (initialized.get()) {
            MspLog.d(TAG, "SdkAgent initialized");
            return 1;
        } else if (context == null) {
            MspLog.e(TAG, "context is null");
            return -2;
        } else {
            Application application;
            ActivityLifeCallBack activityLifeCallBack;
            // Falls back to the given context when it has no application context.
            Context applicationContext =
                    context.getApplicationContext() != null ? context.getApplicationContext()
                            : context;
            // Failures here are only logged and setup continues. The reflective call sets
            // AsyncTask's default executor to THREAD_POOL_EXECUTOR before statistics are
            // initialized.
            try {
                Reflector.on(AsyncTask.class).method("setDefaultExecutor",
                        Executor.class).call(AsyncTask.THREAD_POOL_EXECUTOR);
                StatisticsUtil.initStatistics(applicationContext);
            } catch (Exception e2) {
                MspLog.e(TAG, "init: " + e2.getMessage());
            }
            // Both branches register the same ActivityLifeCallBack singleton; only the way the
            // Application is obtained differs.
            if (applicationContext instanceof Application) {
                application = (Application) applicationContext;
                activityLifeCallBack = ActivityLifeCallBack.getInstance();
            } else {
                application = (Application) applicationContext.getApplicationContext();
                activityLifeCallBack = ActivityLifeCallBack.getInstance();
            }
            application.registerActivityLifecycleCallbacks(activityLifeCallBack);
            // notifyForDescendants is true, so changes under descendant URIs of the setting also
            // trigger the observer.
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("log_switch_type"),
                    true, logSwitchObserver);
            CoreRegistry.Holder.INSTANCE.context = applicationContext;
            BaseSdkAgent baseSdkAgent = BaseSdkAgent.getInstance();
            BizAgentImpl bizAgent = new BizAgentImpl();
            bizAgent.context = applicationContext;
            bizAgent.keyPath = new KeyPath();
            // May be null when reached through the two-argument overload.
            bizAgent.statistics = iMspStatistics;
            baseSdkAgent.init(applicationContext,
                    bizAgent,
                    new SdkConfigImpl(
                            applicationContext), upgradeCallback);
            asyncInitOther(applicationContext);
            initialized.set(true);
            MspLog.d(TAG, "BaseSdkAgent init finish");
            return 0;
        }
    }
}
