/*
 * Answers, through ContentProvider.call, whether the user has a car that can take a navigation
 * handoff. The query, insert, update, delete and getType entry points are stubs that return null
 * or zero. Only the hasCar method does work. It checks the fusion data list first, and only when
 * nothing matches does it fall back to the account's cars stored in the database, checked against
 * cached car status. The result goes back as a boolean under resultCode, and every call also
 * uploads its result and duration.
 */
package com.heytap.opluscarlink.carcontrol.portal

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import androidx.core.os.bundleOf

import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.carinfo.CarInfoDbRepositoryImpl
import com.oplus.carlink.domain.utils.LogUtils2

import kotlinx.coroutines.runBlocking

class PortalProvider : ContentProvider() {

    companion object {
        private const val TAG = "PortalProvider"
        const val METHOD_HAS_CAR = "hasCar"
        const val KEY_RESULT_CODE = "resultCode"
    }

    override fun onCreate(): Boolean {
        LogUtils2.logInfo(TAG, "onCreate")
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0

    @SuppressLint("ContentProviderCall")
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        LogUtils2.logDebugLong(TAG, "method: $method")
        // Unknown methods get an empty Bundle, so a caller reading resultCode with getBoolean sees
        // false.
        return when (method) {
            METHOD_HAS_CAR -> handleHasCar()
            else -> Bundle()
        }
    }

    private fun handleHasCar(): Bundle {
        // runBlocking holds the calling binder thread until both lookups and the upload finish.
        return runBlocking {
            val startTimeStamp = System.currentTimeMillis()
            // An empty list gives false, and a null carConnectData or aggregationData counts as
            // not supported.
            var hasCar = CarFusionDataManager.getAllCarFusionDataList().any {
                it.carConnectData?.aggregationData?.isSupportNaviHandoff == true
            }
            LogUtils2.logDebugLong(TAG, "handleHasCar car+ isSupportNaviHandoff $hasCar")
            // 查询账户下绑定的车辆
            if (!hasCar && context != null) {
                // An empty ssoid skips the database lookup, leaving hasCar false.
                val ssoId = AccountManager.getInstance().getSsoid()
                if (ssoId.isNotEmpty()) {
                    val database = CarLinkDatabase.getInstance(context!!)
                    val dao = database.carInfoDao()
                    val carInfoList = CarInfoDbRepositoryImpl(dao).findCar(ssoId)
                    // A stored car qualifies only when it has a cached status and both the stored
                    // record and that status support sending an address. A car with no cached
                    // status never counts.
                    hasCar = carInfoList.any {
                        val carStatus =
                            CarStateManager.getInstance().getCarStatusCached(it.carId)
                        carStatus != null && it.isSupportSendAddress && carStatus.isSupportSendAddress
                    }
                    LogUtils2.logDebugLong(
                        TAG,
                        "handleHasCar carInfo isSupportNaviHandoff $hasCar"
                    )
                }
            }
            // Covers both lookups, so the time is larger whenever the database fallback ran.
            val measureTime = System.currentTimeMillis() - startTimeStamp

            // Sent on every call, whether the answer is true or false.
            StatisticsUtils.uploadError(
                TAG,
                null,
                null,
                "handleHasCar:$hasCar,measureTime:$measureTime"
            )
            bundleOf(
                KEY_RESULT_CODE to hasCar
            )
        }
    }
}
