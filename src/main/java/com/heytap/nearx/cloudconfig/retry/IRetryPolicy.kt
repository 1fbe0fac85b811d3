package com.heytap.nearx.cloudconfig.retry

import android.content.Context

import com.heytap.nearx.cloudconfig.CloudConfigCtrl

/**
 * getRetryTime is in milliseconds for both policies in this package. attach receives the
 * controller, context and statistics fields the policy uses afterwards.
 */
interface IRetryPolicy {
    /**
     * retrieve the net change callback
     */
    fun onNetChanged()

    /**
     * retrieve the update failed callback
     */
    fun onCheckUpdateFailed(tag : String)

    /**
     * retrieve the update success callback
     */
    fun onRetrySuccess()

    /**
     * param [context] is used for network change
     * param [statisticsData] is used for statistics information
     */
    fun attach(cloudConfigCtrl: CloudConfigCtrl,context: Context, statisticsData: Map<String, String>)

    /**
     * retry policy factor : time
     */
    fun getRetryTime(): Long


}
