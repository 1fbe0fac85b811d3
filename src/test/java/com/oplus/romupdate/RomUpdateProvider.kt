package com.oplus.romupdate

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import org.robolectric.Robolectric

/**
 * Stand-in for the phone's ROM-update (RUS) provider, `content://com.oplus.romupdate.provider.db/update_list`,
 * which the start's phone lacks: its table of configs, one row per filter name (`filtername`, `version`, `xml`),
 * queried with the caller's projection and selection.
 */
class RomUpdateProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE update_list (_id INTEGER PRIMARY KEY, filtername TEXT, version INTEGER, xml TEXT)")
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        db.query("update_list", projection, selection, args, null, null, sort)

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        Uri.withAppendedPath(uri, db.insert("update_list", null, values).toString())

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "com.oplus.romupdate.provider.db"

        /** Makes the provider present on this phone, holding [xml] (if any) as version 1 of the config [filterName]. */
        @JvmStatic
        fun install(app: Application, filterName: String, xml: String?) {
            Robolectric.buildContentProvider(RomUpdateProvider::class.java).create(AUTHORITY)
            if (xml == null) return
            app.contentResolver.insert(Uri.parse("content://$AUTHORITY/update_list"), ContentValues().apply {
                put("filtername", filterName)
                put("version", 1)
                put("xml", xml)
            })
        }
    }
}
