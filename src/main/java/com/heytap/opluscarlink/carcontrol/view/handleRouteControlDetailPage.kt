/*
 * Routes a request to open a car's control detail page, based on the current account's cars stored
 * in the local database. A car whose id or associated id matches carId goes straight to the detail
 * page. Otherwise, unassociated cars of the resolved company that have no matching bluetooth key
 * are saved to shared preferences and AssociateCarActivity is opened. When no such cars remain,
 * the bind-car flow starts instead.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.ComponentName
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import app.carlink.WelvoFenManager
import app.cache.JsonCacheManager
import company.CompanyIdHelper
import app.carcontrol.data.CarDatabaseWrapper
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoUseCase
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.heytap.opluscarlink.commonlayer.utils.md5Encoder
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.carinfo.CarInfoDbRepositoryImpl
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The database read and the filtering run in the caller's coroutine context. Navigation is
 * launched separately on Main in lifecycleScope, so this function can return before any page
 * opens.
 */
suspend fun ControlRouterActivity.handleRouteControlDetailPage(
    carId: String,
    title: String?,
    nextOption: String?,
    companyId: String
) {
    // Only cars whose ssoid equals the current account's ssoid are considered, both for the cached
    // match and for the association list.
    val ssoid = AccountManager.getInstance().getSsoid()
    val carInfoDao = (CarLinkDatabase.getInstance(this) as CarDatabaseWrapper).carInfoDao()
    val carInfos = CarInfoUseCase(CarInfoDbRepositoryImpl(carInfoDao)).getCarInfoList()
        .filter { it.ssoid == ssoid }
    val cachedCarInfo =
        carInfos.find { it.carId == carId || it.associatedCarId == carId }
    LogUtils2.debugLong("ControlRouterActivity", "cachedCarInfo:$cachedCarInfo,carId:$carId")
    lifecycleScope.launch(Dispatchers.Main) {
        if (cachedCarInfo != null)
            bindCarModel.startControlDetail(this@handleRouteControlDetailPage, cachedCarInfo.carId, title, nextOption)
        else {
            // The resolved id, not the raw companyId, is used to filter cars and is passed to
            // startBindCar; the raw companyId is still used for the bluetooth key lookup.
            val realCompanyIdForRequest =
                CompanyIdHelper.resolveCarControlCompanyId(companyId, ControlType.APP.type)
            val showAssociatedCarInfos =
                getNotAssociatedCarInfosByCompanyId(
                    carInfos,
                    realCompanyIdForRequest,
                    companyId,
                    ssoid
                )
            // A null result and an empty list both fall through to the bind-car branch.
            if (!showAssociatedCarInfos.isNullOrEmpty()) {
                // The list is written before the activity starts, so AssociateCarActivity can read
                // it under this preference name and key.
                SpUtils.putString(
                    this@handleRouteControlDetailPage,
                    "sp_common_name",
                    "key_associate_carinfos",
                    JsonCacheManager.toJson(showAssociatedCarInfos)
                )
                LogUtils2.debugLong("ControlRouterActivity", "goAssociateCarActivity")
                val intent = Intent()
                intent.putExtra("key_associate_car_id", carId)
                if (!title.isNullOrEmpty()) {
                    intent.putExtra("device_title", title)
                }
                if (!nextOption.isNullOrEmpty()) {
                    intent.putExtra("next_option", nextOption)
                }
                intent.setComponent(
                    ComponentName(
                        this@handleRouteControlDetailPage,
                        AssociateCarActivity::class.java
                    )
                )
                // CLEAR_TASK together with NEW_TASK replaces any existing task stack with the
                // associate page.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                ComponentUtils.startActivitySafely(this@handleRouteControlDetailPage, intent)
                this@handleRouteControlDetailPage.finish()
            } else {
                bindCarModel.startBindCar(
                    this@handleRouteControlDetailPage,
                    title,
                    realCompanyIdForRequest,
                    carId,
                    nextOption
                )
            }
        }
    }
}

// Cars of the company that are not associated yet and have no bluetooth key of this account.
private fun ControlRouterActivity.getNotAssociatedCarInfosByCompanyId(
    carInfos: List<CarInfo>,
    realCompanyId: String,
    companyId: String,
    ssoid: String
): List<CarInfo>? {
    // Cars that already have an associatedCarId are excluded, so only cars still open for
    // association are offered.
    val notAssociatedCarInfos =
        carInfos.filter { it.companyId == realCompanyId && it.associatedCarId == null }
    if (notAssociatedCarInfos.isEmpty()) {
        LogUtils2.debugLong("ControlRouterActivity", "getNotAssociatedCarInfosByCompanyId car infos is null")
        return null
    }
    val bluetoothKeys = WelvoFenManager.getInstance(this).getKeysByCompany(companyId)
    if (bluetoothKeys.isEmpty()) {
        LogUtils2.debugLong("ControlRouterActivity", "bluetoothKeys is null,companyId:$companyId")
        // With no bluetooth keys for the company, every unassociated car is kept.
        return notAssociatedCarInfos
    }
    // A car is dropped when a key has the same carId and an ssoid equal, ignoring case, to
    // ssoid.md5Encoder(). For example, with cars X and Y and one such key for X, only Y is
    // returned.
    return notAssociatedCarInfos.filter { info ->
        val welvoFen = bluetoothKeys.find {
            it.carId == info.carId && it.ssoid.equals(ssoid.md5Encoder(), ignoreCase = true)
        }
        LogUtils2.debugLong("ControlRouterActivity", "carId:${info.carId},welvoFen=${welvoFen?.carId}")
        welvoFen == null
    }
}
