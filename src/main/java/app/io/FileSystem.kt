/*
 * Declares the file operations callers need on java.io.File: appending, reading and writing
 * streams, existence and size checks, deleting a file or a directory's contents, and moving one
 * file onto another. SYSTEM holds one shared SystemFileSystem instance.
 */
package app.io

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

import okio.c0_2
import okio.v_2

interface FileSystem {

    @Throws(FileNotFoundException::class)
    fun appendingSink(file: File): c0_2

    @Throws(FileNotFoundException::class)
    fun source(file: File): c0_2

    @Throws(FileNotFoundException::class)
    fun sink(file: File): v_2

    fun exists(file: File): Boolean

    @Throws(IOException::class)
    fun delete(path: File)

    @Throws(IOException::class)
    fun atomicMove(source: File, target: File)

    @Throws(IOException::class)
    fun deleteContents(path: File)

    fun size(file: File): Long

    companion object {
        val SYSTEM: FileSystem = SystemFileSystem()
    }
}
