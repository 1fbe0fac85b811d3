@file:JvmName("Settings")

package com.oplus.carlink.domain.utils

import android.content.Context

/** A long setting kept under name/key in the app's preferences (SpUtils). */
fun getSetting(context: Context, name: String, key: String, default: Long): Long =
    SpUtils.getLong(context, name, key, default)

fun setSetting(context: Context, name: String, key: String, value: Long) =
    SpUtils.putLong(context, name, key, value)
