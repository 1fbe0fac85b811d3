/*
 * File filter that accepts only directories named "shared_prefs"; a null path is rejected.
 */
package com.heytap.nearx.cloudconfig.datasource

import java.io.File
import java.io.FileFilter

private object SharedPreferenceDirFilter : FileFilter {
    override fun accept(pathname: File?): Boolean {
        return pathname?.let { (it.isDirectory && it.name == "shared_prefs") } ?: false
    }
}
