// Stand-in for the MSP SDK's activity tracker (com.heytap.msp.sdk.common.utils.ActivityLifeCallBack): keeps
// the app's resumed activity (weakly) so the SDK can show its dialogs over it.
package com.heytap.msp.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class ActivityLifeCallBack implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifeCallBack INSTANCE = new ActivityLifeCallBack();
    private volatile WeakReference<Activity> top = new WeakReference<>(null);

    private ActivityLifeCallBack() {
    }

    public static ActivityLifeCallBack getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return top.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (top.get() == activity) {
            top = new WeakReference<>(null);
        }
    }
}
