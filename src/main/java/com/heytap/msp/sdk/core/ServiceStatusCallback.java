package com.heytap.msp.sdk.core;

import android.os.Bundle;

import com.heytap.msp.bean.Request;
import com.heytap.msp.sdk.base.common.log.MspLog;

import org.torderen.android.digitalkey.ResponseParser;
import org.torderen.android.digitalkey.Actions;
import org.torderen.android.digitalkey.ResultCallback;
import org.torderen.android.digitalkey.RequestChannel;

// Serves both as a request log message and as a digital key status query, depending on what target holds
public final class ServiceStatusCallback implements MspLog.LogInfoCallBack, Actions.Action {
        public final Object target;

        /**
         * type is ignored. target must be a Request for toLogStr and a ResultCallback for b, or the cast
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
        public void execute(RequestChannel channel) throws Exception {
            ResultCallback callback = (ResultCallback) this.target;
            // The status query is sent with an empty Bundle.
            channel.request("DigitalKeyFramework.getServiceStatus", new Bundle(), callback.wrap(ResponseParser.ackParser));
        }
    }
