/*
 * Collects unrelated top-level helpers: Gson conversions that return null or an empty string
 * instead of throwing, null-aware comparing and closing, cursor and system-property reads, URI
 * permission grants for device icons, a descriptor hash, and the lazily created lifecycle
 * coroutine scope. The functions share no state except the lifecycle's scope reference, which the
 * coroutineScope getter fills once by compare-and-set. The JSON readers log failures, and
 * systemPropertyInt narrows the checked result of systemPropertyLong.
 */
@file:JvmName("t_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.lifecycle

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import androidx.core.util.b_2
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.oplus.carlink.controlsdk.inner.ControlSdkLog
import com.oplus.mydevices.sdk.device.DeviceInfo
import com.oplus.mydevices.sdk.utils.LogUtils2
import java.io.Closeable
import java.lang.reflect.Type
import java.util.Arrays
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.internal.StackFrameContinuation
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind

public fun absoluteValueOf(value: Float): Float {
    // Negates any value that is not above zero, so -2.5f gives 2.5f, while NaN fails the
    // comparison and comes back as NaN.
    return if (value > 0f) value else -value
}

/**
 * Closes [closeable]; an exception thrown while closing is added as suppressed to [cause] when present.
 */
public fun closeFinally(closeable: Closeable?, cause: Throwable?): Unit = if (closeable == null) {
} else if (cause == null) {
    // With no pending cause, a failure from close propagates to the caller unchanged.
    closeable.close()
} else {
    try {
        closeable.close()
    } catch (closeException: Throwable) {
        // The original cause stays the primary exception and the close failure is only attached to
        // it, so it never hides the first error.
        cause.addSuppressed(closeException)
    }
}

/**
 * Compares two nullable values, ordering null before any other value.
 */
public fun <T : Comparable<T>?> compareNullable(t: T?, t2: T?): Int = when {
    // The identity check comes first, so two nulls or the same instance compare equal without
    // calling compareTo.
    t === t2 -> 0
    t == null -> -1
    t2 == null -> 1
    else -> t.compareTo(t2)
}

public fun mapDeviceCode(deviceCode: String?): String? {
    // Matches three fixed codes ignoring case and swaps each for its paired code in a single pass,
    // so "200045" yields "200030" and is not mapped again to "210030".
    return if ("200001".equals(deviceCode, ignoreCase = true)) {
        "200038"
    } else if ("200030".equals(deviceCode, ignoreCase = true)) {
        "210030"
    } else if ("200045".equals(deviceCode, ignoreCase = true)) {
        "200030"
    } else {
        // Any other value, null included, is returned as is, because equals with a null argument
        // is false.
        deviceCode
    }
}

/**
 * Any exception from serialization is swallowed and becomes an empty string instead of
 * propagating.
 */
public fun toJsonString(obj: Any?): String = try {
    Gson().toJson(obj)
} catch (e: Exception) {
    ""
}

/**
 * Returns the string value of the column, or an empty string if the column does not exist.
 */
public fun getStringOrEmpty(cursor: Cursor, columnName: String): String {
    val columnIndex = cursor.getColumnIndex(columnName)
    // getColumnIndex returns -1 for an absent column, which selects the empty-string branch.
    return if (columnIndex >= 0) cursor.getString(columnIndex) else ""
}

/**
 * Returns the coroutine scope bound to this [Lifecycle], creating and registering it on first access.
 */
internal val Lifecycle.coroutineScope: LifecycleCoroutineScopeImpl
    get() {
        // Loops until a scope is either read or installed: each pass reuses a stored scope if one
        // exists, otherwise it builds a candidate and tries to publish it.
        while (true) {
            val existing = internalScopeRef.get() as LifecycleCoroutineScopeImpl?
            if (existing != null) {
                return existing
            }
            // SupervisorJob keeps one failed child from cancelling its siblings, and
            // Main.immediate skips redispatch when the caller is already on the main thread.
            val newScope = LifecycleCoroutineScopeImpl(
                this,
                SupervisorJob() + Dispatchers.Main.immediate
            )
            // Retries the swap only while the reference is still empty; once another thread fills
            // it, the outer loop returns that thread's scope and this candidate is dropped.
            do {
                // Only the thread whose compare-and-set wins registers its scope as an observer.
                if (internalScopeRef.compareAndSet(null, newScope)) {
                    newScope.launch(Dispatchers.Main.immediate) {
                        // Registration runs on the main dispatcher; a lifecycle already below
                        // INITIALIZED, that is DESTROYED, cancels the scope instead of observing
                        // it.
                        if (newScope.lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                            newScope.lifecycle.addObserver(newScope)
                        } else {
                            coroutineContext.cancel()
                        }
                    }
                    return newScope
                }
            } while (internalScopeRef.get() == null)
        }
    }

/**
 * Parses [json] into an instance of [cls]; returns null if it is empty or cannot be parsed.
 */
public fun <T> getObjectFromJson(cls: Class<T>, json: String?): T? {
    // Both null and "" take this branch.
    if (TextUtils.isEmpty(json)) {
        ControlSdkLog.logError("Utils", "getObjectFromJson return null")
        return null
    }
    return try {
        // Any Exception during parsing becomes null, so a null result can mean empty input,
        // unparsable input or a JSON null.
        Gson().fromJson(json, cls)
    } catch (e: Exception) {
        ControlSdkLog.logError("Utils", "Exception when convert string to T")
        null
    }
}

/**
 * Parses [json] into an instance of [type]; returns null if it is empty or cannot be parsed.
 */
public fun <T> getObjectFromJsonByType(json: String?, type: Type): T? {
    // Unlike getObjectFromJson, empty input returns null without logging.
    if (TextUtils.isEmpty(json)) {
        return null
    }
    return try {
        // The result is cast to T unchecked, so a mismatch between type and T only surfaces where
        // the caller uses the value.
        Gson().fromJson<T>(json, type)
    } catch (e: Exception) {
        ControlSdkLog.logError("Utils", "Exception when convert string to T")
        null
    }
}

/**
 * Parses [deviceInfoJson] and grants URI permissions for every icon given as a content URI.
 */
public fun grantUriPermissionIfNeed(context: Context, deviceInfoJson: String) {
    // Whitespace-only input returns here, before any parsing.
    if (deviceInfoJson.isBlank()) {
        return
    }
    val deviceInfo: DeviceInfo? = if (!deviceInfoJson.isBlank()) {
        try {
            val builder = GsonBuilder()
            builder.j = true
            builder.i = false
            // The anonymous TypeToken subclass supplies the DeviceInfo type; a parse exception
            // yields null, which only produces a log line.
            builder.create().fromJson<DeviceInfo>(
                deviceInfoJson,
                object : TypeToken<DeviceInfo>() {}.type
            )
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
    if (deviceInfo == null) {
        LogUtils2.log("CursorExt", "grantUriPermissionIfNeed, deviceInfo is null")
    } else {
        val shortcuts = deviceInfo.shortcuts
        if (shortcuts != null) {
            for (menu in shortcuts) {
                val iconUri = menu.iconUri
                // Only icon URIs beginning with "content:", matched case-sensitively, get a
                // permission grant; other schemes are skipped.
                if (iconUri != null && iconUri.startsWith("content:", false)) {
                    val menuIconUri = menu.iconUri
                    val uri: Uri? = if (menuIconUri != null) {
                        try {
                            // A parse failure passes null on and does not stop the loop over the
                            // remaining shortcuts.
                            Uri.parse(menuIconUri)
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                    b_2.F(context, uri)
                }
            }
        }
        // The device's own icon gets the same content-scheme test after all shortcuts have been
        // handled.
        if (deviceInfo.iconUrl.startsWith("content:", false)) {
            val uri: Uri? = try {
                Uri.parse(deviceInfo.iconUrl)
            } catch (e: Exception) {
                null
            }
            b_2.F(context, uri)
        }
    }
}

private val HASH_MULTIPLIER = 31

@ExperimentalSerializationApi
internal fun SerialDescriptor.hashCodeImpl(
    typeParams: Array<out SerialDescriptor>,
): Int {
    // Seeds the hash from the serial name times 31 plus the array hash of the type parameters.
    val result = serialName.hashCode() * HASH_MULTIPLIER + Arrays.hashCode(typeParams)

    var namesHash = 1
    // Counting remaining down walks the indices upward: with elementsCount 3, index takes 0, 1 and
    // 2.
    var remaining = elementsCount
    while (remaining > 0) {
        val index = elementsCount - remaining
        remaining--
        val name: String? = getElementDescriptor(index).serialName
        // Each step computes namesHash*31 plus the name's hash, with a null name counting as 0;
        // zero elements leave the hash at 1.
        namesHash = namesHash * HASH_MULTIPLIER + (name?.hashCode() ?: 0)
    }

    var kindsHash = 1
    var remainingKinds = elementsCount
    while (remainingKinds > 0) {
        val index = elementsCount - remainingKinds
        remainingKinds--
        val kind: SerialKind? = getElementDescriptor(index).kind
        // Element kinds fold into their own running hash in the same way as the names.
        kindsHash = kindsHash * HASH_MULTIPLIER + (kind?.hashCode() ?: 0)
    }

    // With seed r, names n and kinds k, the result is (r*31+n)*31+k, wrapping silently on Int
    // overflow.
    return (result * HASH_MULTIPLIER + namesHash) * HASH_MULTIPLIER + kindsHash
}

public fun isAndroid(): Boolean = try {
    // Looks the class up through the bootstrap loader (null) without initialising it; any
    // Exception, including ClassNotFoundException, gives false.
    Class.forName("android.app.Application", false, null)
    true
} catch (e: Exception) {
    false
}

/**
 * Reads a long system property, falling back to [default] when it is not set.
 */
public fun systemPropertyLong(default: Long, min: Long, max: Long, name: String): Long {
    val value = try {
        System.getProperty(name)
    } catch (e: SecurityException) {
        null
    }
    if (value != null) {
        // A property that is set but not numeric throws IllegalStateException and does not fall
        // back to default.
        val parsed = value.toLongOrNull() ?: error("System property '$name' has unrecognized value '$value'")
        // The bounds are inclusive: with min 1 and max 10, a value of 10 is returned and 11
        // throws.
        return if (parsed !in min..max) {
            error("System property '$name' should be in range $min..$max, but is '$parsed'")
        } else {
            parsed
        }
    }
    // The default is returned without being checked against min and max.
    return default
}

/**
 * Checks run on Long; since any parsed value lies within the Int bounds min..max and default is
 * already an Int, toInt cannot truncate.
 */
public fun systemPropertyInt(
    name: String,
    default: Int,
    min: Int = 1,
    max: Int = Int.MAX_VALUE,
): Int = systemPropertyLong(default.toLong(), min.toLong(), max.toLong(), name).toInt()

/**
 * Runs [block] in [context] without dispatching, installing the thread context for its duration.
 */
internal suspend fun <T, V> withContextUndispatched(
    context: CoroutineContext,
    value: V,
    countOrElement: Any,
    block: suspend (V) -> T,
): T = suspendCoroutineUninterceptedOrReturn { continuation ->
    val oldValue = updateThreadContext(context, countOrElement)
    // Starts block directly on the current thread with the context installed; if block suspends,
    // COROUTINE_SUSPENDED is passed back to the caller.
    try {
        // StackFrameContinuation carries the context, so block sees it when it resumes.
        block.startCoroutineUninterceptedOrReturn(value, StackFrameContinuation(continuation, context))
    } finally {
        // Restores the previous thread context whether block returns, suspends or throws.
        restoreThreadContext(context, oldValue)
    }
}
