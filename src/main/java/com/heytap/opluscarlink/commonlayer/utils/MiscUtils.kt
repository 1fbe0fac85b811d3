/*
 * Shared helpers that do not depend on each other: Gson conversion of DeviceInfo, a copy of a
 * CalnoMex with overridable fields, MD5 hex encoding, colour blending in linear light, an XML root
 * check and a MotionEvent source test. blendColors uses toLinear and fromLinear for the sRGB
 * conversion.
 */
package com.heytap.opluscarlink.commonlayer.utils

import android.view.MotionEvent
import com.google.gson.GsonBuilder
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.CalnoMexCarInfo
import com.oplus.carlink.domain.entity.calnomex.Message
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.mydevices.sdk.device.DeviceInfo
import com.oplus.mydevices.sdk.utils.LogUtils
import java.io.IOException
import java.security.MessageDigest
import kotlin.math.pow
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Keeps null fields and leaves HTML characters unescaped. Any exception is logged and gives null.
 */
fun toJson(deviceInfo: DeviceInfo): String? {
    return try {
        val str = GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(deviceInfo)
        String(str.toByteArray(Charsets.UTF_8), Charsets.UTF_8)
    } catch (e: Exception) {
        LogUtils.d(TAG, "to json error! ${e.message}")
        null
    }
}

/**
 * Uses the same Gson settings as toJson, so its output reads back. Parse failures are logged and
 * return null.
 */
fun fromJson(deviceInfoString: String): DeviceInfo? {
    return try {
        GsonBuilder()
            .serializeNulls().disableHtmlEscaping().create()
            .fromJson(deviceInfoString, DeviceInfo::class.java)
    } catch (e: Exception) {
        LogUtils.d(TAG, "json parse error! ${e.message}")
        null
    }
}

/**
 * Builds new Message and CalnoMexCarInfo objects, so the overridden serial id, unread flag,
 * message status and flags never alter the source. The copy always has a carInfo; its fields are
 * null when the source has none.
 */
fun copyCalnoMex(
    calnoMex: CalnoMex, serialId: String = calnoMex.serialId,
    unreadFlag: Int? = calnoMex.calnoMexMessageStatus, msgStatus: Int = calnoMex.message.status,
    logFlag: Int = calnoMex.flags
): CalnoMex {
    return CalnoMex(
        serialId = serialId,
        alertId = calnoMex.alertId,
        companyId = calnoMex.companyId,
        calnoMexMessageStatus = unreadFlag,
        flags = logFlag,
        message = Message(
            calnoMex.message.messageId, calnoMex.message.messageType,
            calnoMex.message.subType, calnoMex.message.messageTitle,
            calnoMex.message.messageContent, calnoMex.message.messageTypeName,
            calnoMex.message.subTypeName, msgStatus,
            calnoMex.message.deeplink, calnoMex.message.deeplinkButton
        ),
        timestamp = calnoMex.timestamp,
        carInfo = CalnoMexCarInfo(
            carId = calnoMex.carInfo?.carId, carName = calnoMex.carInfo?.carName,
            carImage = calnoMex.carInfo?.carImage, command = calnoMex.carInfo?.command,
            controlButton = calnoMex.carInfo?.controlButton
        )
    )
}

fun String.md5Encoder(): String {
    val md5 = MessageDigest.getInstance("md5")
    // The string is encoded as UTF-8 before hashing.
    val md5Bytes = md5.digest(this.toByteArray())
    val hexValue = StringBuilder()
    for (md5Byte in md5Bytes) {
        // Masking turns a signed byte such as -1 into 255, giving "ff".
        val value = md5Byte.toInt() and 0xff
        // Pads single digits, so 0x0a becomes "0a" and the result is always 32 lowercase hex
        // characters.
        if (value < 16) {
            hexValue.append("0")
        }
        hexValue.append(Integer.toHexString(value))
    }
    return hexValue.toString()
}

// sRGB 分量转线性空间
fun Float.toLinear(): Float =
    if (this <= 0.04045f) this / 12.92f else ((this + 0.055f) / 1.055f).pow(2.4f)

// 线性空间分量转回 sRGB
fun Float.fromLinear(): Float =
    if (this <= 0.0031308f) this * 12.92f
    else (this.toDouble().pow((1.0f / 2.4f).toDouble()) * 1.055f - 0.055f).toFloat()

// 在线性空间中按比例混合两个 ARGB 颜色
fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
    // Returns early when both colours are equal.
    if (color1 == color2) {
        return color1
    }
    // Alpha is mixed directly, while R, G and B are mixed in linear space. Ratio 0 gives color1
    // and ratio 1 gives color2. Black and white at 0.5 give linear 0.5, which fromLinear turns
    // into about 0.735, or 188: 0xFFBCBCBC.
    val startA = (color1 shr 24 and 0xff) / 255f
    val startR = ((color1 shr 16 and 0xff) / 255f).toLinear()
    val startG = ((color1 shr 8 and 0xff) / 255f).toLinear()
    val startB = ((color1 and 0xff) / 255f).toLinear()
    val endR = ((color2 shr 16 and 0xff) / 255f).toLinear()
    val endG = ((color2 shr 8 and 0xff) / 255f).toLinear()
    val endB = ((color2 and 0xff) / 255f).toLinear()
    val a = ((color2 shr 24 and 0xff) / 255f - startA) * ratio + startA
    val r = (endR - startR) * ratio + startR
    val g = (endG - startG) * ratio + startG
    val b = (endB - startB) * ratio + startB
    // Each channel is rounded to 0..255 and shifted into its byte, with alpha in the top byte.
    return (Math.round(a * 255f) shl 24) or (Math.round(r.fromLinear() * 255f) shl 16) or
            (Math.round(g.fromLinear() * 255f) shl 8) or Math.round(b.fromLinear() * 255f)
}

// 跳到第一个开始标签，并检查其是否为 root
@Throws(IOException::class, XmlPullParserException::class)
fun beginDocument(parser: XmlPullParser): Boolean {
    // Skips everything before the first start tag; stops at END_DOCUMENT if there is none.
    var type = parser.next()
    while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        type = parser.next()
    }
    if (type != XmlPullParser.START_TAG) {
        LogUtils2.e("XmlUtils", "type is not start $type")
        return false
    }
    // On success the parser is left on the root start tag, ready for its children.
    if (parser.name != "root") {
        LogUtils2.e("XmlUtils", "Unexpected start tag: found ${parser.name}, first element root")
        return false
    }
    LogUtils2.debug("XmlUtils", "begin document true")
    return true
}

/**
 * The infix and binds tighter than ==, so this is true only when every bit of source is set in the
 * event's source.
 */
fun MotionEvent.isFromSource(source: Int) = this.source and source == source

/**
 * Tag for the Gson error logs.
 */
private const val TAG = "Utils"
