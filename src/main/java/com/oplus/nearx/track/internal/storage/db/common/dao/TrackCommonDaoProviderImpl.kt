/*
 * Implements TrackCommonDao by forwarding each read and write to a content provider through
 * ContentResolver.call, using the authority URI, method names and Bundle keys from
 * TrackCommonContract. Reads put their arguments in a Bundle and unpack the returned Bundle: a
 * JSON string for an app config, a long array for app ids. Writes turn the entity into a JSON
 * string and pass it in the extras, and the returned Bundle is ignored. Every method catches any
 * Throwable and logs it at debug level, so a failed read returns null and a failed write does
 * nothing.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.Context
import android.os.Bundle
import com.oplus.nearx.track.internal.ext.getLongArraySafely
import com.oplus.nearx.track.internal.ext.getStringSafely
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.storage.db.interfaces.TrackCommonContract
import com.oplus.nearx.track.internal.utils.logger

class TrackCommonDaoProviderImpl(private val context: Context) : TrackCommonDao {

    companion object {
        private const val TAG = "TrackCommonDaoRemoteProxy"
    }

    /**
     * Sends appId in the extras and parses the JSON string found under the result key. The inner
     * returns leave the function directly, so it yields null when the call returns no Bundle, when
     * the key is absent, or when anything throws.
     */
    override fun queryAppConfig(appId: Long): AppConfig? {
        try {
            context.contentResolver.call(TrackCommonContract.AUTHORITY_URI,
                    TrackCommonContract.AppConfig.METHOD_QUERY, null, Bundle().apply {
                putLong(TrackCommonContract.AppConfig.EXTRA_PARAM_KEY_APP_ID, appId)
            })?.let { bundle ->
                return bundle.getStringSafely(TrackCommonContract.AppConfig.RESULT_PARAM_KEY_APP_CONFIG)?.let { json ->
                    return AppConfig.fromJson(json)
                }
            }
        } catch (t: Throwable) {
            logger.d(TAG, "queryAppConfig: error=$t")
        }
        return null
    }

    override fun queryAppIds(): Array<Long>? {
        try {
            // No extras are sent, because the query has no arguments.
            context.contentResolver.call(TrackCommonContract.AUTHORITY_URI,
                    TrackCommonContract.AppIds.METHOD_QUERY, null, null)?.let { bundle ->
                return bundle.getLongArraySafely(TrackCommonContract.AppIds.RESULT_PARAM_KEY_APP_IDS_ARRAY)?.let { ids ->
                    Array(ids.size) {
                        ids[it]
                    }
                }
            }
        } catch (t: Throwable) {
            logger.d(TAG, "queryAppIds: error=$t")
        }
        return null
    }

    /**
     * The whole config is sent as one JSON string under EXTRA_PARAM_KEY_APP_CONFIG. runCatching
     * keeps a provider failure from reaching the caller.
     */
    override fun saveAppConfig(appConfig: AppConfig) {
        runCatching {
            context.contentResolver.call(TrackCommonContract.AUTHORITY_URI,
                    TrackCommonContract.AppConfig.METHOD_SAVE, null, Bundle().apply {
                putString(TrackCommonContract.AppConfig.EXTRA_PARAM_KEY_APP_CONFIG, AppConfig.toJson(appConfig).toString())
            })
        }.onFailure {
            logger.d(TAG, "saveAppConfig: error=$it")
        }
    }

    override fun saveAppIds(appIds: AppIds) {
        runCatching {
            context.contentResolver.call(TrackCommonContract.AUTHORITY_URI,
                    TrackCommonContract.AppIds.METHOD_SAVE, null, Bundle().apply {
                putString(TrackCommonContract.AppIds.EXTRA_PARAM_KEY_APP_IDS, AppIds.toJson(appIds).toString())
            })
        }.onFailure {
            logger.d(TAG, "saveAppIds: error=$it")
        }
    }

    /**
     * Uses the same key and the same full serialization as saveAppConfig. Only the method name
     * differs, so the provider decides which fields it stores.
     */
    override fun saveCustomHead(appConfig: AppConfig) {
        runCatching {
            context.contentResolver.call(TrackCommonContract.AUTHORITY_URI,
                    TrackCommonContract.AppConfig.METHOD_SAVE_CUSTOM_HEAD, null, Bundle().apply {
                putString(TrackCommonContract.AppConfig.EXTRA_PARAM_KEY_APP_CONFIG, AppConfig.toJson(appConfig).toString())
            })
        }.onFailure {
            logger.d(TAG, "saveCustomHead: error=$it")
        }
    }
}
