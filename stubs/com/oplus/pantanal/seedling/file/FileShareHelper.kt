// Stand-in for the seedling (fluid card) SDK's file sharing (com.oplus.pantanal.seedling.file.FileShareHelper):
// a content URI for a local file, through the app's FileProvider (authority <package>.fileprovider).
package com.oplus.pantanal.seedling.file

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object FileShareHelper {
    @JvmStatic
    fun getShareFileUri(path: String, context: Context): Uri? = try {
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(path))
    } catch (e: IllegalArgumentException) {
        null
    }
}
