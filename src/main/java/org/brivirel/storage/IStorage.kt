/*
 * Declares storing a keyed string value with a time, returning an int.
 */
package org.brivirel.storage

import android.content.Context

interface IStorage {
    fun setSharedData(context: Context, key: String, value: String, time: Long): Int
}
