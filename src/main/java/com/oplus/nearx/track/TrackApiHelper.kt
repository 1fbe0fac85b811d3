/*
 * Normalizes a region code for tracking. A caller-given mark is kept when it is a known country
 * code; otherwise the device region from RegionUtil is used instead.
 */
package com.oplus.nearx.track

import android.util.Log
import com.oplus.nearx.track.internal.common.CountryCodeDict
import com.oplus.nearx.track.internal.utils.RegionUtil
import java.util.Locale

object TrackApiHelper {

    private var TAG = "Track.TrackApiHelper"

    /**
     * Normalizing with trim and Locale.ROOT turns " in " into "IN" on any device locale before the
     * dictionary lookup.
     */
    internal fun checkUserRegion(regionMark: String): String {
        val regionCode = regionMark.trim().toUpperCase(Locale.ROOT)
        return if (CountryCodeDict.COUNTRY_CODE_DICT.contains(regionCode)) {
            regionCode
        } else {
            // The fallback is normalized the same way and may still be an empty string.
            getRegion().trim().toUpperCase(Locale.ROOT)
        }
    }

    /**
     * regionMark takes priority over regionCode, and an empty string is returned when neither is
     * set.
     */
    fun getRegion(): String {
        val regionMark = RegionUtil.regionMark

        if (regionMark.isNotEmpty()) {
            Log.v(TAG, "==== getRegion【$regionMark】 from RegionMark")
            return regionMark
        } else {
            val regionCode = RegionUtil.regionCode
            if (regionCode.isNotEmpty()) {
                Log.v(TAG, "==== getRegion【$regionCode】 from UserRegionCode")
                return regionCode
            }
        }
        return ""
    }


}
