/*
 * A policy that never retries. It stores the controller at attach, reports a fixed 30000 ms retry
 * time and only logs failures. Network changes and successes are ignored.
 */
package com.heytap.nearx.cloudconfig.retry

import android.content.Context

import com.heytap.nearx.cloudconfig.CloudConfigCtrl

class DefaultRetryPolicy : IRetryPolicy {
    private var cloudCtrl : CloudConfigCtrl? = null

    override fun getRetryTime(): Long {
        return 30*1000
    }

    override fun onNetChanged() {
    }

    override fun attach(cloudConfigCtrl: CloudConfigCtrl, context: Context, map: Map<String, String>) {
        this.cloudCtrl = cloudConfigCtrl

    }


    override fun onCheckUpdateFailed(tag : String) {
        cloudCtrl?.logger?.d("DefaultRetryPolicyTAG", "request failed.....default policy catch")
    }

    override fun onRetrySuccess() {

    }
}
