/*
 * Names the authority, method names and Bundle keys that TrackCommonDaoProviderImpl uses for app
 * config and app id calls. The authority comes from the app's package name, read from
 * GlobalConfigHelper when the companion is first initialized.
 */
package com.oplus.nearx.track.internal.storage.db.interfaces

import android.net.Uri
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

class TrackCommonContract {

    companion object {
        private val PACKAGE_NAME = GlobalConfigHelper.getContext().packageName
        private val AUTHORITY = PACKAGE_NAME + ".Track.TrackCommonProvider"
        val AUTHORITY_URI: Uri = Uri.parse("content://$AUTHORITY")
    }

    class AppConfig {
        companion object {
            const val METHOD_QUERY = "queryAppConfig"
            const val METHOD_SAVE = "saveAppConfig"
            const val METHOD_SAVE_CUSTOM_HEAD = "saveCustomHead"

            /**
             * The extras key and the result key are both "appConfig". This causes no clash because
             * the request and the reply are separate Bundles.
             */
            const val EXTRA_PARAM_KEY_APP_CONFIG = "appConfig"
            const val EXTRA_PARAM_KEY_APP_ID = "appId"

            const val RESULT_PARAM_KEY_APP_CONFIG = "appConfig"
        }
    }

    class AppIds {
        companion object {
            const val METHOD_QUERY = "queryAppIds"
            const val METHOD_SAVE = "saveAppIds"

            /**
             * The save call sends app ids as a JSON string, while the query reply carries them as
             * a long array under a different key.
             */
            const val EXTRA_PARAM_KEY_APP_IDS = "appIds"

            const val RESULT_PARAM_KEY_APP_IDS_ARRAY = "appIdsArray"
        }
    }
}
