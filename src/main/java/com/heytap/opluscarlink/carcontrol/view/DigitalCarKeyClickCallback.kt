/*
 * Handles a click on the digital car key entry by counting which of three key kinds the fused car
 * data holds. With more than one key it opens a wallet deep link, with exactly one it hands that
 * key's car id to the detail view, and with none it opens a different wallet deep link. The class
 * is itself a function from nullable CarFusionData to Unit, so it can be passed wherever such a
 * click lambda is expected. A null data object counts as zero keys.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailView
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.utils.LogUtils2

internal class DigitalCarKeyClickCallback(
    private val context: Context,
    private val carControlView: CarControlDetailView?
) : (CarFusionData?) -> Unit {

    /**
     * Opens the key detail page when exactly one car key exists, the wallet card list
     * when there are several and the car brand list when there is none.
     */
    override fun invoke(carFusionData: CarFusionData?) {
        LogUtils2.logDebugLong(TAG, "handleDigitalCarKeyClick,carFusionData=$carFusionData")
        // Each non-null key field adds one, so keySum ranges from 0 to 3; for example, Bluetooth
        // plus NFC gives 2 and leads to the card list.
        var keySum = 0
        if (carFusionData?.bluetoothCarKeyData != null) {
            keySum++
        }
        if (carFusionData?.nfcCarKeyData != null) {
            keySum++
        }
        if (carFusionData?.privateNfcCarKeyData != null) {
            keySum++
        }
        if (keySum > 1) {
            // The intent sets no action or component; it reaches the wallet only through the deep
            // link data plus the package restriction set below.
            val key = Intent()
            key.data =
                Uri.parse(WALLET_DEEPLINK_HOME)

            key.setPackage(AppUtils.getWalletPackageName(context))
            ComponentUtils.startActivitySafely(context, key)
        } else if (keySum == 1) {
            // With keySum at 1 only one field is non-null, so the else branch is reached only when
            // the private NFC key is the one present.
            when {
                carFusionData?.bluetoothCarKeyData != null -> {
                    LogUtils2.logDebugLong(TAG, "handleDigitalCarKeyClick,toWalletWelvoFenDetailActivity")
                    carFusionData?.bluetoothCarKeyData?.let {
                        // When carControlView is null nothing opens, and no wallet fallback is
                        // started.
                        carControlView?.toWalletWelvoFenDetailActivity(it.carId)
                    }
                }
                carFusionData?.nfcCarKeyData != null -> {
                    LogUtils2.logDebugLong(TAG, "handleDigitalCarKeyClick,toWalletNfcKeyDetailActivity")
                    carFusionData?.nfcCarKeyData?.let {
                        carControlView?.toWalletNfcKeyDetailActivity(it.carId)
                    }
                }
                else -> {
                    LogUtils2.logDebugLong(
                        TAG,
                        "handleDigitalCarKeyClick,goToWalletPrivateNfcDetailActivity"
                    )
                    carFusionData?.privateNfcCarKeyData?.let {
                        carControlView?.goToWalletPrivateNfcDetailActivity(it.carId)
                    }
                }
            }

        } else {
            // Reached when keySum is 0, which includes a null carFusionData.
            val key = Intent()
            key.data =
                Uri.parse(WALLET_DEEPLINK_TSP_SELECTED_CAR_BRAND)
            key.setPackage(AppUtils.getWalletPackageName(context))
            ComponentUtils.startActivitySafely(context, key)
        }
    }
}

private const val WALLET_DEEPLINK_HOME =
    "wallet://fintech/main/cardPackageList?utm_id=findp_20251231152300_1129"

private const val WALLET_DEEPLINK_TSP_SELECTED_CAR_BRAND =
    "wallet://fintech/entrance/carBrandList?returnToWalletIndex=false"

private const val TAG = "DigitalCarKeyPreference"
