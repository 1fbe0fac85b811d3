// Stand-in for the vendor account SDK's start-up provider
// (com.platform.usercenter.account.ams.provider.AcAccountBaseSdkInitProvider): a content provider whose only job
// is to initialise the account SDK when the app's process starts. It serves no data.
package com.platform.usercenter.account.ams.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.platform.usercenter.account.ams.AcAccountManager

open class AcAccountBaseSdkInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        AcAccountManager.init(context ?: return false)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
