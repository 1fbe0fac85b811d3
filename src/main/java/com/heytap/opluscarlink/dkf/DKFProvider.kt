/*
 * Exposes two suspend handlers, bindVehicle and deleteCarKey, which callers reach through the
 * content-method registry set up by AbstractContentProvider. Each handler reads string arguments
 * from the request bundle and answers with a bundle whose "code" is 0 on success or -1 on any
 * failure. bindVehicle checks a TORDEREN digital key before asking TORDERENVehicleControlManager
 * to bind it. deleteCarKey removes the matching car-control record through the
 * CarFusionDataUseCase held by the provider.
 */
package com.heytap.opluscarlink.dkf

import android.os.Bundle
import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.viewmodel.CarFusionDataUseCase
import com.heytap.opluscarlink.torderen.view.TORDERENVehicleControlManager
import com.heytap.opluscarlink.ocar.AbstractContentProvider
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.data.torderen.hasOnlyRkeFunctions
import com.oplus.carlink.data.torderen.hexToBytes
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.utils.LogUtils2
import androidx.core.os.bundleOf

class DKFProvider : AbstractContentProvider() {
    /**
     * Built once per provider instance and used by deleteCarKey both to list and to delete fusion
     * records.
     */
    private val carFusionDataUseCase = CarFusionDataUseCase(CarFusionDataManager.instance)

    companion object {
        private const val TAG = "DKFProvider"

        private const val CODE_FAIL = -1
        private const val CODE_SUCCESS = 0
        private const val KEY_CODE = "code"
        private const val KEY_KEY_ID = "key_id"
        private const val KEY_TYPE = "type"
        private const val KEY_SSO_ID = "sso_id"
    }

    override fun setup(contentMethodRegistry: AbstractContentProvider.ContentMethodSetup) {
        // Each handler is registered under its own Kotlin function name, so callers pass
        // "deleteCarKey" or "bindVehicle" as the method.
        contentMethodRegistry.register(
            this::deleteCarKey.name,
            this::deleteCarKey
        )

        contentMethodRegistry.register(
            this::bindVehicle.name,
            this::bindVehicle
        )

        LogUtils2.logDebugLong(TAG, "mContent:$context")
    }

    suspend fun bindVehicle(name: String?, bundle: Bundle?): Bundle {
        try {
            // Missing arguments and failed checks are thrown and caught below, so each of them
            // ends as code -1 with the throwable logged.
            val keyId = bundle?.getString(KEY_KEY_ID) ?: throw NullPointerException("key id is null")
            // The id is uppercased before hexToBytes, and the uppercase form is also the one
            // passed on to bindVehicle.
            val keyIdHex = keyId.uppercase()

            val type = bundle.getString(KEY_TYPE) ?: throw NullPointerException("type is null")
            LogUtils2.logDebugLong(TAG, "bindVehicle $type $keyIdHex")

            // Any other type skips all work and still returns success.
            if (type == "TORDEREN") {
                val keyIdBytes = keyIdHex.hexToBytes()
                val vehicleProfile = TORDERENDigitalKeyManager.getVehicleProfile(
                    keyIdBytes
                )

                // The BLE, pairing and permission checks apply only to profiles with just RKE
                // functions; a null profile, or one with other functions, binds straight away.
                if (vehicleProfile?.hasOnlyRkeFunctions() == true) {
                    if (TORDERENDigitalKeyManager.getKeyBleDisabled(keyIdBytes)) {
                        throw NullPointerException("key ble not enabled")
                    }

                    if (TORDERENDigitalKeyManager.needBluetoothPair(keyIdBytes)
                    ) {
                        throw NullPointerException("need bluetooth pair")
                    }

                    if (!TORDERENDigitalKeyManager.checkPermission(keyIdBytes)) {
                        throw NullPointerException("check permission is false")
                    }
                }

                // Falls back to the application context when the provider's context is null.
                val context = context ?: CarStatusUtils.applicationContext
                TORDERENVehicleControlManager.bindVehicle(context, keyIdHex)
            }

            return bundleOf(KEY_CODE to CODE_SUCCESS)
        } catch (t: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG, "bindVehicle", t)

            return bundleOf(KEY_CODE to CODE_FAIL)
        }
    }

    suspend fun deleteCarKey(name: String?, bundle: Bundle?): Bundle {
        return try {
            // type and ssoId must be present, but they are used only for logging.
            val keyId = bundle?.getString(KEY_KEY_ID) ?: throw NullPointerException("key id is null")
            val type = bundle.getString(KEY_TYPE) ?: throw NullPointerException("key type is null")
            val ssoId = bundle.getString(KEY_SSO_ID) ?: throw NullPointerException("sso id is null")

            LogUtils2.logDebugLong(TAG, "keyId = $keyId $type $ssoId")

            val list = carFusionDataUseCase.getAllCarFusionDataList()
            list.forEach {
                LogUtils2.logDebugLong(TAG, "keyId = ${it.ssoId} ${it.carControlData?.carId}")
            }

            // The first record whose carId equals keyId, ignoring case, is chosen; with no match
            // nothing is deleted and the result is still success.
            val vehicle = list.find {
                keyId.equals(it.carControlData?.carId, ignoreCase = true)
            }

            // Deletion is keyed by the record's deviceId, is limited to the car-control flag and
            // uses force false.
            vehicle?.let { fusion ->
                carFusionDataUseCase.delete(
                    uniqueId = fusion.deviceId,
                    flag = FusionFlag.CarControlFlag,
                    force = false
                )
            }

            bundleOf(KEY_CODE to CODE_SUCCESS)
        } catch (t: Throwable) {
            bundleOf(KEY_CODE to CODE_FAIL)
        }
    }
}
