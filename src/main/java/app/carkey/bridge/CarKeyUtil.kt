/*
 * Handles three operations on a stored car key, each taking request extras and returning a Bundle
 * whose "result_code" carries the outcome: switching the key's discovery on or off, reading that
 * switch back, and setting its open card status. Each operation looks the key up by "carId" in
 * WelvoFenManager. Each write builds a new BluetoothKey over a copy of the stored key's bundle and
 * passes it to addKey, all under sLock. The two write operations refuse teen accounts, detected
 * through isTeenAccount, with -1 before the lock is taken.
 */
package app.carkey.bridge

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.carlink.WelvoFenManager
import carlink.CarKeyBroadcaster
import carlink.oaf.discovery.DiscoverManager
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.utils.LogUtils2
import carkey.BluetoothKey

object CarKeyUtil {

    private const val TAG = "CarKeyUtil"
    /**
     * Shared monitor for the three key operations; holding it across read, copy and addKey stops
     * two callers from both copying the same old bundle and one overwriting the other's change.
     */
    val sLock = Any()

    /**
     * 开启或关闭
     */
    fun enableOrDisableWelvoFen(context: Context, extras: Bundle?): Bundle {
        // Result codes are 0 when discovery was updated and saved, 1 for missing extras, unknown
        // carId, a failed update or a failed save, and -1 for a teen account.
        val bundle = Bundle()

        extras ?: run {
            LogUtils2.logDebugLong(TAG, "enableOrDisableWelvoFen: extras is null")
            bundle.putInt("result_code", 1)
            return bundle
        }

        val carId = extras.getString("carId")
        val companyId = extras.getString("companyId")
        // 新的 state
        val enable = extras.getBoolean("enable")

        val welvoFenManager =
            WelvoFenManager.getInstance(context.applicationContext)

        // This first lookup is outside the lock and only decides whether the key exists and, for a
        // teen account, which key to unbind.
        val welvoFen = welvoFenManager.getKey(carId)
        if (welvoFen == null) {
            bundle.putInt(
                "result_code",
                1
            )
            return bundle
        }

        val isTeenMode = isTeenAccount()
        if (isTeenMode) {
            LogUtils2.logDebugLong(TAG, "enableOrDisableWelvoFen: teen account")
            // The teen path removes the key, broadcasts its unbinding and drops it from discovery,
            // so the key is withdrawn rather than toggled.
            welvoFenManager.removeKey(carId!!)
            val keyList = arrayListOf<BluetoothKey>(welvoFen)
            CarKeyBroadcaster.getInstance(context.applicationContext)
                .sendUnbindBroadcast(keyList)
            DiscoverManager.getInstance(context.applicationContext)
                .unregisterDevices(keyList)
            bundle.putInt(
                "result_code",
                -1
            )
            return bundle
        }

        synchronized(sLock) {
            // The key is read again under the lock so the copy below starts from the latest stored
            // bundle; if it vanished since the first lookup the call returns 1.
            val welvoFen = welvoFenManager.getKey(carId) ?: run {
                bundle.putInt("result_code", 1)
                return bundle
            }
            val discoverManager: DiscoverManager =
                DiscoverManager.getInstance(context.applicationContext)
            // True from updateDiscovery gives 0 and false gives 1; only 0 goes on to log, upload
            // statistics and persist the new state.
            val resultCode: Int = if (discoverManager.updateDiscovery(welvoFen, enable)) {
                0
            } else {
                1
            }
            if (resultCode == 0) {
                LogUtils2.logInfo(
                    TAG, "enableOrDisableWelvoFen: " +
                            "carID[" + carId + "], companyId[" + companyId
                            + "], enable = " + enable
                )

                StatisticsUtils.WelvoFenStatistics.uploadWelvoFenEnable(
                    enable,
                    carId,
                    companyId
                )

                try {
                    // This local bundle shadows the result bundle: it is a copy of the key's data,
                    // so the stored key's own bundle is left unchanged before addKey.
                    val bundle = Bundle(welvoFen.bundle)
                    // true 表示开启， false表示关闭
                    bundle.putBoolean("state", enable)
                    val newWelvoFen = BluetoothKey()
                    newWelvoFen.bundle = bundle
                    welvoFenManager.addKey(newWelvoFen)
                } catch (e: Exception) {
                    LogUtils2.logErrorWithTag(
                        TAG,
                        "update database error!" + e.message
                    )
                    // This writes to the outer result bundle, after discovery has already been
                    // updated.
                    bundle.putInt(
                        "result_code",
                        1
                    )
                    return bundle
                }

            } else {
                // When the discovery update fails, nothing is saved and the error is reported with
                // the requested state.
                StatisticsUtils.uploadError(
                    TAG, companyId, carId,
                    "enableOrDisableWelvoFen failed: $enable"
                )
            }
            bundle.putInt("result_code", resultCode)
            return bundle
        }
    }

    fun getWelvoFenState(context: Context, extras: Bundle?): Bundle {
        val bundle = Bundle()
        // 3 is the default answer, left in place when extras are missing or no key is stored for
        // carId.
        val resultCode: Int = 3
        bundle.putInt("result_code", resultCode)
        extras ?: run {
            LogUtils2.logDebugLong(TAG, "getWelvoFenState: extras is null")
            return bundle
        }

        val carId = extras.getString("carId")
        val companyId = extras.getString("companyId")

        synchronized(sLock) {

            val welvoFenManager =
                WelvoFenManager.getInstance(context.applicationContext)
            val welvoFen = welvoFenManager.getKey(carId)
            if (welvoFen != null) {
                //数据库里面的数据中，true 表示开启， false表示关闭
                val state = welvoFen.bundle.getBoolean("state", true)
                val resultCode2 =
                    if (state) 0 else 1
                bundle.putInt(
                    "result_code", resultCode2
                )
                return bundle
            }
        }
        return bundle
    }

    /**
     * 是否为青少年模式
     */
    fun isTeenAccount(): Boolean {
        // Returns the cached teen flag; an AccountException or InterruptedException is logged and
        // treated as not a teen account, while other exceptions reach the caller.
        try {
            return AccountManager.getInstance().isTeenAccountCacheNonSuspend
        } catch (e: AccountException) {
            LogUtils2.logError("AccountException: ${e.message}")
        } catch (e: InterruptedException) {
            LogUtils2.logError("InterruptedException: ${e.message}")
        }
        return false
    }

    fun setOpenCardStatus(context: Context, extras: Bundle?): Bundle {
        // Result codes are 0 when saved, 1 for missing extras, an unknown carId or a failed save,
        // and -1 for a teen account.
        val bundle = Bundle()

        extras ?: run {
            StatisticsUtils.uploadError(
                TAG,
                null,
                null,
                "setOpenCardStatus: extras is null"
            )
            bundle.putInt("result_code", 1)
            return bundle
        }

        // Unlike enableOrDisableWelvoFen, a teen account here only gets a refusal, and the key
        // is kept.
        if (isTeenAccount()) {
            StatisticsUtils.uploadError(
                TAG,
                null,
                null,
                "setOpenCardStatus: teen account"
            )
            bundle.putInt(
                "result_code",
                -1
            )
            return bundle
        }

        val carId = extras.getString("carId")
        val ssoId = extras.getString("ssoid")
        val companyId = extras.getString("companyId")
        val openCardStatus =
            if (extras.getBoolean("enable")) {
                1
            } else {
                0
            }

        synchronized(sLock) {
            val welvoFenManager =
                WelvoFenManager.getInstance(context.applicationContext)

            val welvoFen: BluetoothKey? =
                welvoFenManager.getKey(carId)
            if (welvoFen != null) {
                // 存储的状态与 enable 相反：开启为 0，关闭为 1
                val tmpOpenCardStatus: Int = openCardStatus xor 1
                val bundle2 = Bundle(welvoFen.bundle)
                bundle2.putInt("open_card_status", tmpOpenCardStatus)

                var newBluetoother: BluetoothKey = BluetoothKey()
                newBluetoother.bundle = bundle2

                // The ssoid is only overwritten when the request carries a non-empty one;
                // otherwise the value from the copied bundle is kept.
                if (!TextUtils.isEmpty(ssoId)) {
                    // 更新SSOID
                    bundle2.putString("ssoid", ssoId)
                    newBluetoother = BluetoothKey()
                    newBluetoother.bundle = bundle2
                }

                try {
                    welvoFenManager.addKey(newBluetoother)
                    bundle.putInt("result_code", 0)
                    StatisticsUtils.uploadError(
                        TAG,
                        companyId,
                        carId,
                        "setOpenCardStatus: ssoid = $ssoId, openCardStatus = $tmpOpenCardStatus"
                    )
                } catch (e: Exception) {
                    StatisticsUtils.uploadError(
                        TAG,
                        companyId,
                        carId,
                        "setOpenCardStatus: update database error!${e.message}"
                    )
                    bundle.putInt(
                        "result_code",
                        1
                    )
                }
                return bundle
            } else {
                StatisticsUtils.uploadError(
                    TAG,
                    companyId,
                    carId,
                    "setOpenCardStatus: carId does not exist"
                )
                bundle.putInt("result_code", 1)
            }
        }
        return bundle
    }
}
