/*
 * Serves the aggregation-company and brand lists from a once-per-day JSON file cache, and falls
 * back to the cloud repository when the cache is stale, missing, empty or unparsable. Each load
 * takes a mutex for its key and compares the stored date stamp in shared preferences with today.
 * When they differ, it fetches from the cloud and writes the JSON and then the stamp; when they
 * match, it reads and parses the file. Any other failure inside the lock deletes the file, fetches
 * again and tries to re-save, but still returns the fetched list if saving fails.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionQueryPort
import com.oplus.carlink.data.fusion.CloudAggregationCompanyRepository
import com.oplus.carlink.domain.entity.fusion.AggregationCompanyModel
import com.oplus.carlink.domain.entity.fusion.BrandInfo
import com.oplus.carlink.domain.entity.fusion.NfcPrivateCarKey
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Implements FusionQueryPort so that brand and company queries go through the cache loaders, while
 * NFC private car keys go straight to the cloud.
 */
class CacheAggregationCompanyRepository(
    internal val context: Context,
    private val cloudRepository: CloudAggregationCompanyRepository,
) : FusionQueryPort {

    companion object {

        private const val TAG = "CacheAggregationCompanyRepository"

        /**
         * The cache file for a key is "<key>.cache" in context.cacheDir, for example
         * "brand_infos.cache".
         */
        private const val CACHE_AGGREGATION_COMPANY_EXT = ".cache"
        private const val CACHE_AGGREGATION_COMPANIES_KEY = "aggregation_companies"
        private const val CACHE_BRAND_INFOS_KEY = "brand_infos"

        /**
         * For example, "brand_infos" becomes "brand_infos_update_time", stored in the preferences
         * file named by SP_NAME_CARLINK_USER_INFOS.
         */
        internal fun buildUpdateTimeKey(key: String) = "${key}_update_time"

        private const val SP_NAME_CARLINK_USER_INFOS = "aggregation_company"

        /**
         * SimpleDateFormat is not thread-safe, so every use synchronizes on this shared instance.
         * Day precision means a cache expires when the local date changes, not 24 hours after it
         * was written.
         */
        private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

        /**
         * FileOutputStream without append truncates the file, so each save replaces the whole
         * cache. The write runs on the IO dispatcher.
         */
        private suspend fun saveCache(cache: File, content: String) {
            withContext(Dispatchers.IO) {
                FileOutputStream(cache).use {
                    it.write(content.toByteArray())
                    it.flush()
                }
            }
        }
    }

    /**
     * Gson is created on first use and then reused.
     */
    private val gsonHolder = lazy {
        Gson()
    }

    private val gson: Gson
        get() = gsonHolder.value

    /**
     * One Mutex per cache key, created once through computeIfAbsent so that concurrent callers for
     * the same key share it. Different keys do not block each other. The Mutex is not reentrant,
     * so a loader must not call itself while holding it.
     */
    private val locks: ConcurrentHashMap<String, Mutex> = ConcurrentHashMap()

    private fun getCacheFile(key: String) = File(context.cacheDir, "$key$CACHE_AGGREGATION_COMPANY_EXT")

    /**
     * Warms both caches. Any failure is logged, not rethrown, and brand infos load only if loading
     * the companies did not throw.
     */
    suspend fun init() {
        runCatching {
            loadAggregationCompanies()
            loadBrandInfos()
        }.onFailure {
            LogUtils2.logErrorWithThrowable(TAG, "init onFailure", it)
        }
    }

    // The cache counts as expired when its saved update date is not today.
    private fun isCacheExpired(key: String): Boolean {
        val updateTimeKey = buildUpdateTimeKey(key)
        val current = synchronized(dateFormat) { dateFormat.format(Date()) }
        // A missing stamp defaults to "", which never equals a formatted date, so the first run
        // always counts as expired.
        val oldUpdateTime = SpUtils.getString(context, SP_NAME_CARLINK_USER_INFOS, updateTimeKey, "")
        return current != oldUpdateTime
    }

    internal suspend fun loadAggregationCompanies(): List<AggregationCompanyModel> {
        val key = CACHE_AGGREGATION_COMPANIES_KEY
        locks.computeIfAbsent(key) {
            Mutex()
        }.withLock {
            try {
                val cacheFile = getCacheFile(key)
                if (isCacheExpired(key)) {
                    val value = cloudRepository.fetchAggregationCompanies()
                    // An empty cloud result is returned without saving or stamping, so the next
                    // call tries the cloud again.
                    return if (value.isEmpty()) {
                        value
                    } else {
                        saveCache(cacheFile, gson.toJson(value))
                        // The stamp is written only after the file is saved. If saving throws, the
                        // catch block deletes the file and fetches again.
                        updateCacheTime(key)
                        value
                    }
                } else {
                    // A missing file is read as "", which joins the empty-cache path below. This
                    // covers a file removed from cacheDir while today's stamp stayed.
                    val cacheJson = withContext(Dispatchers.IO) {
                        if (cacheFile.exists()) {
                            cacheFile.inputStream().use {
                                String(it.readBytes())
                            }
                        } else {
                            ""
                        }
                    }
                    if (cacheJson.isEmpty()) {
                        LogUtils2.logDebugLong(
                            TAG,
                            "loadCache: cache file is empty, load from network. key=$key"
                        )
                        // Throwing here sends control to the catch block, which deletes the file
                        // and reloads from the network.
                        throw NullPointerException("Cache file is empty")
                    } else {
                        // Gson returns null for JSON "null", and the elvis operator turns that
                        // into an exception. Malformed JSON throws inside fromJson. Both cases
                        // reach the fallback.
                        return gson.fromJson<List<AggregationCompanyModel>?>(
                            cacheJson,
                            object : TypeToken<List<AggregationCompanyModel>?>() {}
                        ) ?: throw NullPointerException("Parsed result is null")
                    }
                }
            } catch (t: Throwable) {
                // Cancellation is rethrown so that a cancelled coroutine stops instead of
                // triggering a network reload.
                if (t is CancellationException) throw t
                LogUtils2.logErrorWithThrowable(
                    TAG,
                    "loadCache: cache file corrupted, delete and reload from network. key=$key",
                    t
                )
                val cacheFile = getCacheFile(key)
                try {
                    if (cacheFile.exists()) {
                        // If a directory sits at the cache path, it is removed recursively so the
                        // later save can create a file there.
                        if (cacheFile.isDirectory) {
                            cacheFile.deleteRecursively()
                        } else {
                            cacheFile.delete()
                        }
                    }
                    // after that get data from network
                } catch (t: Throwable) {
                    // delete file error
                    LogUtils2.logErrorWithThrowable(
                        TAG,
                        "loadCache: failed to delete corrupted cache file. key=$key",
                        t
                    )
                }
                // This fetch is not wrapped, so a cloud failure here propagates to the caller, and
                // withLock still releases the mutex. Unlike the expired path, this path saves and
                // stamps an empty result too, so "[]" is then served for the rest of the day.
                val value = cloudRepository.fetchAggregationCompanies()
                // Save and stamp failures are only logged, so the caller still gets the fetched
                // value. The stamp stays unchanged when saveCache throws.
                runCatching {
                    saveCache(cacheFile, gson.toJson(value))
                    updateCacheTime(key)
                    LogUtils2.logDebugLong(
                        TAG,
                        "save loadCache and update time. key=$key:$value"
                    )
                }.onFailure {
                    LogUtils2.logErrorWithThrowable(
                        TAG,
                        "failed to save cache file. key=$key",
                        it
                    )
                }
                return value
            }
        }
    }

    /**
     * Mirrors loadAggregationCompanies step for step, using fetchBrands, the "brand_infos" key
     * with its own mutex, and BrandInfo parsing.
     */
    internal suspend fun loadBrandInfos(): List<BrandInfo> {
        val key = CACHE_BRAND_INFOS_KEY
        locks.computeIfAbsent(key) {
            Mutex()
        }.withLock {
            try {
                val cacheFile = getCacheFile(key)
                if (isCacheExpired(key)) {
                    val value = cloudRepository.fetchBrands()
                    return if (value.isEmpty()) {
                        value
                    } else {
                        saveCache(cacheFile, gson.toJson(value))
                        updateCacheTime(key)
                        value
                    }
                } else {
                    val cacheJson = withContext(Dispatchers.IO) {
                        if (cacheFile.exists()) {
                            cacheFile.inputStream().use {
                                String(it.readBytes())
                            }
                        } else {
                            ""
                        }
                    }
                    if (cacheJson.isEmpty()) {
                        LogUtils2.logDebugLong(
                            TAG,
                            "loadCache: cache file is empty, load from network. key=$key"
                        )
                        throw NullPointerException("Cache file is empty")
                    } else {
                        // The anonymous TypeToken subclass keeps the generic List<BrandInfo> type
                        // for Gson at runtime.
                        return gson.fromJson<List<BrandInfo>?>(
                            cacheJson,
                            object : TypeToken<List<BrandInfo>?>() {}
                        ) ?: throw NullPointerException("Parsed result is null")
                    }
                }
            } catch (t: Throwable) {
                // Cancellation is rethrown here for the same reason as in the company loader.
                if (t is CancellationException) throw t
                LogUtils2.logErrorWithThrowable(
                    TAG,
                    "loadCache: cache file corrupted, delete and reload from network. key=$key",
                    t
                )
                val cacheFile = getCacheFile(key)
                try {
                    if (cacheFile.exists()) {
                        if (cacheFile.isDirectory) {
                            cacheFile.deleteRecursively()
                        } else {
                            cacheFile.delete()
                        }
                    }
                    // after that get data from network
                } catch (t: Throwable) {
                    // delete file error
                    LogUtils2.logErrorWithThrowable(
                        TAG,
                        "loadCache: failed to delete corrupted cache file. key=$key",
                        t
                    )
                }
                // A cloud failure propagates to the caller, and any result, including an empty
                // one, is then saved and stamped.
                val value = cloudRepository.fetchBrands()
                runCatching {
                    saveCache(cacheFile, gson.toJson(value))
                    updateCacheTime(key)
                    LogUtils2.logDebugLong(
                        TAG,
                        "save loadCache and update time. key=$key:$value"
                    )
                }.onFailure {
                    LogUtils2.logErrorWithThrowable(
                        TAG,
                        "failed to save cache file. key=$key",
                        it
                    )
                }
                return value
            }
        }
    }

    /**
     * Records today's date for the key, so isCacheExpired reports false until the date changes. It
     * is called only after saveCache succeeds.
     */
    private fun updateCacheTime(key: String) {
        val updateTimeKey = buildUpdateTimeKey(key)
        val current = synchronized(dateFormat) { dateFormat.format(Date()) }
        SpUtils.putString(context, SP_NAME_CARLINK_USER_INFOS, updateTimeKey, current)
    }

    /**
     * NFC private car keys are never cached; each call reaches the cloud.
     */
    override suspend fun fetchNfcPrivateCarKeys(): List<NfcPrivateCarKey> {
        return cloudRepository.fetchNfcPrivateCarKeys()
    }

    /**
     * Brand and company queries go through the lock-protected cache loaders.
     */
    override suspend fun fetchBrands(): List<BrandInfo> {
        return loadBrandInfos()
    }

    override suspend fun fetchAggregationCompanies(): List<AggregationCompanyModel> {
        return loadAggregationCompanies()
    }
}
