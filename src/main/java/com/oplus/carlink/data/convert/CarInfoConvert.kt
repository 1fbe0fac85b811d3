/*
 * Builds the exported view of cars by joining each CarInfo with the company record fetched for its
 * companyId, using empty strings for missing company fields. RKE cars and other cars get different
 * ExportCarInfo shapes. RKE cars force the RKE control type, prefer the name and model code held
 * in the wallet, and carry text brightness and card colour. Other cars carry the company auth URL
 * and calnoMexStatus. Both shapes compute isOnlySupportRke from the car id.
 */
package com.oplus.carlink.data.convert

import app.CarStatusUtils
import android.text.TextUtils
import com.heytap.opluscarlink.R
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.data.torderen.isOnlySupportRke
import h7.RusUtils
import com.oplus.carlink.data.rke.WalletProviderManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.export.ExportCarInfo

class CarInfoConvert {

    suspend fun convertCarInfo(carInfo: CarInfo): ExportCarInfo {
        val companyInfo = CompanyInfoManager.getInstance().getCompanyInfo(carInfo.companyId)
        // Only the isRke flag picks the branch, and controlType on the CarInfo is ignored for RKE
        // cars.
        return if (carInfo.isRke) {
            // Wallet lookups use the car id as key; when the wallet returns null, the name and
            // typeCode stored on CarInfo are used instead.
            ExportCarInfo(
                companyId = carInfo.companyId,
                companyName = companyInfo?.companyName ?: "",
                companyImg = companyInfo?.companyImg ?: "",
                appName = companyInfo?.appName ?: "",
                controlType = ControlType.RKE.type,
                carId = carInfo.carId,
                name = WalletProviderManager.getRkeInfoFromWallet(
                    CarStatusUtils.applicationContext,
                    "DISPLAY_NAME",
                    carInfo.carId
                ) ?: carInfo.name,
                typeName = carInfo.typeName,
                typeCode = WalletProviderManager.getRkeInfoFromWallet(
                    CarStatusUtils.applicationContext,
                    "CAR_MODE",
                    carInfo.carId
                ) ?: carInfo.typeCode,
                image = carInfo.image,
                powerType = carInfo.powerType,
                feature = carInfo.feature,
                isCurrentCar = carInfo.isCurrentCar,
                isSupport = carInfo.isSupport,
                code2MessageList = carInfo.code2MessageList ?: emptyList(),
                isRkeTextBright = TextUtils.isEmpty(carInfo.image),
                rkeCardColor = RusUtils.cardColors[carInfo.companyId]?.toInt() ?: if (TextUtils.isEmpty(carInfo.image)) {
                    // The dark text colour is picked when the image is empty, the same value
                    // stored in isRkeTextBright. This is used only when the company has no RUS
                    // card colour.
                    CarStatusUtils.applicationContext.getColor(R.color.coui_primary_text_color_dark)
                } else {
                    // A company colour found in RusUtils.cardColors, converted with toInt(), wins
                    // over both theme colours; otherwise a car with an image gets the regular
                    // primary text colour.
                    CarStatusUtils.applicationContext.getColor(R.color.coui_primary_text_color)
                },
                isOnlySupportRke = isOnlySupportRke(carInfo.carId)
            )
        } else {
            // The non-RKE branch sets appAuthUrl and calnoMexStatus instead of the colour fields,
            // and null strings become empty strings.
            ExportCarInfo(
                companyId = carInfo.companyId,
                companyName = companyInfo?.companyName ?: "",
                companyImg = companyInfo?.companyImg ?: "",
                appName = companyInfo?.appName ?: "",
                controlType = carInfo.controlType ?: "",
                carId = carInfo.carId,
                name = carInfo.name,
                typeName = carInfo.typeName ?: "",
                typeCode = carInfo.typeCode ?: "",
                image = carInfo.image,
                powerType = carInfo.powerType ?: "",
                feature = carInfo.feature,
                isCurrentCar = carInfo.isCurrentCar,
                isSupport = carInfo.isSupport,
                code2MessageList = carInfo.code2MessageList ?: emptyList(),
                appAuthUrl = companyInfo?.appAuthUrl ?: "",
                calnoMexStatus = carInfo.calnoMexStatus,
                isOnlySupportRke = isOnlySupportRke(carInfo.carId)
            )
        }
    }

    /**
     * Converts the cars one after another in list order, suspending on each conversion, so the
     * result has the same size and order as the input and is empty for an empty list.
     */
    suspend fun convertCarInfoList(carInfoList: List<CarInfo>): List<ExportCarInfo> {
        val exportCarInfoList = mutableListOf<ExportCarInfo>()
        carInfoList.forEach {
            exportCarInfoList.add(convertCarInfo(it))
        }
        return exportCarInfoList
    }
}
