/*
 * Looks up stored files by path, either once with a nullable result or as an Observable, and lists
 * them, with a nullable list.
 */
package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.observable.Observable

import java.io.File

interface FileService {

    fun file(path: String): File?

    fun observeFile(path: String): Observable<File>

    fun listFiles(): List<File>?
}
