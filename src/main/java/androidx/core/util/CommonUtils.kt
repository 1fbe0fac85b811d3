/*
 * Collects unrelated helpers on one singleton: date patterns, hex and IPv4 parsing, ECDSA
 * verification, shell-based process lookup, coroutine and flow wrappers, animator timing, bitmap
 * sizing, card view tweaks, error-code tables and a device-ID lookup. The ID lookup depends on the
 * public flags and contexts below, which callers must set before getIdValue returns anything but
 * an empty string. The shell path runs from getProcessUserName through execShell to
 * readStreamToString, which logs failures through CarStatusUtils. Reflection results for a
 * coroutine marker and a View flag field are cached in object state. The object also serves as a
 * Gson ObjectConstructor and as an AlertUrgencyHelper.
 */
package androidx.core.util

import alert.AlertUrgencyHelper
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.util.Log
import android.view.View
import com.google.gson.internal.ObjectConstructor
import com.heytap.common.util.MatchPatterns
import com.heytap.opluscarlink.R
import android.app.Activity
import com.oplus.carlink.domain.utils.LogUtils2
import app.device.identity.DeviceIdCollector
import app.CarStatusUtils
import ids.IdTypes
import ids.LocalIdService
import ids.SdkConstants
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.lang.reflect.Field
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.TreeSet
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.sqrt
import kotlinx.coroutines.channels.BufferOverflow
import android.graphics.drawable.Drawable
import androidx.cardview.widget.CardView
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.receiveAsFlow
import tracking.ChattyEventReporter

object CommonUtils : ObjectConstructor<Any>, AlertUrgencyHelper {

    /**
     * Gates logDebug and logInfo only; logWarning writes regardless of this flag.
     */
    @JvmField
    var debugEnabled = false

    /** kotlinx.coroutines' marker of a closed segment list (internal, read once by reflection). */
    private val closedMarker: Any? by lazy {
        // Any failure in the lookup or access leaves the marker null instead of throwing.
        runCatching {
            Class.forName("kotlinx.coroutines.internal.ConcurrentLinkedListKt").getDeclaredField("CLOSED")
                .apply { isAccessible = true }.get(null)
        }.getOrNull()
    }

    /**
     * Must be true or getIdValue logs "1001" and returns an empty string.
     */
    @JvmField
    var idHelperInitialized = false

    /**
     * Checked only on the remote path, through canQueryOnThread.
     */
    @JvmField
    var idHelperSyncInitialized = false

    /**
     * Chooses the remote collector (true) or the local service (false) in getIdValue.
     */
    @JvmField
    var useLaunchers = false

    /**
     * Context passed to the remote collector by getIdMapRemote.
     */
    @JvmField
    var idContext: Context? = null

    /**
     * Without it, getIdMapLocal always falls back to placeholder values.
     */
    @JvmField
    var localIdInitialized = false

    /**
     * Either this or providerBound lets getIdMapLocal query the local service.
     */
    @JvmField
    var serviceBound = false

    @JvmField
    var providerBound = false

    /**
     * Context passed to the local service by getIdMapLocal.
     */
    @JvmField
    var localIdContext: Context? = null

    @JvmField
    var frameTimeSeconds = 0.008333334f

    @JvmField
    var defaultFraction = 0.1f

    @JvmField
    var defaultDensityDpi = 160.0f

    /**
     * The style numbers 0 to 3 select patterns from longest to shortest; any other value throws.
     * For example, (2, 3) gives "MMM d, yyyy h:mm a". Locale.US is fixed, so month names and the
     * AM/PM marker stay English on every device.
     */
    fun createDateFormat(dateStyle: Int, timeStyle: Int): SimpleDateFormat {
        val datePattern = when (dateStyle) {
            0 -> "EEEE, MMMM d, yyyy"
            1 -> "MMMM d, yyyy"
            2 -> "MMM d, yyyy"
            3 -> "M/d/yy"
            else -> throw IllegalArgumentException("Unknown DateFormat style: $dateStyle")
        }
        val timePattern = when (timeStyle) {
            // Styles 0 and 1 share one time pattern, and only these include the zone.
            0, 1 -> "h:mm:ss a z"
            2 -> "h:mm:ss a"
            3 -> "h:mm a"
            else -> throw IllegalArgumentException("Unknown DateFormat style: $timeStyle")
        }
        val sb = StringBuilder()
        sb.append("$datePattern $timePattern")
        return SimpleDateFormat(sb.toString(), Locale.US)
    }

    /**
     * Reads the cgroup line for the current process through a shell and rebuilds an app user name
     * from the uid digits. For example, uid 10123 gives "u0_a123". Returns null when there is no
     * output, no "uid" marker, or any non-digit in the extracted text. Exceptions are logged and
     * turn into null.
     */
    fun getProcessUserName(): String? {
        return try {
            val result = execShell("cat /proc/self/cgroup")
            if (result.isNullOrEmpty()) return null

            val uidIdx = result.lastIndexOf("uid")
            val pidIdx = result.lastIndexOf("/pid")
            if (uidIdx < 0) return null

            // Without a "/pid" suffix the uid runs to the end of the output.
            val end = if (pidIdx <= 0) result.length else pidIdx
            // Skip "uid" and the separator that follows it
            val uid = result.substring(uidIdx + 4, end).replace("\n", "")
            if (uid.isEmpty()) return null

            for (c in uid) {
                if (!Character.isDigit(c)) return null
            }

            String.format("u0_a%d", uid.toInt() - 10000)
        } catch (e: Exception) {
            CarStatusUtils.logEnvCheck(e.toString())
            null
        }
    }

    /**
     * Each pair of characters becomes one byte. For example, "0aff" gives [10, -1]. An empty input
     * returns null, and a non-hex character throws NumberFormatException from parseInt.
     */
    fun parseHexPairs(input: String): ByteArray? {
        if (input.length < 1) return null
        val result = ByteArray(input.length / 2)
        for (i in 0 until input.length / 2) {
            val high = Integer.parseInt(input.substring(i * 2, i * 2 + 1), 16)
            val low = Integer.parseInt(input.substring(i * 2 + 1, i * 2 + 2), 16)
            result[i] = (high * 16 + low).toByte()
        }
        return result
    }

    /**
     * Compares identity against the marker read by reflection.
     */
    fun isClosedMarker(x: Any?): Boolean {
        return x === closedMarker
    }

    fun isHardwareConfig(config: Bitmap.Config): Boolean {
        return config == Bitmap.Config.HARDWARE
    }

    /**
     * A null input counts as not matching. Otherwise all whitespace is removed before the check.
     */
    fun isBlankString(input: String?): Boolean {
        if (input == null) {
            return false
        }
        // Whitespace is removed before matching
        return MatchPatterns.STRIPPED_PATTERN.matcher(Regex("\\s").replace(input, "")).matches()
    }

    /**
     * Both comparisons are exact and case-sensitive, and a null uri gives false.
     */
    fun isMediaContentUri(uri: Uri?): Boolean {
        return uri != null && "content" == uri.getScheme() && "media" == uri.getAuthority()
    }

    /**
     * Passes when the stripped form matches STRIPPED_PATTERN or the untouched input matches
     * RAW_PATTERN.
     */
    fun isBlankOrMatchesPattern(input: String?): Boolean {
        return isBlankString(input) || (input != null && MatchPatterns.RAW_PATTERN.matcher(input).matches())
    }

    /**
     * Finds the largest duration plus start delay among the animators and adds a no-op
     * ValueAnimator of that length at the front. This makes the set's total span cover the slowest
     * child. For example, children of 300 ms with 100 ms delay and 250 ms give a 400 ms
     * placeholder. Note that the caller's list is changed.
     */
    fun playAnimatorsTogether(animatorSet: AnimatorSet, animators: ArrayList<Animator>) {
        var maxDuration: Long = 0
        val n = animators.size
        for (i in 0 until n) {
            val animator = animators[i]
            maxDuration = java.lang.Math.max(maxDuration, animator.duration + animator.startDelay)
        }
        val dummy = ValueAnimator.ofInt(0, 0)
        dummy.duration = maxDuration
        animators.add(0, dummy)
        animatorSet.playTogether(animators)
    }

    /**
     * Per kotlinx.coroutines, the resulting flow can be collected more than once, but each element
     * reaches only one collector.
     */
    fun toBufferedFlow(channel: ReceiveChannel<Any?>): Flow<Any?> {
        return channel.receiveAsFlow()
    }

    /**
     * Returns the value for one ID type, or "" when the helper is not initialized, the thread
     * check fails, or the map lacks the key. An out-of-range queryType makes either lookup throw
     * RuntimeException.
     */
    fun getIdValue(queryType: Int, idType: String): String {
        if (!idHelperInitialized) {
            android.util.Log.e("IDHelper", "1001")
            return ""
        }
        val idMap = if (useLaunchers) {
            if (!canQueryOnThread()) {
                return ""
            }
            getIdMapRemote(queryType)
        } else {
            getIdMapLocal(queryType)
        }
        return idMap[idType] ?: ""
    }

    fun getIdMapRemote(queryType: Int): HashMap<String, String> {
        // Only queryType from 1 up to SdkConstants.S_QUERY_SAME_COUNT is accepted; anything else
        // throws RuntimeException with message "10001".
        val code: Int = if (queryType > SdkConstants.S_QUERY_SAME_COUNT || queryType <= 0) {
            10001
        } else {
            10000
        }
        if (code != 10000) {
            throw RuntimeException("$code")
        }
        val idList = IdTypes.getIdList(queryType)
        val newService = DeviceIdCollector.Holder.INSTANCE
        return newService.getIds(idContext, idList)
    }

    /**
     * Requires sync initialization and a thread other than the main looper's, and logs "1002" or
     * "1003" when either check fails.
     */
    fun canQueryOnThread(): Boolean {
        if (!idHelperSyncInitialized) {
            android.util.Log.e("IDHelper", "1002")
            return false
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            android.util.Log.e("IDHelper", "1003")
            return false
        }
        return true
    }

    /**
     * Queries the local service only when it is initialized, one of the bound flags is set, and
     * the caller is off the main thread. In every other case it logs a code and builds a map with
     * an entry for each requested type, "FALSE" for OUID_STATUS and "" otherwise.
     */
    fun getIdMapLocal(queryType: Int): HashMap<String, String> {
        val code = if (queryType > SdkConstants.S_QUERY_SAME_COUNT || queryType <= 0) {
            10001
        } else {
            10000
        }
        if (code != 10000) {
            throw RuntimeException("$code")
        }
        val idList = IdTypes.getIdList(queryType)
        if (!localIdInitialized) {
            android.util.Log.e("IDHelper", "1001")
        } else if (serviceBound || providerBound) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                val newService = LocalIdService.Holder.instance
                return newService.getIds(localIdContext, idList)
            }
            android.util.Log.e("IDHelper", "1003")
        } else {
            android.util.Log.e("IDHelper", "1002")
        }
        val hashMap = HashMap<String, String>()
        for (idType in idList) {
            val value = if (idType === "OUID_STATUS") "FALSE" else ""
            hashMap[idType] = value
        }
        return hashMap
    }

    // Accepts dotted forms with fewer than four parts; the last part fills the remaining bytes
    fun parseIpv4Address(address: String): ByteArray? {
        val result = ByteArray(4)
        val length = address.length
        if (length != 0 && length <= 15) {
            var val32: Long = 0
            var octetIndex = 0
            for (i in 0 until length) {
                val c = address[i]
                if (c == '.') {
                    // A fourth dot or an octet above 255 rejects the address.
                    if (val32 < 0 || val32 > 255 || octetIndex == 3) {
                        return null
                    }
                    result[octetIndex++] = (val32 and 0xff).toByte()
                    val32 = 0
                } else {
                    val digit = Character.digit(c, 10)
                    if (digit < 0) {
                        return null
                    }
                    val32 = val32 * 10 + digit
                }
            }

            // The last part must fit the bytes it fills: for example, below 2^24 after one dot and
            // below 256 after three dots.
            if (val32 < 0 || val32 >= (1L shl (4 - octetIndex) * 8)) {
                return null
            }
            when (octetIndex) {
                0 -> {
                    result[0] = ((val32 shr 24) and 0xff).toByte()
                    result[1] = ((val32 shr 16) and 0xff).toByte()
                    result[2] = ((val32 shr 8) and 0xff).toByte()
                    result[3] = (val32 and 0xff).toByte()
                }
                1 -> {
                    result[1] = ((val32 shr 16) and 0xff).toByte()
                    result[2] = ((val32 shr 8) and 0xff).toByte()
                    result[3] = (val32 and 0xff).toByte()
                }
                2 -> {
                    result[2] = ((val32 shr 8) and 0xff).toByte()
                    result[3] = (val32 and 0xff).toByte()
                }
                3 -> {
                    result[3] = (val32 and 0xff).toByte()
                }
            }
            return result
        }
        return null
    }

    // Variables referenced by reportBackgroundLaunch
    @JvmField
    var launchReportsEnabledVar = false

    @JvmField
    var pendingBackgroundReport = false

    @JvmField
    var lastBackgroundReportTime = 0L

    /**
     * While reports are disabled, it only sets pendingBackgroundReport. Otherwise it sends at most
     * one event every 60000 ms; a last time of 0 means nothing has been sent yet.
     */
    fun reportBackgroundLaunch() {
        if (!launchReportsEnabledVar) {
            pendingBackgroundReport = true
            return
        }
        val now = System.currentTimeMillis()
        val last = lastBackgroundReportTime
        // At most one report per minute
        if (last != 0L && now - last < 60000L) return
        lastBackgroundReportTime = now

        val builder = ChattyEventReporter("210001", "bg_app_custom_launch")
        builder.categoryId = "21000"
        builder.reportChattyEvent()
    }

    /**
     * The key is a hex-encoded X.509 public key. SHA1withECDSA hashes the given bytes itself
     * before verifying. A mismatched signature returns false, but a bad key, an empty hex string
     * or a malformed signature is rethrown wrapped in RuntimeException.
     */
    fun verifyEcdsaSignature(digest: ByteArray, pubKeyHex: String, signature: ByteArray): Boolean {
        try {
            val keySpec = X509EncodedKeySpec(parseHexPairs(pubKeyHex)!!)
            val keyFactory = KeyFactory.getInstance("EC")
            val publicKey = keyFactory.generatePublic(keySpec)
            val sig = Signature.getInstance("SHA1withECDSA")
            sig.initVerify(publicKey)
            sig.update(digest)
            return sig.verify(signature)
        } catch (e: Exception) {
            throw RuntimeException("verify sign with ecdsa error", e)
        }
    }

    /**
     * With a SupervisorJob, a failing child cancels neither the job nor its other children.
     */
    fun newEmptyScope(): Job {
        return SupervisorJob()
    }

    fun logDebug(x: String, y: String) {
        if (debugEnabled) {
            Log.d("SauAar", "$x: $y")
        }
    }

    fun logInfo(x: String, y: String) {
        if (debugEnabled) {
            Log.i("SauAar", "$x: $y")
        }
    }

    fun boxInt(i: Int) {
        Integer.valueOf(i)
    }

    fun boxLong(l: Long): Long? {
        return java.lang.Long.valueOf(l)
    }

    /**
     * Capacity zero with SUSPEND means each emission waits until the collector takes it.
     */
    fun ensureBuffered(flow: Flow<*>): Flow<*> {
        val overflow = BufferOverflow.SUSPEND
        return flow.buffer(Channel.RENDEZVOUS, overflow)
    }

    fun logWarning(x: String, y: String) {
        Log.w("SauAar", "$x: $y")
    }

    /**
     * Adds newOffset * o / sqrt(o² + newOffset²) to i, where o is factor scaled by the constant.
     * The added term never exceeds |o| in size. For example, newOffset 0 returns i unchanged.
     */
    fun computeSkewOffset(i: Int, newOffset: Int, factor: Int): Int {
        val offset = factor * 0.3731f
        return i + (newOffset * offset / sqrt(
            (offset * offset + newOffset * newOffset).toDouble()
        )).toInt()
    }

    /**
     * Scales value by 0.4 and by how far deviation sits from maxDeviation, clamped at zero. For
     * example, value 255, deviation 50 and maxDeviation 100 gives 0.5 * 255 / 5 * 2 = 51.
     */
    fun computeFadeAlpha(value: Int, deviation: Int, maxDeviation: Int): Int {
        val deviationFactor = abs(deviation) * 1.0f / maxDeviation
        return ((1.0f - min(deviationFactor, 1.0f)) * value / 5.0f * 2.0f).toInt()
    }

    fun checkArgument(condition: Boolean, message: String) {
        if (!condition) {
            throw IllegalArgumentException(message)
        }
    }

    fun checkNonNegative(count: Int) {
        if (count < 0) {
            throw IllegalArgumentException()
        }
    }

    fun checkNotNullWithMessage(obj: Any?, message: String) {
        if (obj == null) {
            throw NullPointerException(message)
        }
    }

    /**
     * Unlike parseHexPairs, odd lengths and non-hex characters always throw
     * IllegalArgumentException, and an empty string returns an empty array.
     */
    fun decodeHexStrict(input: String): ByteArray {
        if (input.length % 2 != 0) {
            throw IllegalArgumentException("Expected a string of even length")
        }
        val byteLength = input.length / 2
        val out = ByteArray(byteLength)
        for (i in 0 until byteLength) {
            val high = Character.digit(input[i * 2], 16)
            val low = Character.digit(input[i * 2 + 1], 16)
            if (high == -1 || low == -1) {
                throw IllegalArgumentException("input is not hexadecimal")
            }
            out[i] = (high * 16 + low).toByte()
        }
        return out
    }

    fun bytesToHex(data: ByteArray): String {
        val sb = StringBuilder(data.size * 2)
        for (b in data) {
            // Masking removes sign extension, so byte -1 becomes 255 and prints as "ff".
            val v = b.toInt() and 0xFF
            sb.append("0123456789abcdef"[v / 16])
            sb.append("0123456789abcdef"[v % 16])
        }
        return sb.toString()
    }

    /**
     * Starts a shell, writes the command and a newline to its stdin, and waits for it to finish
     * before reading stdout. Exceptions close the streams, destroy the process and return null.
     * Other Throwables are cleaned up the same way and rethrown.
     */
    fun execShell(command: String): String? {
        var stdout: BufferedInputStream? = null
        var exitCode: BufferedOutputStream? = null
        var result: Process? = null
        try {
            result = Runtime.getRuntime().exec("sh")
            exitCode = BufferedOutputStream(result.getOutputStream())
            stdout = BufferedInputStream(result.getInputStream())
            exitCode.write(command.toByteArray())
            exitCode.write('\n'.code)
            exitCode.flush()
            // Closing stdin sends end of input, so the shell exits after the command and waitFor
            // can return.
            exitCode.close()
            result.waitFor()

            return readStreamToString(stdout).also {
                try {
                    exitCode.close()
                } catch (e: IOException) {
                    CarStatusUtils.logEnvCheck(e.toString())
                }
                try {
                    stdout.close()
                } catch (e: IOException) {
                    CarStatusUtils.logEnvCheck(e.toString())
                }
                result.destroy()
            }
        } catch (e2: Exception) {
            try {
                exitCode?.close()
            } catch (e5: IOException) {
                CarStatusUtils.logEnvCheck(e5.toString())
            }
            try {
                stdout?.close()
            } catch (e6: IOException) {
                CarStatusUtils.logEnvCheck(e6.toString())
            }
            result?.destroy()
            return null
        } catch (th: Throwable) {
            try {
                exitCode?.close()
            } catch (e7: IOException) {
                CarStatusUtils.logEnvCheck(e7.toString())
            }
            try {
                stdout?.close()
            } catch (e8: IOException) {
                CarStatusUtils.logEnvCheck(e8.toString())
            }
            result?.destroy()
            throw th
        }
    }

    /**
     * Recycled bitmaps throw. If allocationByteCount fails, the size is estimated from the bytes
     * per pixel of the config, with 4 as the default. For example, 100x50 in RGB_565 gives 10000.
     */
    fun getBitmapAllocationSize(bitmap: Bitmap): Int {
        if (bitmap.isRecycled) {
            throw IllegalStateException("Cannot obtain size for recycled bitmap: " + bitmap + " [" + bitmap.width + " x " +
                    bitmap.height + "] + " + bitmap.config)
        }
        try {
            return bitmap.allocationByteCount
        } catch (unused: Exception) {
            val width = bitmap.width
            val height = bitmap.height
            val config = bitmap.config
            var bytesPerPixel = 4
            if (config != null) {
                bytesPerPixel = if (config == Bitmap.Config.ALPHA_8) {
                    1
                } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
                    2
                } else if (config == Bitmap.Config.RGBA_F16) {
                    8
                } else {
                    4
                }
            }
            return width * height * bytesPerPixel
        }
    }

    fun getCardBackground(delegate: CardView): Drawable {
        return delegate.background
    }

    /**
     * Translates one code to a result code through a fixed table and logs the pair. Codes not
     * listed map to 22100.
     */
    fun mapRkeErrorCode(err: Int): Int {
        val value = when (err) {
            30009, 30010, 30025, 30033, 30035 -> 22008
            30008 -> 500
            30002, 30003, 30004, 30021 -> 22000
            30014, 30018, 30023, 30028 -> 1100
            30016 -> 22020
            30020 -> 22002
            30026 -> 22003
            30029 -> 22004
            30030 -> 22005
            30031, 30040 -> 22006
            30032 -> 22011
            30034, 30036 -> 22009
            30037 -> 22010
            30038 -> 22012
            30039 -> 22013
            30019, 30027 -> 400
            else -> 22100
        }
        if (value != 0) {
            LogUtils2.logErrorWithTag("RkeErrorCode2CarlinkErrorCode","RkeErrorCode:$err to ErrorCode:$value"
            )
        }
        return value
    }

    /**
     * Status IDs not listed map to 0 and are not logged.
     */
    fun mapFunctionStatusErrorCode(statusId: Int): Int {
        val value = when (statusId) {
            240, 241, 244, 245 -> 1014
            242, 243 -> 1024
            246, 247 -> 500
            255, 254 -> 500
            else -> 0
        }
        if (value != 0) {
            LogUtils2.logDebugLong("RkeErrorCode2CarlinkErrorCode","FunctionStatusErrorCode StatusId:$statusId to ErrorCode:$value")
        }
        return value
    }

    /**
     * When value < target and step > 0, it returns the largest number at most target that matches
     * value modulo step. For example, value 0, target 10 and step 3 gives 9. When value > target
     * and step < 0, it returns the smallest number at least target that matches value modulo
     * |step|. For example, value 10, target 0 and step -3 gives 1. Step 0 throws, and other
     * combinations return target.
     */
    fun alignToStep(value: Int, target: Int, step: Int): Int {
        var aligned = target
        when {
            value < target && step > 0 -> {
                val mod = if (target % step < 0) target % step + step else target % step
                val m = if (value % step < 0) value % step + step else value % step
                val diff = (mod - m) % step
                aligned = target - if (diff < 0) diff + step else diff
            }
            value > target && step < 0 -> {
                val mod = -step
                val m = if (value % mod < 0) value % mod + mod else value % mod
                val t = if (target % mod < 0) target % mod + mod else target % mod
                val diff = (m - t) % mod
                aligned = target + if (diff < 0) diff + mod else diff
            }
            step == 0 -> throw IllegalArgumentException("Step is zero.")
            else -> aligned = target
        }
        return aligned
    }

    fun asSegment(x: Any?): Any {
        // The closed marker throws IllegalStateException; any other value is returned as is.
        return if (x === closedMarker) throw IllegalStateException("Does not contain segment".toString())
        else x as Any
    }

    /**
     * Reads in 512-byte chunks and keeps going only while a read fills the whole buffer, so a
     * shorter read or end of stream stops the loop. Bytes are decoded with the default charset.
     * Exceptions are logged, and the text read so far is returned.
     */
    fun readStreamToString(stream: BufferedInputStream): String {
        val buffer = ByteArray(512)
        val sb = StringBuilder()
        try {
            var length: Int
            do {
                length = stream.read(buffer)
                if (length > 0) {
                    sb.append(String(buffer, 0, length))
                }
            } while (length >= 512)
        } catch (e: Exception) {
            CarStatusUtils.logEnvCheck(e.toString())
        }
        return sb.toString()
    }

    fun setCardRadius(delegate: CardView, radius: Float) {
        // CardView.setRadius redraws the rounded background and refreshes the padding.
        delegate.radius = radius
    }

    // --- state holders for ViewUtilsBase logic ---
    @JvmField
    var lFlagFieldCached: Field? = null

    @JvmField
    var lFlagFieldOk = false

    /**
     * The private mViewFlags field is looked up only once; lFlagFieldOk is set even when the
     * lookup fails, so a missing field is never retried. The bits under 0xc are cleared and value
     * is ORed in whole. For example, old 0x1d with value 8 becomes 0x19. Access errors are
     * silently ignored.
     */
    fun setViewVisibility(value: Int, view: View) {
        var field: Field?
        if (!lFlagFieldOk) {
            try {
                field = View::class.java.getDeclaredField("mViewFlags")
                lFlagFieldCached = field
                field.isAccessible = true
            } catch (e: NoSuchFieldException) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ")
            }
            lFlagFieldOk = true
        }
        field = lFlagFieldCached
        if (field != null) {
            try {
                val old = field.getInt(view)
                field.setInt(view, value or (old and 0xc.inv()))
            } catch (e: IllegalAccessException) {
                // ignore
            }
        }
    }

    fun updatePadding(delegate: CardView) {
        // Setting the max elevation makes CardView recompute its shadow padding.
        delegate.maxCardElevation = delegate.maxCardElevation
    }

    /**
     * Gives Gson a TreeSet with natural ordering, so the elements must be mutually Comparable.
     */
    override fun construct(): Any {
        return TreeSet<Any>()
    }

    /**
     * Icon resource used by the alert helper for its special style.
     */
    override fun getSpecialIcon(): Int {
        return R.drawable.ic_car_alert_specially
    }

    override fun getSpecialBackground(): Int {
        return R.drawable.bg_car_alert_specially
    }

    /**
     * Label resolved from the activity's resources, so it follows the current locale.
     */
    override fun getActionText(activity: Activity): String {
        return activity.getString(R.string.alert_dismiss)
    }

}
