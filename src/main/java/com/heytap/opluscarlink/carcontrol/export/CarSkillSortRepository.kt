/*
 * Keeps three per-VIN lists of skill instruction strings (sorted, original unsorted and
 * all-sorted) in ConcurrentHashMaps backed by the SharedPreferences file "sp_skill_sort", under a
 * key prefix plus the VIN. On a map miss, each getter reads the stored JSON and parses it with
 * Gson. It falls back to an empty list when the value is missing, blank or malformed, then caches
 * the result so later calls skip storage. Only the all-sorted list is saved here, and the save
 * writes memory and storage together. Callers reach it through one lazily created shared instance.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.CarStatusUtils
import app.cache.JsonCacheManager
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import java.util.concurrent.ConcurrentHashMap

internal class CarSkillSortRepository {
    /**
     * This map and originalListCacheMap are internal, so other code in the module can write them
     * directly, bypassing storage.
     */
    internal val cacheSortMap = ConcurrentHashMap<String, List<String>>()
    private val allSortCacheMap = ConcurrentHashMap<String, List<String>>()
    internal val originalListCacheMap = ConcurrentHashMap<String, List<String>>()

    /**
     * Get the sorted instruction set
     */
    fun getCacheSort(vin: String): List<String> {
        return cacheSortMap[vin] ?: run {
            val jsonString = SpUtils.getString(
                CarStatusUtils.applicationContext, "sp_skill_sort",
                "carSkillSort_" + vin, null
            )

            val sortList = if (jsonString != null && jsonString.isNotBlank()) {
                try {
                    GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                        .fromJson<List<String>>(jsonString, object : TypeToken<List<String>>() {}.type)
                } catch (e: JsonSyntaxException) {
                    // Only JsonSyntaxException falls back to empty; other exceptions propagate to
                    // the caller.
                    emptyList()
                }
            } else {
                emptyList()
            }
            // This also covers Gson returning null, such as for the JSON literal null.
            val result = sortList ?: emptyList()
            // An empty result is cached too, so a missing entry is not re-read from storage until
            // the map entry is replaced.
            cacheSortMap[vin] = result
            return result
        }
    }

    /**
     * Get the unordered instruction list
     */
    fun getOriginalList(vin: String): List<String> {
        // Unlike the other getters, an empty cached list counts as a miss, so storage is re-read
        // on every call. A hit returns a copy, not the cached list itself.
        return originalListCacheMap[vin]?.takeIf { it.isNotEmpty() }?.toList() ?: run {
            val jsonString = SpUtils.getString(
                CarStatusUtils.applicationContext, "sp_skill_sort",
                "carSkillOriginal_" + vin, null
            )
            LogUtils2.logInfo("CarSkillSortRepository", "getOriginalList:$jsonString")

            val sortList = if (jsonString != null && jsonString.isNotBlank()) {
                try {
                    GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                        .fromJson<List<String>>(jsonString, object : TypeToken<List<String>>() {}.type)
                } catch (e: JsonSyntaxException) {
                    emptyList()
                }
            } else {
                emptyList()
            }
            val result = sortList ?: emptyList()
            originalListCacheMap[vin] = result
            return result
        }
    }

    fun getSortedAllInstructions(vin: String): List<String> {
        return allSortCacheMap[vin] ?: run {
            val jsonString = SpUtils.getString(
                CarStatusUtils.applicationContext, "sp_skill_sort",
                "carAllSkillSort_" + vin, null
            )

            val sortList = if (jsonString != null && jsonString.isNotBlank()) {
                try {
                    GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                        .fromJson<List<String>>(jsonString, object : TypeToken<List<String>>() {}.type)
                } catch (e: JsonSyntaxException) {
                    emptyList()
                }
            } else {
                emptyList()
            }
            val result = sortList ?: emptyList()
            allSortCacheMap[vin] = result
            result
        }
    }

    fun saveSortedAllInstructions(vin: String, sortList: List<String>) {
        // The memory cache is updated first. If toJson yields an empty string, the stored key is
        // removed instead of written.
        allSortCacheMap[vin] = sortList
        val cacheStr = JsonCacheManager.toJson(sortList)

        if (cacheStr.isNotEmpty()) {
            SpUtils.putString(
                CarStatusUtils.applicationContext, "sp_skill_sort", "carAllSkillSort_" + vin,
                cacheStr
            )
        } else {
            SpUtils.remove(
                CarStatusUtils.applicationContext, "sp_skill_sort", "carAllSkillSort_" + vin
            )
        }
    }

    companion object {
        @get:JvmName("instanceProp")
        val instance by lazy {
            CarSkillSortRepository()
        }

        @JvmStatic
        fun getInstance(): CarSkillSortRepository = instance
    }
}
