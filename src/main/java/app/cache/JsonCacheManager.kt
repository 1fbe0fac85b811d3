package app.cache

import com.oplus.carlink.domain.utils.LogUtils2
import android.util.Log
import app.CacheComponent
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.engine.Resource
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.ObjectConstructor
import com.oplus.mydevices.sdk.devResource.core.LruDiskCache
import com.oplus.mydevices.sdk.utils.LogUtils2
import network.DiskLruCache
import network.NetworkAnimCache
import org.slf4j.ILoggerFactory
import org.slf4j.helpers.NOPLogger
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentSkipListMap

open class JsonCacheManager : ObjectConstructor<Any>, CacheComponent, p1.f_2, ILoggerFactory, r1.a_2 {

    constructor(path: String?, maxSize: Long) {
        try {
            // The cache goes in a "cache" subfolder of path. With a null path, File resolves
            // "cache" against the working directory. An IOException is only logged.
            LruDiskCache.open(File(path, "cache"), maxSize)
        } catch (e: IOException) {
            LogUtils2.logError("CacheManager", "DiskLruCache open error")
        }
    }

    constructor()

    constructor(flag: Int)

    open fun clear() {
        throw NullPointerException()
    }

    open fun flush() {
        throw NullPointerException()
    }

    open fun close() {
        throw NullPointerException()
    }

    open fun reset() {
        throw NullPointerException()
    }

    override fun getLogger(name: String?): ic.a_2 {
        // Every name gets the same no-op logger.
        return NOPLogger.NOP_LOGGER
    }

    override fun b(key: p1.b_2?, writer: com.bumptech.glide.load.engine.f_2?) {
    }

    override fun c(key: p1.b_2?): File? {
        return null
    }

    /**
     * SOURCE writes the data as it is.
     */
    override fun f(options: p1.d_2?): EncodeStrategy {
        return EncodeStrategy.SOURCE
    }

    override fun h(data: Any?, file: File?, options: p1.d_2?): Boolean {
        // data must be a Resource whose get() is a z1.c_2; anything else throws
        // ClassCastException.
        val drawable = (data as Resource<*>).get() as z1.c_2
        var result = true

        try {
            g2.a_2.d(drawable.a.a.a.getData().asReadOnlyBuffer(), file)
        } catch (e: IOException) {
            // Level 5 is Log.WARN. The warning is written only if that tag is loggable at WARN.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }

            // The result is false only when writing throws IOException.
            result = false
        }

        return result
    }

    override fun construct(): Any {
        // Each call returns a new, empty, sorted concurrent map.
        return ConcurrentSkipListMap<Any, Any>()
    }

    open fun updateEntry(
        position: Int,
        enabled: Boolean
    ) {
        throw NullPointerException()
    }

    companion object {
        @JvmField
        var refCount: Int = 0

        @Volatile
        @JvmField
        var diskLruCache: DiskLruCache? = null

        @Volatile
        @JvmField
        var diskCacheWriter: NetworkAnimCache? = null

        @JvmStatic
        fun decrementRefCount() {
            // Stops at zero, so the count never goes negative.
            if (refCount > 0) refCount--
        }

        @JvmStatic
        fun toJson(obj: Any?): String {
            var result = ""
            // A null object gives "", and so does a JsonIOException. Other exceptions propagate.
            if (obj == null) {
                return ""
            }
            try {
                result = Gson().toJson(obj)
            } catch (e: JsonIOException) {
                LogUtils2.logInfo("JsonUtils", "to json error! " + e.message)
            }
            return result
        }

        @JvmStatic
        fun <T> parseJson(clazz: Class<T>?, json: String): T? {
            var result: T? = null
            // Empty or whitespace-only json returns null without parsing. A syntax error also
            // yields null.
            if (json.isBlank()) {
                return null
            }
            try {
                result = Gson().fromJson(json, clazz)
            } catch (e: JsonSyntaxException) {
                LogUtils2.logErrorWithTag("JsonUtils", "parseJson error! " + e.message)
            }
            return result
        }
    }
}
