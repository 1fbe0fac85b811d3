package com.heytap.msp.sdk.core;

import android.os.Bundle;

import com.heytap.msp.bean.Request;
import com.heytap.msp.sdk.base.common.log.MspLog;

import org.torderen.android.digitalkey.d0;
import org.torderen.android.digitalkey.p_2;
import org.torderen.android.digitalkey.q_2;
import org.torderen.android.digitalkey.u_2;

// Serves both as a request log message and as a digital key status query, depending on what target holds
public final class ServiceStatusCallback implements MspLog.LogInfoCallBack, p_2.a_2 {
        public final Object target;

        /**
         * type is ignored. target must be a Request for toLogStr and a q_2 for b, or the cast
         * throws.
         */
        public ServiceStatusCallback(int type, Object target) {
            this.target = target;
        }

        @Override
        public String toLogStr() {
            return "connectUseAIDL() request:" + ((Request) this.target).toString();
        }

        @Override
        public void b(u_2 channel) throws Exception {
            q_2 callback = (q_2) this.target;
            // The status query is sent with an empty Bundle.
            channel.request("DigitalKeyFramework.getServiceStatus", new Bundle(), callback.a(d0.h));
        }
    }
