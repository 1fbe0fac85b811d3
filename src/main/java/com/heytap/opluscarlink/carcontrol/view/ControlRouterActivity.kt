package com.heytap.opluscarlink.carcontrol.view

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.carlink.MarketDisplayType
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.deeplink.BluetoothParam
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.utils.CarActivityUtils
import app.cache.JsonCacheManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 跳转中转页
 */
class ControlRouterActivity : BaseVmActivity<VmEmpty, BaseVmDbActivity<VmEmpty, ViewDataBinding>>() {

    private fun handleRouteUnbindPage(paramStr: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            // The IO launch switches straight to Main, so parsing, starting the activity and
            // finish() all run on the main thread.
            withContext(Dispatchers.Main) {
                LogUtils2.logDebugLong(TAG, "handleRouteUnbindPage")
                var bluetoothParam: BluetoothParam? = null
                if (paramStr != null) {
                    bluetoothParam = JsonCacheManager.fromJson(BluetoothParam::class.java, paramStr)
                }
                val intent = Intent()
                // NEW_TASK lets this start from any context. CLEAR_TOP reuses an UnbindCarActivity
                // already in the task and clears the activities above it instead of stacking
                // another.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                // When paramStr is null, bluetoothParam stays null and the "carId" extra is put as
                // null.
                intent.putExtra("carId", bluetoothParam?.carId)
                intent.component = ComponentName(
                    this@ControlRouterActivity,
                    UnbindCarActivity::class.java
                )
                ComponentUtils.startActivitySafely(this@ControlRouterActivity, intent)
                // The router finishes right after handing off, so it never stays in the back
                // stack.
                finish()
            }
        }
    }

    /**
     * 跳转多车选择页面
     */
    private fun handleRouterCarChangePage() {
        lifecycleScope.launch {
            val intent = Intent()
            intent.component = ComponentName(
                this@ControlRouterActivity,
                MultiCarChangeActivity::class.java
            )
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("isNeedLauncherAnim", false)
            ComponentUtils.startActivitySafely(this@ControlRouterActivity, intent)
            finish()
        }
    }

    override fun finish() {
        super.finish()
        //掉多个activity的finish时，只有最后一个才会执行overridePendingTransition，所以使用noanim使其他页面不闪屏
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
    }

    companion object {
        private val TAG = "ControlRouterActivity"
    }

    class CompanyInfoCallback(private val controller: ControlRouterActivity) : (CompanyInfo) -> Unit {
        override fun invoke(companyInfo: CompanyInfo) {
            val controller = controller
            controller.bindCarModel.handleCompanyInfo(controller, companyInfo,
                { controller.finish() },
                {
                    // This is the complement of the START_CAR_BINDING check in
                    // CarBindingResultCallback.
                    if (controller.intent.action != "com.oplus.carlink.action.START_CAR_BINDING") {
                        CoroutineScope(Dispatchers.IO).launch {
                            CarActivityUtils.startCarActivity(
                                2,
                                controller
                            )
                        }
                    }
                })
        }
    }

    class CarBindingResultCallback(private val controller: ControlRouterActivity) : (Boolean) -> Unit {
        override fun invoke(isSuccess: Boolean) {
            if (isSuccess) {
                val controller = controller
                // Only START_CAR_BINDING launches pass 0 here after a successful bind. The
                // company-info path passes 2 only for other actions, so the two never both fire
                // for one intent.
                if (controller.intent.action == "com.oplus.carlink.action.START_CAR_BINDING") {
                    CoroutineScope(Dispatchers.IO).launch {
                        CarActivityUtils.startCarActivity(
                            0,
                            controller
                        )
                    }
                }
                controller.overridePendingTransition(
                    R.anim.push_up_enter,
                    R.anim.zoom_fade_exit
                )
                controller.finish()
            }
        }
    }

    class StartActivityCallback(private val controller: ControlRouterActivity) : (Intent?) -> Unit {
        override fun invoke(intent: Intent?) {
            // The result comes back through onActivityResult with request code 100.
            controller.startActivityForResult(intent, 100)
        }
    }

    class FinishOnTrueCallback(private val controller: ControlRouterActivity) : (Boolean) -> Unit {
        override fun invoke(isSuccess: Boolean) {
            // A false result leaves the router open.
            if (isSuccess) {
                controller.finish()
            }
        }
    }

    class DownloadCarAppCallback(private val controller: ControlRouterActivity) :
        (CompanyInfo) -> Unit {
        override fun invoke(companyInfo: CompanyInfo) {
            val controller = controller
            val message = controller.getString(R.string.download_car_app_to_open_car_key)
            val openCarAppDialogHelper = OpenCarAppDialogHelper(controller, companyInfo)
            openCarAppDialogHelper.buildDialog(message)
            val dialog: Dialog? = openCarAppDialogHelper.showDialog(
                DownloadDialogCancelAction(controller),
                DownloadDialogConfirmAction(controller, companyInfo)
            )
            if (dialog != null) {
                // The dismiss listener is attached only when showDialog returned a dialog.
                dialog.setOnDismissListener(DialogDismissListener2(controller, 1))
            }
        }
    }

    class DownloadDialogCancelAction(private val controller: ControlRouterActivity) : () -> Unit {
        override fun invoke() {
            // 0 equals Activity.RESULT_CANCELED.
            controller.setResult(0)
        }
    }

    class DownloadDialogConfirmAction(
        private val controller: ControlRouterActivity,
        private val companyInfo: CompanyInfo
    ) : () -> Unit {
        override fun invoke() {
            val controller = controller
            val bindCarModel = controller.bindCarModel
            ComponentUtils.openMarketDetail(
                controller, companyInfo.thirdpartyPkg,
                MarketDisplayType.HALF_SCREEN
            )
            // postValue delivers on the main thread later, so observers see true after the market
            // page has been asked to open.
            bindCarModel.marketOpened.postValue(true)
        }
    }

    class BindCarFailedCallback(private val controller: ControlRouterActivity) : (Boolean?) -> Unit {
        /**
         * This finishes whatever the argument is, including null.
         */
        override fun invoke(isSuccess: Boolean?) {
            LogUtils2.logDebugLong(TAG, "bind car failed!")
            controller.finish()
        }
    }
}
