/*
 * Every call reopens the named file through prefs and writes with apply. A value that is put can
 * be read at once in this process, while the disk write finishes later.
 */
package com.oplus.carlink.domain.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Private SharedPreferences files of the app, one file per spName.
 */
object SpUtils {
    /**
     * Android hands back the same SharedPreferences object for a given name within a process, so
     * reopening the file on each call does not reload it.
     */
    private fun prefs(context: Context, spName: String): SharedPreferences =
        context.getSharedPreferences(spName, Context.MODE_PRIVATE)

    // A null value removes the key, as SharedPreferences does.
    @JvmStatic
    fun putString(context: Context, spName: String, key: String, value: String? = null) {
        prefs(context, spName).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getString(context: Context, spName: String, key: String, default: String? = null): String? =
        prefs(context, spName).getString(key, default)

    /**
     * putInt, getInt and putBoolean take the value or default before spName and key, unlike the
     * other methods, so check the argument order at each call.
     */
    @JvmStatic
    fun putInt(context: Context, value: Int, spName: String, key: String) {
        prefs(context, spName).edit().putInt(key, value).apply()
    }

    /**
     * If the key holds a value that is not an Int, SharedPreferences throws ClassCastException
     * instead of returning the default.
     */
    @JvmStatic
    fun getInt(context: Context, default: Int, spName: String, key: String): Int =
        prefs(context, spName).getInt(key, default)

    @JvmStatic
    fun putBoolean(context: Context, value: Boolean, spName: String, key: String) {
        prefs(context, spName).edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(context: Context, spName: String, key: String, default: Boolean = false): Boolean =
        prefs(context, spName).getBoolean(key, default)

    @JvmStatic
    fun putLong(context: Context, spName: String, key: String, value: Long) {
        prefs(context, spName).edit().putLong(key, value).apply()
    }

    @JvmStatic
    fun getLong(context: Context, spName: String, key: String, default: Long): Long =
        prefs(context, spName).getLong(key, default)

    @JvmStatic
    fun remove(context: Context, spName: String, key: String) {
        prefs(context, spName).edit().remove(key).apply()
    }

    @JvmStatic
    fun clear(context: Context, spName: String) {
        prefs(context, spName).edit().clear().apply()
    }

    @JvmStatic
    fun getAll(context: Context, spName: String): Map<String, *>? = prefs(context, spName).all
}
