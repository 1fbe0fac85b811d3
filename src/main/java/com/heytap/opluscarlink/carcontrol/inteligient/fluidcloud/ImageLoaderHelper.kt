/*
 * Downloads car images to the app's external pictures folder and remembers each saved file's path
 * in shared preferences, so later calls skip images that are already stored. saveFluidImageToLocal
 * walks a list of CarInfo, asks getCachedImagePath whether each image is cached, and starts
 * downloadAndSaveImage jobs for the missing ones. The preference key is the car id followed by an
 * ImageType string, which is the same key downloadAndSaveImage writes after saving. SVG data is
 * stored byte for byte, while other images are decoded and re-encoded through ImageFormat.
 */
package com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import app.CarStatusUtils
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.InstructionType
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import java.io.File
import java.net.URL
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

object ImageLoaderHelper {
    val appContext = CarStatusUtils.applicationContext


    private val IMAGE_EXTENSIONS = setOf(".svg", ".png", ".jpg", ".jpeg")

    /**
     * Each type string is appended to a car id to form the preference key; for example, car id
     * "car1" with AC_TEMP_ICON gives "car1acTempIcon".
     */
    enum class ImageType(val type: String) {
        /**
         * AC温度图标
         */
        AC_TEMP_ICON("acTempIcon"),

        /**
         * 车辆图片图标
         */
        CAR_IMAGE_ICON("carImageIcon")
    }

    /**
     * Returns the stored file path for key plus imageType, or an empty string when nothing has
     * been saved; callers check with isNullOrEmpty, so empty and null both mean "not cached".
     */
    fun getCachedImagePath(key: String, imageType: String): String? {
        return SpUtils.getString(
            CarStatusUtils.applicationContext,
            "sp_common_name",
            "$key$imageType",
            ""
        )
    }

    enum class ImageFormat(val extension: String) {
        PNG("png"),
        JPEG("jpg"),
        WEBP("webp"),
        SVG("svg");

        /**
         * Maps a format to the Bitmap encoder. SVG has no encoder, and downloadAndSaveImage copies
         * SVG data raw, so it never reaches this branch for SVG.
         */
        fun toCompressFormat(): Bitmap.CompressFormat {
            return when (this) {
                PNG -> Bitmap.CompressFormat.PNG
                JPEG -> Bitmap.CompressFormat.JPEG
                WEBP -> Bitmap.CompressFormat.WEBP
                SVG -> throw IllegalArgumentException("SVG cannot use Bitmap compress")
            }
        }
    }

    /**
     * Runs on the IO dispatcher. Any exception while connecting, decoding or writing is caught,
     * and the block then yields null, which saveFluidImageToLocal counts as a failure. The
     * preference entry is written only after the file is written, so a failed download leaves the
     * cache empty and the image is tried again on the next call.
     */
    suspend fun downloadAndSaveImage(
        keyId: String,
        imageUrl: String,
        imageType: String,
        preferredFormat: ImageFormat = ImageFormat.PNG,
        fileName: String? = null
    ) = withContext(Dispatchers.IO) {
        try {
            val connection = URL(imageUrl).openConnection().apply { connect() }
            connection.getInputStream().use { inputStream ->
            val directory = File(appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Download")
            // mkdirs also creates missing parent directories. Its result is not checked, so a
            // failure only surfaces when the file is opened and is then caught below.
            if (!directory.exists()) directory.mkdirs()
            // The name is keyId, imageType and '_' followed by the text after the last '/', or the whole URL when it has no '/';
            // ".../car/icon" becomes "car1acTempIcon_icon.png" by default, while ".../car/a.jpg" gives "car1acTempIcon_a.jpg".
            val finalFileName = fileName ?: imageUrl.substringAfterLast('/', imageUrl).let { name ->
                "$keyId${imageType}_" + if (name.contains('.')) name else "$name.${preferredFormat.extension}"
            }
            val file = File(directory, finalFileName)
            // 根据扩展名或格式判断是否SVG
            if (imageUrl.endsWith(".svg", ignoreCase = true) || preferredFormat == ImageFormat.SVG) {
                // A URL ending in .svg (in any case), or an SVG preferred format, is stored
                // unchanged, because BitmapFactory cannot decode SVG.
                file.outputStream().use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            } else {
                // 非SVG图片用Bitmap解码与转换
                val bitmap: Bitmap = BitmapFactory.decodeStream(inputStream)
                // Re-encodes at quality 100 in the preferred format, so a JPEG source saved with
                // the default PNG format is written as PNG data.
                file.outputStream().use { outputStream ->
                    bitmap.compress(preferredFormat.toCompressFormat(), 100, outputStream)
                }
                // Frees the bitmap's pixel memory once the encoded bytes have been written.
                bitmap.recycle()
            }
            inputStream.close()
            LogUtils2.logDebugLong("ImageLoaderHelper","saveImageFromUrl: ${file.absolutePath}")
            // Stores the absolute path under keyId plus imageType, which is the key
            // getCachedImagePath reads.
            SpUtils.putString(appContext, "sp_common_name", "$keyId$imageType", file.absolutePath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 用于解析全车图中的AC温度图标与车图图标，并保存到本地SP中。
     * @param carInfoList CarInfo集合
     * @return 是否全部下载和解析成功
     */
    suspend fun saveFluidImageToLocal( carInfoList: List<CarInfo>): Boolean {
        // This flag is only ever set to false. Cars whose images are already cached or have no URL
        // count as success, so an empty list returns true.
        var isAllSuccess = true
        coroutineScope {
            // Cars are processed one after another. A car's downloads (at most two) run in
            // parallel, and the awaitAll at the end of the loop body finishes them before the next
            // car starts.
            carInfoList.forEach { carInfo ->
                val deferredList = mutableListOf<Deferred<Unit>>()
                val acTempIconLocalPath = getCachedImagePath(carInfo.carId,ImageType.AC_TEMP_ICON.type)
                if (acTempIconLocalPath.isNullOrEmpty()) {
                    // The AC icon URL is the blackCloseIconUrl of the first instruction whose name
                    // matches InstructionType.AC_TEMP. If there is no such instruction or no such
                    // URL, nothing is downloaded.
                    val instruction = carInfo.instructionList.find { it.instruction == InstructionType.AC_TEMP.instructionName }
                    val acTempIconUrl = instruction?.iconUrls?.blackCloseIconUrl
                    if (acTempIconUrl != null) {
                        val deferred: Deferred<Unit> = async(Dispatchers.IO) {
                            try {
                                // Uses the default PNG format and the generated file name.
                                if (downloadAndSaveImage(carInfo.carId, acTempIconUrl,ImageType.AC_TEMP_ICON.type) == null) isAllSuccess = false
                            } catch (e: Exception) {
                                LogUtils2.logErrorWithThrowable(
                                    "CarInfoProcessor",
                                    "下载AC温度图标失败",
                                    e
                                )
                                isAllSuccess = false
                            }
                        }
                        deferredList.add(deferred)
                    }
                }
                // This holds the cached file path. The block below declares a separate val with
                // the same name that holds carInfo.image, the download URL.
                val carImageIconUrl = getCachedImagePath(carInfo.carId, ImageType.CAR_IMAGE_ICON.type)
                if (carImageIconUrl.isNullOrEmpty())
                {
                    val carImageIconUrl = carInfo.image
                    if (carImageIconUrl!=null) {
                        val deferred: Deferred<Unit> = async(Dispatchers.IO) {
                            try {
                                if (downloadAndSaveImage(carInfo.carId, carImageIconUrl,ImageType.CAR_IMAGE_ICON.type) == null) isAllSuccess = false
                            } catch (e: Exception) {
                                LogUtils2.logErrorWithThrowable(
                                    "CarInfoProcessor",
                                    "下载汽车Logo失败",
                                    e
                                )
                                isAllSuccess = false
                            }
                        }
                        deferredList.add(deferred)
                    }
                }
                // 等待本车全部下载完成
                deferredList.awaitAll()
            }
        }
        return isAllSuccess
    }
}
