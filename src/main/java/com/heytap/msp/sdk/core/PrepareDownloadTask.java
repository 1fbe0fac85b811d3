/*
 * Runnable that defers BizAgentImpl.prepareDownload for one request, which shows the download
 * dialog over the current top activity, to whichever thread runs it.
 */
package com.heytap.msp.sdk.core;

import com.heytap.msp.bean.Request;

public final class PrepareDownloadTask implements Runnable {
        public final BizAgentImpl bizAgent;
        public final Request request;

        public PrepareDownloadTask(BizAgentImpl bizAgent, Request request) {
            this.bizAgent = bizAgent;
            this.request = request;
        }

        @Override
        public void run() {
            this.bizAgent.prepareDownload(this.request);
        }
    }
