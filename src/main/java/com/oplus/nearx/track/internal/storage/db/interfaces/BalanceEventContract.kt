/*
 * Holds the strings shared by the caller and the balance-event content provider: the authority
 * URI, the method names for ContentResolver.call and the Bundle keys. The authority is built from
 * the app's own package name, which is read from GlobalConfigHelper's context when the companion
 * is first initialized, so that context must be set before AUTHORITY_URI is first read.
 */
package com.oplus.nearx.track.internal.storage.db.interfaces

import android.net.Uri
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

class BalanceEventContract {

    companion object {
        private val PACKAGE_NAME = GlobalConfigHelper.getContext().packageName
        private val AUTHORITY = PACKAGE_NAME + ".Track.BalanceEventProvider"
        val AUTHORITY_URI: Uri = Uri.parse("content://$AUTHORITY")
        const val EXTRA_COMMON_PARAM_KEY_APP_ID = "appId"
    }

    class Balance {
        companion object {
            const val METHOD_INSERT_BALANCE_CREATE_NUM = "insertBalanceCreateCount"
            const val METHOD_INSERT_BALANCE_UPLOAD_NUM = "insertBalanceUploadCount"
            const val METHOD_REMOVE_BALANCE = "removeBalance"
            const val METHOD_CLEAN_OVERDUE_BALANCE = "cleanOverdueBalance"

            /**
             * Each query method is paired with the key under which its result Bundle carries the
             * data. Caller and provider must both use the same pair.
             */
            const val METHOD_QUERY_BALANCE_COMPLETENESS = "queryBalanceCompleteness"
            const val RESULT_PARAM_KEY_QUERY_BALANCE_COMPLETENESS = "queryBalanceCompletenessData"

            const val METHOD_QUERY_BALANCE_REALTIME_COMPLETENESS = "queryBalanceRCompleteness"
            const val RESULT_PARAM_KEY_QUERY_BALANCE_REALTIME_COMPLETENESS = "queryBalanceRCompletenessData"

            const val METHOD_QUERY_BALANCE_HASH_COMPLETENESS = "queryBalanceHashCompleteness"
            const val RESULT_PARAM_KEY_QUERY_BALANCE_HASH_COMPLETENESS = "queryBalanceHashCompletenessData"

            /**
             * Keys for the call extras. Their string values must match what the provider reads, so
             * renaming a value breaks calls between the two sides.
             */
            const val EXTRA_PARAM_KEY_BALANCE_NUM = "num"
            const val EXTRA_PARAM_KEY_BALANCE_LIST = "balanceList"
            const val EXTRA_PARAM_KEY_IS_REALTIME = "isRealtime"
            const val EXTRA_PARAM_KEY_EVENT_TIME = "eventTime"
            const val EXTRA_PARAM_KEY_UPLOAD_TYPE = "uploadType"
        }
    }
}
