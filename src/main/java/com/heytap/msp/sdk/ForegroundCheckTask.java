/*
 * Runnable that calls CoreRegistry's checkForegroundToStart only while ActivityLifeCallBack
 * reports a current activity.
 */
package com.heytap.msp.sdk;

import com.heytap.msp.sdk.common.utils.ActivityLifeCallBack;
import com.heytap.msp.sdk.core.CoreRegistry;

public final class ForegroundCheckTask implements Runnable {
    @Override
    public void run() {
        if (ActivityLifeCallBack.getInstance().getActivity() != null) {
            CoreRegistry.Holder.INSTANCE.checkForegroundToStart();
        }
    }
}
