/*
 * Routes a deep-link Uri to a car control page. It parses the JSON in the "param" query parameter
 * into DetailParam and sends a "torderen" type to car-key binding. Otherwise it opens the detail
 * page through bindCarModel, or through handleRouteControlDetailPage on the main dispatcher when a
 * companyId is present.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.net.Uri
import android.text.TextUtils
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.viewmodel.BindCarModel
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.entity.deeplink.DetailParam
import com.oplus.carlink.domain.utils.LogUtils2
import app.cache.JsonCacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun ControlRouterActivity.handleIntent(data: Uri) {
        val uri = data
        val param = uri?.getQueryParameter("param")
        // A missing or empty param closes the activity at once.
        if (TextUtils.isEmpty(param)) {
            LogUtils2.logWarning("ControlRouterActivity", "param is empty")
            finish()
            return
        }
        val detailParam: DetailParam? = param?.let { JsonCacheManager.fromJson(DetailParam::class.java, it) }
        // TextUtils.equals returns false for a null detailParam, so the !! below is reached only
        // with a parsed value.
        if (TextUtils.equals(detailParam?.type, "torderen")) {

            // 车钥匙流转
            bindTorderenCarKey(detailParam!!)
            return
        }
        // When detailParam is null, carId and name become empty strings and nextControl is null;
        // these values feed the last fallback and the non-null branch.
        val carId = detailParam?.carId ?: ""
        val name = detailParam?.title ?: ""
        val nextControl = detailParam?.nextOption
        val companyId = detailParam?.companyId
        LogUtils2.logDebugLong("ControlRouterActivity", "DetailParam:$detailParam")
        // When param did not parse, the car is picked in this order: the cached default car, then
        // the cached car flagged isCurrentCar, then empty carId and name.
        if (detailParam == null) {
            LogUtils2.logDebugLong("ControlRouterActivity", "detailParam == null, get cache carInfo")
            val defaultCarInfo = CarStateManager.getInstance().getDefaultCarInfo()
            if (defaultCarInfo != null) {
                bindCarModel.routeControlDetail(this@handleIntent, defaultCarInfo.carId, defaultCarInfo.name, null)
            } else {
                val commonCarList = CarControlManager.getInstance().getCachedCarInfo(null)
                val controlCarInfo = commonCarList?.firstOrNull { it.isCurrentCar }
                if (controlCarInfo != null) {
                    LogUtils2.logDebugLong("ControlRouterActivity", "defaultCarInfo == nul, handleRouteControlDetailPage")
                    bindCarModel.routeControlDetail(
                        this@handleIntent,
                        controlCarInfo.carId,
                        controlCarInfo.name,
                        null
                    )
                }else{
                    bindCarModel.routeControlDetail(this@handleIntent, carId, name, nextControl)
            }

        }
    } else {
        if (companyId != null) {
            // Runs in the activity's lifecycle scope, so this function returns before routing
            // finishes, and the job is cancelled along with that lifecycle.
            this@handleIntent.lifecycleScope.launch(Dispatchers.Main) {
                    this@handleIntent.handleRouteControlDetailPage(
                        carId,
                        name,
                        nextControl,
                        companyId
                    )
            }
        } else {
            bindCarModel.routeControlDetail(this@handleIntent, carId, name, nextControl)
        }
    }
}
