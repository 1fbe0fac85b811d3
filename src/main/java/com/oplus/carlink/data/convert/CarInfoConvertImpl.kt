/*
 * Converts internal CarInfo records into ExportCarInfo objects, one at a time or for a whole list.
 * Every car gets its company details from CompanyInfoManager, and any company field that is
 * missing becomes an empty string. Non-RKE cars are mostly copied field by field. RKE cars instead
 * take their display name and car mode from RkeCarSettings, keyed by carId, and get a text color
 * resolved from the application context.
 */
package com.oplus.carlink.data.convert

import androidx.core.view.u_2
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.data.torderen.checkTorderenKey
import com.oplus.carlink.data.rke.RkeCarSettings
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.export.ExportCarInfo
import app.CarStatusUtils

/**
 * CarInfo to Export model Convert
 */
internal class CarInfoConvertImpl {

    /**
     * model convert car info
     */
    suspend fun convertCarInfo(carInfo: CarInfo): ExportCarInfo {
        val companyInfoManager = CompanyInfoManager.instance
        // The company lookup is shared by both branches, so a null bean only blanks the company
        // name, image, app name and auth URL. The car fields are still filled in.
        val companyInfoBean = companyInfoManager.getCompanyInfo(carInfo.companyId)
        return if (!carInfo.isRke) {
            // Nullable car strings default to "" and a null code2MessageList becomes an empty
            // list, so the export never carries those nulls on this path.
            ExportCarInfo(
                carInfo.companyId,
                companyInfoBean?.companyName ?: "",
                companyInfoBean?.companyImg ?: "",
                companyInfoBean?.appName ?: "",
                carInfo.controlType ?: "",
                carInfo.carId,
                carInfo.name,
                carInfo.typeName ?: "",
                carInfo.typeCode ?: "",
                carInfo.image,
                carInfo.powerType ?: "",
                carInfo.feature,
                carInfo.isCurrentCar,
                carInfo.isSupport,
                carInfo.code2MessageList ?: listOf(),
                appAuthUrl = companyInfoBean?.appAuthUrl ?: "",
                calnoMexStatus = carInfo.calnoMexStatus,
                isTorderenKey = carInfo.carId.checkTorderenKey()
            )
        } else {
            // A null application context is only logged, never treated as fatal. RkeCarSettings is
            // still called with that null context.
            val carId = carInfo.carId
            // The application context may not be set yet; only warn about it
            if (CarStatusUtils.applicationContext == null) {
                LogUtils2.log("ApplicationHelper", "current application context is null")
            }
            // When a display name is stored for this carId, it replaces carInfo.name in the
            // export. Otherwise carInfo.name is used.
            val displayName = RkeCarSettings.getString(
                CarStatusUtils.applicationContext,
                "DISPLAY_NAME",
                carId
            )
            val typeName = carInfo.typeName

            if (CarStatusUtils.applicationContext == null) {
                LogUtils2.log("ApplicationHelper", "current application context is null")
            }
            // A stored CAR_MODE value replaces carInfo.typeCode. For example, a stored mode for
            // the car is exported in the type-code slot instead of the original code.
            val carMode = RkeCarSettings.getString(
                CarStatusUtils.applicationContext,
                "CAR_MODE",
                carInfo.carId
            )

            // This result is passed positionally right after code2MessageList, and the same u_2.e
            // call also picks the color resource below.
            val imageEmpty = u_2.e(carInfo.image)
            val companyId = carInfo.companyId
            // The color comes from u_2.i(companyId) when that is non-null. Otherwise a color
            // resource is chosen by u_2.e(carInfo.image), and it falls back to -1 when CarStatusUtils.applicationContext is
            // null.
            val color = u_2.i(companyId)?.toInt() ?: if (u_2.e(carInfo.image)) {
                if (CarStatusUtils.applicationContext == null) {
                    LogUtils2.log("ApplicationHelper", "current application context is null")
                }
                CarStatusUtils.applicationContext?.getColor(R.color.coui_primary_text_color_dark) ?: -1
            } else {
                if (CarStatusUtils.applicationContext == null) {
                    LogUtils2.log("ApplicationHelper", "current application context is null")
                }
                CarStatusUtils.applicationContext?.getColor(R.color.coui_primary_text_color) ?: -1
            }
            // The control type is always ControlType.RKE.type here, whatever carInfo.controlType
            // holds. typeName and powerType are passed without a "" default, and appAuthUrl and
            // calnoMexStatus are not passed on this path.
            ExportCarInfo(
                carInfo.companyId,
                companyInfoBean?.companyName ?: "",
                companyInfoBean?.companyImg ?: "",
                companyInfoBean?.appName ?: "",
                ControlType.RKE.type,
                carInfo.carId,
                displayName ?: carInfo.name,
                typeName,
                carMode ?: carInfo.typeCode,
                carInfo.image,
                carInfo.powerType,
                carInfo.feature,
                carInfo.isCurrentCar,
                carInfo.isSupport,
                carInfo.code2MessageList ?: listOf(),
                imageEmpty,
                color,
                isTorderenKey = carInfo.carId.checkTorderenKey()
            )
        }
    }

    /**
     * Cars are converted in order, one suspend call after another, with one company lookup each.
     * An empty input gives an empty list.
     */
    suspend fun convertCarInfoList(list: List<CarInfo>): List<ExportCarInfo> {
        val resultList = mutableListOf<ExportCarInfo>()
        list.forEach { carInfo ->
            resultList.add(convertCarInfo(carInfo))
        }
        return resultList
    }
}
