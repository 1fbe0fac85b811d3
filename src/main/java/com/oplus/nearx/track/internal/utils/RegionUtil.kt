/*
 * Reads the locale and system properties to report the device's country, ROM region code and
 * region mark. The two property readers try their keys in a fixed order and return the first
 * non-empty value, falling back to an empty string.
 */
package com.oplus.nearx.track.internal.utils

import android.os.LocaleList
import com.oplus.nearx.track.internal.common.Constants

internal object RegionUtil {
    private var TAG = "Track.RegionUtil"

    /**
     * 获取系统的国家码，获取失败时返回空串
     */
    internal fun getCountryCode(): String {
        var country = ""
        try {
            // Only the first locale of the default list is used; any exception thrown here is
            // logged and leaves country empty.
            country = LocaleList.getDefault()[0].country
        } catch (e: Exception) {
            logger.d("Region", "system getRegionCode false , ${e.message}")
        }
        return country
    }

    /**
     * 获取rom的regionCode
     */
    internal fun getRegionCode(): String {
        // The OPLUS-specific property wins when it is set; otherwise the generic region property
        // is read, which may itself be empty.
        val regionCode = SystemProperty.get(Constants.ThreeBrandBase64Code.REGION_OPLUS_PROPERTIES, "")
        if (regionCode.isNotEmpty()) {
            return regionCode
        }
        return SystemProperty.get(Constants.ThreeBrandBase64Code.REGION_PROPERTIES, "")
    }

    /**
     * 获取rom的区域标记，按属性顺序取第一个非空值
     */
    internal fun getRegionMark(): String {
        //R平台流水线配置
        val regionExval = SystemProperty.get(
            Constants.ThreeBrandBase64Code.REGION_MASK_PROPERTIES_PIPELINE_R,
            ""
        )
        if (regionExval.isNotEmpty()) {
            return regionExval
        }
        // R平台使用这个
        val regionCode = SystemProperty.get(Constants.ThreeBrandBase64Code.REGION_MASK_PROPERTIES_R, "")
        if (regionCode.isNotEmpty()) {
            return regionCode
        }
        // Q平台使用此属性
        val regionCodeForQ = SystemProperty.get(Constants.ThreeBrandBase64Code.REGION_MASK_PROPERTIES_Q, "")
        if (regionCodeForQ.isNotEmpty()) {
            return regionCodeForQ
        }
        // This is the last fallback, and its empty default means that when all four properties are
        // unset the result is an empty string.
        return SystemProperty.get(Constants.ThreeBrandBase64Code.REGION_OEM_PROPERTIES, "")

    }


}
