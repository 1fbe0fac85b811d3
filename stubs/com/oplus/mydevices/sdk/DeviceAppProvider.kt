// Stand-in for the my-devices SDK's base provider (com.oplus.mydevices.sdk.DeviceAppProvider): the content
// provider an app declares (intent action oplus.devicecards.action.DEVICE_INFO) to hold its device records
// for the device centre. It serves the device table of DeviceInfoDbOpenHelper; call() is for subclasses.
package com.oplus.mydevices.sdk

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle

abstract class DeviceAppProvider : ContentProvider() {
    private lateinit var helper: DeviceInfoDbOpenHelper

    override fun onCreate(): Boolean {
        helper = DeviceInfoDbOpenHelper(context ?: return false, "device_info.db", null, 5)
        return true
    }

    private fun table(uri: Uri): String = uri.lastPathSegment ?: throw IllegalArgumentException("no table in $uri")

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? =
        helper.safeReadableDatabase()?.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val db = helper.safeWritableDatabase() ?: return null
        val id = db.insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE)
        if (id < 0) return null
        context?.contentResolver?.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val count = helper.safeWritableDatabase()?.update(table(uri), values, selection, selectionArgs) ?: 0
        if (count > 0) context?.contentResolver?.notifyChange(uri, null)
        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val count = helper.safeWritableDatabase()?.delete(table(uri), selection, selectionArgs) ?: 0
        if (count > 0) context?.contentResolver?.notifyChange(uri, null)
        return count
    }

    override fun getType(uri: Uri): String? = null

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = null
}
