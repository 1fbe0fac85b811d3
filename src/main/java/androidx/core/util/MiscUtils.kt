/*
 * Gathers standalone helpers for preferences, permission and app-op checks, colors, coroutine
 * contexts, streams, arrays and byte blocks, plus the MiscUtils class. Most helpers keep no state
 * between calls. The serializer helpers chain together: createSerializer handles built-in
 * collection, pair and array classes and hands any other class to findSerializerForClass, which
 * tries several reflective lookups in a fixed order and calls findCompanionSerializer for the
 * companion-based ones. The coil registry helpers scan mappers, decoders or fetchers in
 * registration order, so the first match wins. MiscUtils packs a card's UI data and options into a
 * JSON payload and deflates it once the JSON gets large.
 */
package androidx.core.util

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.Window
import androidx.annotation.AttrRes
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import app.carlink.CarKeyCallback
import app.carlink.MessageSenderExecutor
import app.carlink.SdkProcessor
import coil.ComponentRegistry
import coil.fetch.Fetcher
import com.garberex.appcompat.preference.GroupBoundaryPreference
import com.garberex.appcompat.preference.ListSelectedItemLayout
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.fusion.NfcPrivateCarKey
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.mydevices.sdk.utils.Cryptor
import com.oplus.mydevices.sdk.utils.SdkLogger
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.convertor.ConvertorFactory
import com.oplus.pantanal.seedling.convertor.JsonToSeedlingCardOptionsConvertor
import com.oplus.pantanal.seedling.update.CardDataBuilder
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.Logger
import com.oplus.pantanal.seedling.util.SeedlingCardUtils
import com.oplus.systembarlib.SystemBarHost
import com.oplus.systembarlib.SystemBarLog
import endpoints.ApiAddresses
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.internal.HashMapSerializer
import kotlinx.serialization.internal.HashSetSerializer
import kotlinx.serialization.internal.LinkedHashMapSerializer
import kotlinx.serialization.internal.LinkedHashSetSerializer
import kotlinx.serialization.internal.MapEntrySerializer
import kotlinx.serialization.internal.PairSerializer
import kotlinx.serialization.internal.ReferenceArraySerializer
import kotlinx.serialization.internal.TripleSerializer
import kotlinx.serialization.internal.v0_2
import kotlinx.serialization.modules.SerializersModule
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.reflect.KClass
import kotlin.reflect.KType
import org.json.JSONObject
import v4.StyleAttributeResolver
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.zip.Deflater

/**
 * Picks a corner type from the preference's visible neighbours in its parent. The code computes
 * top and bottom flags and maps them to a number: top false and bottom true gives 1, both true
 * gives 2, top true and bottom false gives 3, and both false gives 4. A preference with no
 * neighbours has both flags false, so it gets 4.
 */
public fun getPreferenceCornerType(preference: Preference): Int {
    // A preference with no parent returns 0, the only path that yields 0.
    val preferenceGroup = preference.parent ?: return 0
    val visibleList = arrayListOf<Preference>()
    val preferenceCount = preferenceGroup.preferenceCount
    for (i in 0 until preferenceCount) {
        val preference2 = preferenceGroup.getPreference(i)
        if (preference2.isVisible) {
            visibleList.add(preference2)
        }
    }

    // Hidden preferences are dropped from the list, so neighbours are the nearest visible items. A
    // preference missing from the list, such as a hidden one, is treated as index 0: it has no
    // upper neighbour, and visibleList[1] becomes its lower neighbour if that exists.
    var indexOf = visibleList.indexOf(preference)
    if (indexOf < 0) {
        indexOf = 0
    }
    val topPref: Preference? = if (indexOf > 0) visibleList[indexOf - 1] else null

    val bottomPref: Preference? = if (indexOf < visibleList.size - 1) visibleList[indexOf + 1] else null
    var top = false
    var bottom = false
    if (topPref != null) {
        // Inside a PreferenceScreen, only a GroupBoundaryPreference whose isBoundary is set counts
        // as a joining neighbour. In any other group, every neighbour that is not a
        // PreferenceCategory counts.
        top = if (preferenceGroup is PreferenceScreen) {
            if (topPref is GroupBoundaryPreference && (topPref as GroupBoundaryPreference).isBoundary) {
                true
            } else false
        } else {
            topPref !is PreferenceCategory
        }
    }
    if (bottomPref != null) {
        bottom = if (preferenceGroup is PreferenceScreen) {
            if (bottomPref !is GroupBoundaryPreference || !(bottomPref as GroupBoundaryPreference).isBoundary) {
                false
            } else true
        } else {
            bottomPref !is PreferenceCategory
        }
    }
    // Worked example: top true and bottom false gives 2, and the missing bottom then turns it into
    // 3. Top false and bottom false gives 1, which then becomes 4.
    var cornerType = if (top) 2 else 1
    cornerType = if (!bottom) {
        if (cornerType == 1) 4
        else 3
    } else cornerType
    return cornerType
}

/**
 * Grants read access on uri to three fixed package names, in order. A null uri does nothing, and a
 * null context skips each call. If one grant throws, the grants after it are skipped and the error
 * is only logged.
 */
public fun grantUriPermissions(context: Context?, uri: Uri?) {
    if (uri != null) {
        try {
            context?.grantUriPermission(
                "com.heytap.mydevices",
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            context?.grantUriPermission(
                "com.coloros.assistantscreen",
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            context?.grantUriPermission(
                "com.android.launcher",
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (e: java.lang.Exception) {
            SdkLogger.error("UriPermissionUtils", "grant uri error! " + e.message)
        }
    }
}

/**
 * getDeclaredMethod finds only a method declared on the receiver's own class, not an inherited
 * one. It looks up a serializer method with one KSerializer parameter per passed serializer and
 * invokes it on the receiver. The result is null if there is no such method or if it returns
 * something that is not a KSerializer.
 */
public fun Any.findCompanionSerializer(vararg typeArgsSerializers: KSerializer<*>): KSerializer<*>? {
    return try {
        val method = javaClass.getDeclaredMethod(
            "serializer",
            *typeArgsSerializers.map { KSerializer::class.java }.toTypedArray()
        )
        @Suppress("UNCHECKED_CAST")
        method.invoke(this, *typeArgsSerializers) as? KSerializer<*>
    } catch (e: NoSuchMethodException) {
        null
    } catch (e: InvocationTargetException) {
        // If the invoked method threw, a new InvocationTargetException is thrown that wraps the
        // original cause and keeps its message. Without a cause, e itself is rethrown.
        throw e.cause?.also { cause -> throw InvocationTargetException(cause, cause.message ?: e.message) } ?: e
    }
}

/**
 * Returns false when an EOFException occurs, or when a code point read is an ISO control character
 * that is not whitespace. Whitespace controls such as '\n' or '\t' are accepted. Otherwise the
 * result is true.
 */
public fun okio.g_2.isPrintableBuffer(): Boolean {
    return try {
        val bufferClone = okio.g_2()
        // The byte count b is capped at 64. For example, b = 1000 uses 64, and b = 10 uses 10.
        val byteCount = if (b > 64L) 64L else b
        // Only the first 16 code points of the first 64 bytes are checked.
        R(0L, byteCount, bufferClone)
        var i = 0
        while (i < 16 && !bufferClone.N()) {
            val codePoint = bufferClone.q0()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
            i++
        }
        true
    } catch (e: EOFException) {
        false
    }
}

/**
 * Each character must be a decimal digit. Any other character, such as 'a' or '-', makes toInt
 * throw, and the method returns false. After reversing, index 0 is the last character, so the
 * result is true only when the string ends in '1'. For example, "0101" gives true, "10" gives
 * false, and "" gives false through the size check.
 */
public fun isSupportAuthType(grantType: String): Boolean {
    val grantTypeList = try {
        val list = ArrayList<Int>(grantType.length)
        for (index in grantType.indices) {
            list.add(grantType[index].toString().toInt())
        }
        list
    } catch (e: Exception) {
        return false
    }
    val authTypeIndex = 0
    val reversedList = grantTypeList.reversed()
    if (reversedList.size < authTypeIndex + 1) {
        LogUtils2.logDebugLong("MathUtils", "isSupportAuthType is false")
        return false
    }
    LogUtils2.logDebugLong(
        "MathUtils",
        "isSupportAuthType:" + (reversedList[authTypeIndex] == 1) + ",grantTypeList:" + grantTypeList + ",authTypeIndex:" + authTypeIndex
    )
    return reversedList[authTypeIndex] == 1
}

/**
 * Scales the foreground's own alpha by alphaFraction, then composites the result over the
 * background. For example, an opaque foreground with fraction 0.5 gets alpha round(127.5) = 128.
 */
public fun blendColorWithAlpha(backgroundColor: Int, foregroundColor: Int, alphaFraction: Float): Int {
    return androidx.core.graphics.ColorUtils.compositeColors(
        androidx.core.graphics.ColorUtils.setAlphaComponent(
            foregroundColor,
            Math.round(Color.alpha(foregroundColor).toFloat() * alphaFraction)
        ), backgroundColor
    )
}

/**
 * Mappers run in registration order and chain. Each mapper applies only when its registered type
 * accepts the current value's class and its a check passes. The value is then replaced by
 * mapper.b, so later mappers see the replaced value.
 */
public fun ComponentRegistry.transformData(data: Any): Any {
    var intermediateData = data
    this.mappers.forEach { (mapper, type) ->
        @Suppress("UNCHECKED_CAST")
        mapper as g1.b_2<Any, Any>
        // The class is read again on each pass because an earlier mapper may have changed the
        // value's type.
        val dataType = intermediateData.javaClass
        if (type.isAssignableFrom(dataType) && mapper.a(intermediateData)) {
            intermediateData = mapper.b(intermediateData)
        }
    }
    return intermediateData
}

/**
 * Create a new [KSerializer] instance for type [kClass] (and corresponding type arguments,
 * if needed).
 * @param elementClassifierIfArray should return [KClass] instance corresponding to array's generic parameter if passed [kClass] is array, or null otherwise.
 */
public fun createSerializer(
    kClass: KClass<Any>,
    typeArgumentsSerializers: ArrayList<KSerializer<Any?>>,
    elementClassifierIfArray: () -> KClass<*>?
): KSerializer<out Any>? {
    // typeArgumentsSerializers must hold at least one entry per type parameter of the matched
    // class, for example two for Map and three for Triple. Otherwise the index access throws
    // IndexOutOfBoundsException.
    val serializable = when (kClass) {
        // Every list-like or plain Collection type is served by an ArrayList serializer. Plain Set
        // and Map likewise map to the linked variants, which keep insertion order.
        Collection::class, List::class, MutableList::class, ArrayList::class -> ArrayListSerializer(typeArgumentsSerializers[0])
        HashSet::class -> HashSetSerializer(typeArgumentsSerializers[0])
        Set::class, MutableSet::class, LinkedHashSet::class -> LinkedHashSetSerializer(typeArgumentsSerializers[0])
        HashMap::class -> HashMapSerializer(typeArgumentsSerializers[0], typeArgumentsSerializers[1])
        Map::class, MutableMap::class, LinkedHashMap::class -> LinkedHashMapSerializer(typeArgumentsSerializers[0], typeArgumentsSerializers[1])
        Map.Entry::class -> MapEntrySerializer(typeArgumentsSerializers[0], typeArgumentsSerializers[1])
        Pair::class -> PairSerializer(typeArgumentsSerializers[0], typeArgumentsSerializers[1])
        Triple::class -> TripleSerializer(typeArgumentsSerializers[0], typeArgumentsSerializers[1], typeArgumentsSerializers[2])
        // Object arrays
        else -> {
            when {
                // For object arrays, the element class comes from the caller's callback, and the
                // first type-argument serializer handles the elements.
                kClass.java.isArray -> {
                    @Suppress("UNCHECKED_CAST")
                    val elementKClass = elementClassifierIfArray() as KClass<Any>
                    ReferenceArraySerializer(elementKClass, typeArgumentsSerializers[0])
                }
                else -> null
            }
        }
    } ?: kClass.findSerializerForClass(*typeArgumentsSerializers.toTypedArray())
    @Suppress("UNCHECKED_CAST")
    return serializable as KSerializer<out Any>?
}

public fun InputStream.readAllBytes(): ByteArray {
    // The initial capacity is the larger of 8192 and available(), so a stream that reports its
    // size up front usually avoids regrowing the buffer. Reading stops at end of stream, and the
    // stream is not closed here.
    val output = ByteArrayOutputStream(Math.max(8192, available()))
    copyTo(output)
    return output.toByteArray()
}

/**
 * Decoders are tried in order, and the first one whose b check accepts source and mimeType is
 * returned. data is used only in the IllegalStateException message that error raises when none
 * matches.
 */
public fun ComponentRegistry.findDecoder(data: Any, source: okio.j_2, mimeType: String?): f1.d_2 {
    for (index in decoders.indices) {
        val decoder = decoders[index]
        if (decoder.b(source, mimeType)) {
            return decoder
        }
    }
    error("Unable to decode data. No decoder supports: $data")
}

/**
 * The first fetcher wins when its registered type accepts data's class and handles(data) is true.
 * Registration order therefore decides between fetchers that both match. When none matches, error
 * throws IllegalStateException.
 */
public fun ComponentRegistry.findFetcher(data: Any): Fetcher<Any> {
    // Find a fetcher that can handle this data.
    for (index in fetchers.indices) {
        val (fetcher, type) = fetchers[index]
        @Suppress("UNCHECKED_CAST")
        fetcher as Fetcher<Any>
        val dataType = data.javaClass
        if (type.isAssignableFrom(dataType) && fetcher.handles(data)) {
            return fetcher
        }
    }
    error("Unable to fetch data. No fetcher supports: $data")
}

/**
 * Binary search over the first segments.size entries of directory, which must be ascending. It
 * looks for index + 1 and returns the matching position, or else the first position whose entry is
 * larger. Example with directory 3, 7, 10: index 2 searches 3 and returns 0, while index 4
 * searches 5 and ends with left = 1.
 */
public fun SegmentedByteString.segment(index: Int): Int {
    val s = index + 1

    // Search for s in the directory.
    var left = 0
    var right = segments.size - 1
    while (left <= right) {
        // ushr(1) gives the correct midpoint even if left + right overflows Int.
        val midpoint = (left + right).ushr(1)
        val m = directory[midpoint]

        when {
            m < s -> left = midpoint + 1
            m > s -> right = midpoint - 1
            else -> return midpoint
        }
    }
    return left
}

/**
 * Looks up the serializer for [kType] and throws [SerializationException] if there is none.
 */
public fun SerializersModule.serializerOrThrow(kType: KType): KSerializer<*> {
    // The true flag passed here is the same flag typeArgumentSerializers passes in strict mode. A
    // null result ends in SerializationException rather than a null return.
    val result = kotlinx.serialization.h_2.a(this, kType, true)
    if (result == null) {
        // The class is needed only for the message. Local and anonymous classes have no
        // simpleName, so a placeholder text is used for them.
        val kClass = kotlinx.serialization.internal.c1_2.c(kType)
        throw SerializationException(
            "Serializer for class '" + (kClass.simpleName ?: "<local class name not available>") +
                "' is not found.\nPlease ensure that class is marked as '@Serializable' and that the serialization compiler plugin is applied.\n"
        )
    }
    return result
}

/**
 * The result keeps the order of types. An empty types list gives an empty list. In strict mode the
 * first missing serializer throws. Otherwise the whole call returns null and any serializers
 * already found are discarded.
 */
public fun SerializersModule.typeArgumentSerializers(
    types: List<KType>,
    failOnMissingTypeArgSerializer: Boolean
): ArrayList<KSerializer<*>>? {
    val serializers = ArrayList<KSerializer<*>>(types.size)

    if (failOnMissingTypeArgSerializer) {
        for (type in types) {
            val serializer = serializerOrThrow(type)
            serializers.add(serializer)
        }
    } else {
        for (type in types) {
            val serializer = kotlinx.serialization.h_2.a(this, type, false) ?: return null
            serializers.add(serializer)
        }
    }
    return serializers
}

/**
 * Note the argument order: the visibility comes first and the view second.
 */
public fun setViewVisibility(visibility: Int, view: View) {
    view.visibility = visibility
}

/**
 * Invokes [block] on [receiver] without dispatching and completes [coroutine] with its result,
 * unless the block suspended.
 */
public fun startUndispatchedOrReturn(
    coroutine: kotlinx.coroutines.internal.t_2<*>,
    receiver: kotlinx.coroutines.internal.t_2<*>,
    block: Function2<Any?, Any?, Any?>
): Any? {
    // A throwable from block is not propagated here. It is wrapped in a v_2 value and goes through
    // the same completion step as a normal result.
    val result: Any? = try {
        block.invoke(receiver, coroutine)
    } catch (e: Throwable) {
        kotlinx.coroutines.v_2(e, false)
    }
    // If block suspended, the coroutine is not completed here, and the suspension marker is passed
    // back to the caller.
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state = coroutine.W(result)
    if (state === kotlinx.coroutines.r1_2.b) {
        return COROUTINE_SUSPENDED
    }
    if (state is kotlinx.coroutines.v_2) {
        throw state.a
    }
    return kotlinx.coroutines.r1_2.a(state)
}

/**
 * region is ignored, so every region gets the same base URL.
 */
public fun getBaseUrl(region: String): String {
    return ApiAddresses.BASE_URL
}

public fun getBaseUrlList(): List<String> {
    return listOf(ApiAddresses.BASE_URL)
}

/**
 * Splits on the literal text "|IV|" and takes the first and last parts. For example, "abc|IV|xyz"
 * gives cipher "abc" and IV "xyz". Without the separator, both fields hold the whole string. With
 * several separators, the middle parts are dropped.
 */
public fun splitCipherAndIv(value: String): Cryptor.CipherData {
    val parts = value.split("|IV|")
    val cipherText = parts.first()
    val iv = parts.last()
    return Cryptor.CipherData(cipherText, iv)
}

public fun createJob(): kotlinx.coroutines.o1_2 {
    return kotlinx.coroutines.o1_2(null)
}

/**
 * Only logs a warning that names actionName and the receiver's runtime class. The caller still
 * runs whatever follows.
 */
public fun SystemBarHost.warnIfWindowNull(window: Window?, actionName: String) {
    if (window == null) {
        SystemBarLog.w(
            "SystemBarController",
            "$actionName. class:${javaClass.simpleName}. window is null.",
            null
        )
    }
}

/**
 * Appends the class name, '{' and the identity hash in hex. For example, a value of class Foo
 * gives "Foo{1b6d3586". Nothing is appended after the hash.
 */
public fun appendShortClassTag(value: androidx.lifecycle.v_2?, sb: StringBuilder) {
    if (value == null) {
        sb.append("null")
    } else {
        // Anonymous classes have an empty simpleName. For them, the text after the last '.' of the
        // full name is used, so "pkg.Outer$1" becomes "Outer$1".
        var name = value.javaClass.simpleName
        if (name.isEmpty()) {
            name = value.javaClass.name
            val separator = name.lastIndexOf('.')
            if (separator > 0) {
                name = name.substring(separator + 1)
            }
        }
        sb.append(name).append('{').append(Integer.toHexString(System.identityHashCode(value)))
    }
}

public fun CoroutineContext.cancelJobIfPresent(cause: CancellationException) {
    // Does nothing when the context has no Job.
    this[Job]?.cancel(cause)
}

/**
 * Throws [ClassCastException] if [value] is not an instance of this class.
 */
public fun <T : Any> KClass<T>.checkCast(value: Any?) {
    // A null value also fails, because isInstance(null) is false.
    if (!isInstance(value)) {
        throw ClassCastException("Value cannot be cast to ${this.qualifiedName}")
    }
}

/**
 * Throws an [IllegalArgumentException] if the [value] is `false`.
 */
public fun checkArgument(value: Boolean) {
    if (!value) {
        throw IllegalArgumentException()
    }
}

/**
 * Truncates a string data to the maximum length of 2048 characters.
 *
 * @param data The string data to be truncated.
 * @return The truncated string with a maximum length of 2048 characters.
 */
public fun truncateToMaxLength(data: String): String {
    return if (data.length > 2048) {
        data.substring(0..2047) // 截取 0 到 2047 共 2048 个字符
    } else {
        data // 已经 ≤2048，直接返回
    }
}

public fun Context.checkOpPermission(permission: String): Int {
    val pid = android.os.Process.myPid()
    val uid = android.os.Process.myUid()
    var targetPackage: String? = this.packageName
    val result = checkPermission(permission, pid, uid)
    if (result == PackageManager.PERMISSION_DENIED) {
        return PackageManager.PERMISSION_DENIED
    }
    val op = w.b_2.d(permission)
    if (op == null) {
        return PackageManager.PERMISSION_GRANTED
    } else {
        if (targetPackage == null) {
            val packagesForUid = packageManager.getPackagesForUid(uid)
            if (packagesForUid == null || packagesForUid.isEmpty()) {
                return PackageManager.PERMISSION_DENIED
            }
            targetPackage = packagesForUid[0]
        }
        val mode = if (android.os.Process.myUid() == uid && c_2.a(this.packageName, targetPackage)) {
            if (Build.VERSION.SDK_INT >= 29) {
                val appOpsManager = w.c_2.c(this)
                var tempMode = w.c_2.a(
                    appOpsManager,
                    op,
                    Binder.getCallingUid(),
                    targetPackage
                )
                if (tempMode == 0) {
                    tempMode = w.c_2.a(
                        appOpsManager,
                        op,
                        uid,
                        w.c_2.b(this)
                    )
                }
                tempMode
            } else {
                w.b_2.c(
                    w.b_2.a(this, AppOpsManager::class.java),
                    op,
                    targetPackage
                )
            }
        } else {
            w.b_2.c(
                w.b_2.a(this, AppOpsManager::class.java),
                op,
                targetPackage
            )
        }
        if (mode != AppOpsManager.MODE_ALLOWED) {
            // Denied by the app op
            return -2
        } else {
            return PackageManager.PERMISSION_GRANTED
        }
    }
}

/**
 * Return the value clamped to the range [min, max]. If value is less than min, min is returned. If value is greater than max, max is returned.
 *
 * Example: val i = 8.clamp(0, 24)
 * Above code will return i = 8
 * Example: val i = 180.clamp(0, 100) --> i = 100
 * Example: val i = -90.clamp(0, 100) --> i = 0
 */
public fun Int.clamp(min: Int, max: Int): Int {
    // min is checked first, so when min is greater than max a value below min returns min. For
    // example, 5.clamp(10, 0) is 10.
    return when {
        this < min -> min
        this > max -> max
        else -> this
    }
}

/**
 * Lookups run in a fixed order, and the first non-null result is returned. Enums come first, then
 * interfaces, the companion, an object INSTANCE, an annotated nested companion and the nested
 * $serializer. A polymorphic serializer is the last resort, and when no step applies the result is
 * null.
 */
@Suppress("UNCHECKED_CAST")
public fun KClass<*>.findSerializerForClass(vararg typeArgsSerializers: KSerializer<*>): KSerializer<*>? {
    val kclass = this
    val jClass = kclass.java
    // Built-ins
    if (jClass.isEnum && jClass.getAnnotation(Serializable::class.java) == null &&
        jClass.getAnnotation(Polymorphic::class.java) == null
    ) {
        // note that we use canonical names with . here instead of $
        return EnumSerializer(jClass.canonicalName, jClass.enumConstants as Array<out Enum<*>>)
    }
    // An interface with no @Serializable, or with @Serializable(with =
    // PolymorphicSerializer::class), gets a polymorphic serializer at once. An interface with
    // another custom serializer goes on to the lookups below.
    if (jClass.isInterface) {
        val annotation = jClass.getAnnotation(Serializable::class.java)
        if (annotation == null || annotation.with == PolymorphicSerializer::class) {
            return PolymorphicSerializer(kclass as KClass<Any>)
        }
    }

    // Step 1: serializer() of the companion object
    val companionObject = runCatching { jClass.getDeclaredField("Companion").apply { isAccessible = true }.get(null) }.getOrNull()
    // A missing or unreadable static Companion field becomes null through runCatching, so this
    // step is skipped.
    val serializerFromCompanion = companionObject?.findCompanionSerializer(*typeArgsSerializers)
    if (serializerFromCompanion != null) return serializerFromCompanion

    // Step 1a: serializer() of an object declaration's INSTANCE
    val instanceField = jClass.declaredFields.singleOrNull {
        // Matches the static INSTANCE field that an object declaration has, with the class's own
        // type. singleOrNull gives null when there are zero matches or more than one.
        it.name == "INSTANCE" && it.type == jClass && Modifier.isStatic(it.modifiers)
    }
    val serializerFromObject = if (instanceField != null) {
        val objectInstance = instanceField.get(null)
        // methods lists public methods only. The serializer method must take no parameters and
        // declare exactly KSerializer as its return type.
        jClass.methods.singleOrNull {
            it.name == "serializer" && it.parameterTypes.isEmpty() && it.returnType == KSerializer::class.java
        }?.invoke(objectInstance) as? KSerializer<*>
    } else {
        null
    }

    if (serializerFromObject != null) return serializerFromObject

    // Step 1b: companion object marked with an annotation instead of the default name
    val companionLoadable = jClass.declaredClasses
        .firstOrNull { it.getAnnotation(v0_2::class.java) != null }
        ?.let { companionClass ->
            try {
                // The first nested class annotated with v0_2 is used, and the static field named
                // after its simple name is read. Any throwable during that read yields null, so
                // this step is skipped.
                jClass.getDeclaredField(companionClass.simpleName).apply { isAccessible = true }.get(null)
            } catch (e: Throwable) {
                null
            }
        }
    val serializerFromInnerCompanion = companionLoadable?.findCompanionSerializer(*typeArgsSerializers)
    if (serializerFromInnerCompanion != null) return serializerFromInnerCompanion

    // Step 2: generated nested $serializer object
    val loadableSerializer = try {
        // Reads INSTANCE from a nested class named $serializer. A missing field is caught, but
        // other reflection errors propagate to the caller.
        jClass.declaredClasses
            .singleOrNull { it.simpleName == "\$serializer" }
            ?.getField("INSTANCE")?.get(null) as? KSerializer<*>
    } catch (e: NoSuchFieldException) {
        null
    }

    if (loadableSerializer != null) {
        return loadableSerializer
    }

    // Step 3: polymorphic fallback
    if (jClass.getAnnotation(Polymorphic::class.java) == null) {
        // Non-null only when the class carries @Polymorphic, or @Serializable with
        // PolymorphicSerializer as its with value. Every other class gets null.
        val annotation = jClass.getAnnotation(Serializable::class.java)
        if (annotation == null || annotation.with != PolymorphicSerializer::class) return null
    }
    return PolymorphicSerializer(kclass as KClass<Any>)
}

/**
 * Deep equality for arrays. Nested object arrays are compared recursively, while primitive and
 * unsigned arrays use contentEquals. For example, arrayOf(intArrayOf(1, 2)) equals another
 * arrayOf(intArrayOf(1, 2)). Two nulls are equal through the identity check.
 */
@OptIn(ExperimentalUnsignedTypes::class)
public fun Array<*>?.arrayEquals(other: Array<*>?): Boolean {
    if (this === other) return true
    if (this == null || other == null || this.size != other.size) return false
    for (i in indices) {
        val v1 = this[i]
        val v2 = other[i]
        if (v1 === v2) continue
        if (v1 == null || v2 == null) return false
        when {
            v1 is Array<*> && v2 is Array<*> -> if (!v1.arrayEquals(v2)) return false
            v1 is ByteArray && v2 is ByteArray -> if (!(v1 contentEquals v2)) return false
            v1 is ShortArray && v2 is ShortArray -> if (!(v1 contentEquals v2)) return false
            v1 is IntArray && v2 is IntArray -> if (!(v1 contentEquals v2)) return false
            v1 is LongArray && v2 is LongArray -> if (!(v1 contentEquals v2)) return false
            v1 is FloatArray && v2 is FloatArray -> if (!(v1 contentEquals v2)) return false
            v1 is DoubleArray && v2 is DoubleArray -> if (!(v1 contentEquals v2)) return false
            v1 is CharArray && v2 is CharArray -> if (!(v1 contentEquals v2)) return false
            v1 is BooleanArray && v2 is BooleanArray -> if (!(v1 contentEquals v2)) return false
            v1 is UByteArray && v2 is UByteArray -> if (!(v1 contentEquals v2)) return false
            v1 is UShortArray && v2 is UShortArray -> if (!(v1 contentEquals v2)) return false
            v1 is UIntArray && v2 is UIntArray -> if (!(v1 contentEquals v2)) return false
            v1 is ULongArray && v2 is ULongArray -> if (!(v1 contentEquals v2)) return false
            else -> if (v1 != v2) return false
        }
    }
    return true
}

/**
 * Checks that [toIndex] does not exceed [size].
 */
public fun checkToIndex(toIndex: Int, size: Int) {
    // toIndex equal to size is allowed, which treats it as an exclusive end.
    if (toIndex > size) throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
}

public fun InputStream.copyTo(out: OutputStream) {
    // Uses the kotlin.io DEFAULT_BUFFER_SIZE and writes until read returns -1. Neither stream is
    // flushed or closed.
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var bytes = read(buffer)
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytes = read(buffer)
    }
}

public fun Context.createSdkProcessor(sdkProcessorId: String?, callback: CarKeyCallback?): SdkProcessor? {
    // A null or empty id returns null before any thread or object is created.
    if (TextUtils.isEmpty(sdkProcessorId)) {
        return null
    }
    // The receiver itself is stored on the processor, whatever kind of context it is.
    val applicationContext = this
    if (TextUtils.equals(sdkProcessorId, "com.heytap.opluscarlink")) {
        // The app's own package gets no processor.
        return null
    }
    val sdkProcessorManager = SdkProcessor()
    sdkProcessorManager.context = applicationContext
    sdkProcessorManager.processorId = sdkProcessorId
    sdkProcessorManager.registry = callback

    // Each successful call starts its own HandlerThread, named after the SdkProcessor class.
    val handlerThread = HandlerThread(SdkProcessor::class.java.simpleName)
    handlerThread.start()
    var looper = handlerThread.looper
    // getLooper returns null when the thread is not alive. In that case, the processor's messages
    // run on the main looper.
    if (looper == null) {
        looper = Looper.getMainLooper()
    }
    val processorHandler = SdkProcessor.ProcessorHandler(looper)
    // The handler holds the processor only weakly, so the handler does not keep the processor
    // reachable.
    processorHandler.processorRef = WeakReference(sdkProcessorManager)
    sdkProcessorManager.handler = processorHandler

    // The connector is created last, after context, id, callback and handler are already set on
    // the processor.
    val msgSenderExecutor = MessageSenderExecutor(applicationContext, sdkProcessorId, sdkProcessorManager)
    sdkProcessorManager.connector = msgSenderExecutor
    return sdkProcessorManager
}

/**
 * Doubles a 16-byte block in GF(2^128): shifts it left by one bit and,
 * if the top bit was set, reduces the result with 0x87.
 *
 * @param value the block.
 * @return the doubled block.
 */
public fun gfDoubleBlock(value: ByteArray): ByteArray {
    require(value.size == 16) { "value must be a block." }

    val result = ByteArray(16)
    for (i in 0 until 16) {
        // Each byte is shifted left by one bit, and the bit carried out of it is dropped.
        result[i] = ((value[i].toInt() shl 1) and 0xFE).toByte()

        if (i < 15) {
            // The top bit of the next byte moves into this byte's low bit. The last byte has no
            // next byte and gets nothing from this step.
            result[i] = (result[i].toInt() or ((value[i + 1].toInt() shr 7) and 0x01)).toByte()
        }
    }

    // value[0].toInt() shr 7 sign-extends, giving -1 when the top bit is set and 0 otherwise. The
    // reduction byte is therefore either XORed in or skipped without a branch. For example, a
    // block of 0x80 followed by zeros doubles to zeros ending in 0x87.
    result[15] = (result[15].toInt() xor ((value[0].toInt() shr 7) and 0x87)).toByte()
    return result
}

/**
 * Returns the value of the [Integer] instance or zero if null.
 *
 * @return the value of the [Integer] instance or zero if null.
 */
public fun Int?.orZero(): Int = this ?: 0

/**
 * Throws the job's [CancellationException] if the context has a [Job] that is no longer active.
 */
@OptIn(InternalCoroutinesApi::class)
public fun CoroutineContext.ensureActive() {
    val job = this[Job]
    if (job != null && !job.isActive) {
        throw job.getCancellationException()
    }
}

/**
 * Resolves [attr] for [view], passing the view's canonical class name to the resolver.
 */
fun resolveViewStyleAttrValue(@AttrRes attr: Int, view: View): Int {
    return StyleAttributeResolver.resolveAttr(view.context, attr, view.javaClass.canonicalName)
}

fun Context.resolveAttrData(@AttrRes attrRes: Int, defaultValue: Int): Int {
    val typedValue = StyleAttributeResolver.getTypedValue(attrRes, this)
    // Returns defaultValue when the resolver finds no TypedValue. Otherwise the raw data field is
    // returned without conversion.
    return typedValue?.data ?: defaultValue
}

/**
 * Returns current job in the context or throws [IllegalStateException] if there is none.
 */
public fun CoroutineContext.requireJob(): Job {
    return get(Job)
        ?: throw IllegalStateException("Current context doesn't contain Job in it: $this")
}

/**
 * Bundles several interface implementations. Only buildByteData and i produce data. a and b do
 * nothing, while onError and onProgress throw NullPointerException on every call unless a subclass
 * overrides them.
 */
open class MiscUtils : com.bumptech.glide.manager.f_2, com.google.gson.internal.m_2<Any>, CardDataBuilder, okhttp3.b_2 {

    open fun onError(code: Int, message: String?) {
        throw NullPointerException()
    }

    open fun onProgress(tag: String?, current: Long, total: Long) {
        throw NullPointerException()
    }

    override fun a(activity: Activity) {}

    override fun b(call: okhttp3.b0_2?, response: okhttp3.y_2) {}

    override fun buildByteData(card: SeedlingCard, uiData: JSONObject?, options: SeedlingCardOptions?): ByteArray {
        val dataJson = JSONObject()
        // elapsedRealtimeNanos counts from boot and does not follow wall-clock changes.
        dataJson.put("timestamp", SystemClock.elapsedRealtimeNanos())
        if (options != null) {
            // If the converter returns something that is not a JSONObject, the cast throws. A null
            // result only leaves out the options key.
            val optionsJson = ConvertorFactory.get(JsonToSeedlingCardOptionsConvertor::class.java)
                .from(options) as JSONObject?
            if (optionsJson != null) {
                dataJson.put("options", optionsJson)
            }
        }
        // This log runs before ui_data is added, so the logged JSON shows only the timestamp and
        // options.
        Logger.i(
            "SEEDLING_SUPPORT_SDK(3000001)",
            SeedlingCardUtils.describe(card) + " options = " + dataJson
        )
        if (uiData != null) {
            dataJson.put("ui_data", uiData)
        }
        val data = dataJson.toString()
        Logger.i("SEEDLING_SUPPORT_SDK(3000001)", "buildByteData#card = $card")
        val length = data.length
        val encoded: Pair<String, Int>
        // The thresholds compare the String's length in UTF-16 chars. For example, a JSON string
        // of 1999 chars is sent as-is with compress 0, while 2000 chars are deflated with compress
        // 1.
        if (length >= 2000) {
            // Going over 20000 only logs an error, and the data is still compressed and returned.
            if (length > 20000) {
                Logger.e(
                    "SEEDLING_SUPPORT_SDK(3000001)",
                    "checkDataSizeAllow error:not allow to post data of size over 20000 Bytes"
                )
            }
            Logger.d("StringCompressor", "- enCompress source size is " + data.length)
            val deflater = Deflater(9)
            deflater.setInput(data.toByteArray(Charsets.UTF_8))
            deflater.finish()
            val output = ByteArrayOutputStream(512)
            val buffer = ByteArray(512)
            // Drains the compressed output in chunks of up to 512 bytes until the deflater reports
            // finished. end() then frees the deflater's native memory.
            while (!deflater.finished()) {
                output.write(buffer, 0, deflater.deflate(buffer))
            }
            deflater.end()
            // NO_PADDING drops the trailing '=' characters. Because NO_WRAP is not set, Android's
            // Base64 still inserts line breaks into long output.
            val compressed = Base64.encodeToString(output.toByteArray(), Base64.NO_PADDING)
            encoded = Pair(compressed, 1)
        } else {
            Logger.d(
                "SEEDLING_SUPPORT_SDK(3000001)",
                "no need to compress origin source size is " + data.length
            )
            encoded = Pair(data, 0)
        }
        val cardId = card.cardId
        val payloadData = encoded.first
        val compress = encoded.second
        Logger.i("SEEDLING_SUPPORT_SDK(3000001)", "use json to encode")
        val payload = JSONObject()
        payload.put("cardId", cardId)
        payload.put("data", payloadData)
        payload.put("compress", compress)
        // The payload always asks for a UI change. The receiving side reads compress to decide
        // whether data is Base64 deflate output or plain JSON.
        payload.put("forceChangeCardUI", true)
        return payload.toString().toByteArray(Charsets.UTF_8)
    }

    /**
     * Returns a new, empty LinkedHashMap on every call.
     */
    override fun i(): Any {
        return LinkedHashMap<Any?, Any?>()
    }
}
