/*
 * Writes the bundled ic_ocar drawable once into the cache directory as a WebP file and returns
 * that file, which later calls reuse. Creation holds CarFusionDataManager's secondary mutex, so
 * concurrent callers cannot write the file at the same time.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.io.FileOutputStream

suspend fun loadOCarFile(context: Context): File {
    val file = File(context.cacheDir, "icon_ocar.webp")
    val secondaryMutex = CarFusionDataManager.secondaryMutex
    // Serializes creation of the cached icon file.
    secondaryMutex.withLock {
        // An existing file is returned as is, so the drawable is only encoded when the cache file
        // is absent.
        if (!file.exists()) {
            kotlin.runCatching {
                val drawable = BitmapFactory.decodeResource(
                    context.resources, R.drawable.ic_ocar
                )
                // WEBP_LOSSY exists only from API 30. Older levels use WEBP, both at quality 100.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    FileOutputStream(file).use { drawable.compress(Bitmap.CompressFormat.WEBP_LOSSY, 100, it) }
                } else {
                    FileOutputStream(file).use { drawable.compress(Bitmap.CompressFormat.WEBP, 100, it) }
                }
                drawable.recycle()

                Unit
            }.onFailure {
                LogUtils2.logErrorWithThrowable(
                    "CarFusionDataManager", "loadOCarFile error", it
                )
                // The partial file is removed so the next call retries, but this call still
                // returns the file object, which may not exist.
                file.delete()
            }
        }
    }
    return file
}
