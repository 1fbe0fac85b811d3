/*
 * Handles a preference click by launching another app for a car, with the kind deciding which.
 * Kind 1 reads the car id from a detail fragment's fusion data, builds a percent-encoded page
 * extra and opens a find-my-phone route. Other kinds take a multi-bind car fragment and open, in
 * order of preference, the car company's control page, its installed app or its market listing.
 * The same captured target is logged as a response by toLogStr.
 */
package com.heytap.msp.sdk.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import com.heytap.msp.bean.Response
import com.heytap.msp.sdk.base.common.log.MspLog
import com.heytap.opluscarlink.carcontrol.utils.CarControlUtils
import com.heytap.opluscarlink.carcontrol.view.BaseCarControlFragment
import com.heytap.opluscarlink.carcontrol.view.CarControlDetailPreferenceFragment
import com.heytap.opluscarlink.carcontrol.view.MultiBindCarFragment
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.carlink.MarketDisplayType
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Preference click handler; [kind] 1 opens the find-my-phone page for the car,
 * any other kind opens the third-party car control app.
 */
class PreferenceClickHandler(val kind: Int, o: Any?) : MspLog.LogInfoCallBack,
    Preference.OnPreferenceClickListener {
    val target: Any?
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (kind) {
            1 -> {
                val carControlDetailPreferenceFragment: CarControlDetailPreferenceFragment? =
                    target as CarControlDetailPreferenceFragment?
                if (carControlDetailPreferenceFragment!!.getContext() != null) {
                    val context: Context? = carControlDetailPreferenceFragment.getContext()
                    if (context != null) {
                        val intent: Intent = Intent()
                        val stringBuilder: StringBuilder = StringBuilder()
                        val fusionData: CarFusionData? = carControlDetailPreferenceFragment.fusionData
                        // If the fusion data, control data or car id is missing, the builder stays
                        // empty and the route still opens with an empty page extra.
                        if (fusionData != null) {
                            val carControlData: CommonAggregationData? = fusionData.carControlData
                            if (carControlData != null) {
                                val carId: String? = carControlData.carId
                                if (carId != null) {
                                    stringBuilder.append("tab=thing")
                                        .append("thingType=").append(6)
                                    // The vararg append writes the key and the car id back to
                                    // back, so a car id of ab adds serialNumber=ab.
                                    stringBuilder.append("serialNumber=", carId)
                                    stringBuilder.append("vendorId=", carId)
                                    stringBuilder.append("bluetoothId=", carId)
                                    stringBuilder.append("productId=", carId)
                                }
                            }
                        }
                        // Percent-encode like encodeURIComponent
                        val pageExtra: String = URLEncoder.encode(
                            stringBuilder.toString(),
                            StandardCharsets.UTF_8.toString()
                        )
                            .replace("+", "%20")
                            .replace("%21", "!")
                            .replace("%27", "'")
                            .replace("%28", "(")
                            .replace("%29", ")")
                            .replace("%2A", "*")
                            .replace("%7E", "~")
                        // The encoded extra becomes the pageExtra query parameter. For example,
                        // tab=thing encodes to tab%3Dthing, and after the replacements a space in
                        // the car id becomes %20 rather than +.
                        intent.setData(
                            Uri.parse(
                                String.format(
                                    "htfind://find.heytap.com/route?pageType=1&pageId=1&enterFrom=%s&newTask=true&pageExtra=%s",
                                    intent.getPackage(),
                                    pageExtra
                                )
                            )
                        )
                        // The package is set after the URI is built and limits the intent to that
                        // one app. ComponentUtils then starts it with the fragment's context.
                        intent.setPackage("com.coloros.findmyphone")
                        ComponentUtils.startActivitySafely(context, intent)
                    }
                }
            }
            else -> {
                // Other kinds require a MultiBindCarFragment target, and !! throws if none was
                // captured.
                val multiBindCarFragment: MultiBindCarFragment = (target as MultiBindCarFragment?)!!
                val thirdPartyPackage: String? = multiBindCarFragment.companyInfo?.thirdpartyPkg
                val activity: FragmentActivity? = multiBindCarFragment.activity
                // Without an activity nothing happens. Otherwise the parent panel is dismissed
                // before any launch is attempted.
                if (activity != null) {
                    (multiBindCarFragment.parentFragment as BaseCarControlFragment)
                        .dismissPanel()
                    val appControlUrl: String? = multiBindCarFragment.companyInfo?.appControlUrl
                    val companyInfo: CompanyInfo? = multiBindCarFragment.companyInfo
                    // The company's app control URL is chosen first when the company supports app
                    // authorization and the URL is not blank. The URL is opened as an intent's
                    // data, with no package set.
                    if (companyInfo != null && CarControlUtils.isSupportAppAuth(activity, companyInfo) &&
                        appControlUrl != null && !appControlUrl.isBlank()
                    ) {
                        val intent: Intent = Intent()
                        intent.setData(Uri.parse(appControlUrl))
                        val companyId: String = multiBindCarFragment.companyInfo?.companyId ?: ""
                        val uuid: String? = multiBindCarFragment.carInfo?.carId
                        // Exposure is reported with type 1, using empty strings when the company
                        // id or car id is missing.
                        StatisticsUtils.CardExposureStatistics.uploadExposure(
                            1,
                            companyId,
                            uuid ?: ""
                        )
                        ComponentUtils.startActivitySafely(activity, intent)
                    } else if (thirdPartyPackage != null) {
                        // An installed app that has no launch intent opens nothing and reports no
                        // exposure.
                        if (AppUtils.isAppInstalled(activity, thirdPartyPackage)) {
                            val launchIntentForPackage: Intent? = activity.getPackageManager()
                                .getLaunchIntentForPackage(thirdPartyPackage)
                            if (launchIntentForPackage != null) {
                                val companyId: String = multiBindCarFragment.companyInfo?.companyId ?: ""
                                val uuid: String? = multiBindCarFragment.carInfo?.carId
                                StatisticsUtils.CardExposureStatistics.uploadExposure(
                                    1,
                                    companyId,
                                    uuid ?: ""
                                )
                                ComponentUtils.startActivitySafely(
                                    activity,
                                    launchIntentForPackage
                                )
                            }
                        } else {
                            // The market path opens a half-screen listing and uploads no exposure.
                            ComponentUtils.openMarketDetail(
                                activity,
                                thirdPartyPackage,
                                MarketDisplayType.HALF_SCREEN
                            )
                        }
                    }
                }
            }
        }
        // Every path returns true, so the click is always treated as handled.
        return true
    }

    override fun toLogStr(): String {
        // A null target logs the literal text null. Otherwise the target is cast to Response and
        // its toString is used.
        return "response data:" + if ((target == null)) "null" else (target as Response?).toString()
    }

    init {
        target = o
    }
}
