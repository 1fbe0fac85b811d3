/*
 * Gathers unrelated helpers in one class: a disk cache opened on a directory, a GIF encoder that
 * copies a drawable's raw bytes to a file, a Gson object constructor, a logger factory, and static
 * JSON conversion helpers. The disk cache handle lives in the companion, so every constructor call
 * with a path replaces the handle shared by all instances. Only that constructor touches it; the
 * other two leave it as it was.
 */
package app.cache

import com.oplus.carlink.domain.utils.LogUtils2
import android.util.Log
import app.CacheComponent
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.util.ByteBufferUtil
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.ObjectConstructor
import network.NetworkAnimCache
import org.slf4j.ILoggerFactory
import org.slf4j.Logger
import org.slf4j.helpers.NOPLogger
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentSkipListMap

open class JsonCacheManager : ObjectConstructor<Any>, CacheComponent, ResourceEncoder<GifDrawable>, ILoggerFactory, DiskCache {

    constructor(path: String?, maxSize: Long) {
        try {
            // Opens with app version 1 and one value per entry in a "cache" subfolder of path; a
            // null path makes the folder relative. On IOException the previous static handle
            // stays, which is null if no open has succeeded.
            diskLruCache = DiskLruCache.open(File(path, "cache"), 1, 1, maxSize)
        } catch (e: IOException) {
            LogUtils2.logError("CacheManager", "DiskLruCache open error")
        }
    }

    constructor()

    constructor(flag: Int)

    override fun clear() {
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

    open fun evictAll() {
        throw NullPointerException()
    }

    override fun getLogger(name: String?): Logger {
        // Every name gets the same no-op logger, so nothing logged through it is written anywhere.
        return NOPLogger.NOP_LOGGER
    }

    override fun put(key: Key, writer: DiskCache.Writer) {
    }

    override fun get(key: Key): File? {
        return null
    }

    override fun delete(key: Key) {
    }

    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        // SOURCE tells Glide this encoder writes the original data, not a transformed resource.
        return EncodeStrategy.SOURCE
    }

    override fun encode(data: Resource<GifDrawable>, file: File, options: Options): Boolean {
        val drawable = data.get()
        var result = true

        try {
            // The read-only view has its own position, so writing it out leaves the drawable's
            // buffer position unchanged.
            ByteBufferUtil.toFile(drawable.buffer.asReadOnlyBuffer(), file)
        } catch (e: IOException) {
            // The warning is written only if that tag is loggable at WARN.
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }

            // A failed write is reported as false instead of being thrown.
            result = false
        }

        return result
    }

    override fun construct(): Any {
        // Each call returns a new thread-safe map sorted by key, so keys must be mutually
        // comparable or inserts throw.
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
            // Floors at zero, so extra decrements are ignored.
            if (refCount > 0) refCount--
        }

        @JvmStatic
        fun toJson(obj: Any?): String {
            var result = ""
            // Null gives an empty string, and a JsonIOException also leaves the empty string, so
            // callers cannot tell the two apart.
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
        fun <T> fromJson(clazz: Class<T>?, json: String?): T? {
            var result: T? = null
            // Null, empty or whitespace-only input returns null before any Gson is built.
            if (json.isNullOrBlank()) {
                return null
            }
            try {
                // Malformed JSON is logged and yields null; other Gson exceptions propagate.
                result = Gson().fromJson(json, clazz)
            } catch (e: JsonSyntaxException) {
                LogUtils2.logErrorWithTag("JsonUtils", "parseJson error! " + e.message)
            }
            return result
        }
    }
}
