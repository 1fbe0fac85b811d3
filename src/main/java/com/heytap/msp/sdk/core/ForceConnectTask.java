/*
 * Runnable that, when SdkUtil.isInstallAppCustom is false for the given manager's context, posts
 * event 4 to the CoreRegistry singleton while holding that singleton's lock. The install check
 * uses the manager passed in, but the event is sent to CoreRegistry.Holder.INSTANCE.
 */
package com.heytap.msp.sdk.core;

import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.common.utils.SdkUtil;

public final class ForceConnectTask implements Runnable {
        public final CoreRegistry manager;

        public ForceConnectTask(CoreRegistry manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            if (!SdkUtil.isInstallAppCustom(this.manager.context)) {
                CoreRegistry instance = CoreRegistry.Holder.INSTANCE;
                synchronized(instance) {
                    MspLog.iIgnore("IpcConnectionManager", "tryConnectAppForce()");
                    instance.postEvent(4, 0);
                }
            }
        }
    }
