/*
 * Asks the user to authorize a target app, named by the launching intent, and routes onward once a
 * car is bound. onCreate reads the company id and package extras and binds the car-control service
 * through AuthViewModel. It then registers two LiveData observers, shows a loading dialog and
 * fetches company info on the IO dispatcher. The company-info code hides the loading dialog and
 * then either finishes or builds the authorization panel. The bind result then navigates by the
 * stored origin, offers a retry snack bar, or relabels the confirm button as a retry. The panel
 * fields are shared by showAuthPanel2, dismissAuthPanel and finish, and finish also clears the
 * stored origin state.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.snackbar.COUISnackBar
import com.garberex.appcompat.uiutil.AnimLevel
import com.google.gson.Gson
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.AuthViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.carlink.utils.CarActivityUtils
import app.CarStatusUtils
import app.carcontrol.listeners.AuthAgreementClickListener
import app.carcontrol.listeners.AuthVerifyClickListener
import carcontrol.clicks.CarControlClickHandler
import dialog.AlertPanelBuilder
import theme.ThemeAttrResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// 处理用户授权和绑定操作的 Activity
class AuthActivity : BaseTransparentActivity() {
    /**
     * Read from the intent in onCreate, and empty when the extra is absent. It is passed to
     * fetchCompanyInfo and to the bind event sent for result code 3.
     */
    var companyId: String? = null //公司id
    /**
     * Package of the app asking for authorization; its icon and label fill one side of the panel.
     * Empty when the intent lacks the extra.
     */
    var targetPackage: String = ""

    /**
     * When true, a result code of 1 finishes the activity instead of offering the retry snack bar.
     */
    var panelHandled = false
    /**
     * Set true just before the panel is dismissed on result codes 1 and 2, and set false again by
     * changePanelMode before the panel is rebuilt.
     */
    var panelDismissed = false    // 面板是否被关闭
    /**
     * Nulled together with panelDialog in dismissAuthPanel; showAuthPanel2 always creates a new
     * builder instead of reusing this one.
     */
    var panelBuilder: AlertPanelBuilder? = null  // 面板构建器
    var panelDialog: AlertDialog? = null   // 面板对象

    /**
     * Set by the retry action of the bind-failure snack bar (CarControlClickHandler kind 1): the
     * panel comes back by the user's hand, not by itself.
     */
    var isManualSwitch = false
    var isAutoSwitch = false

    /**
     * Held so the bind-result observer can re-enable it and replace its text with the retry label;
     * it stays null until showAuthPanel2 has run.
     */
    var confirmButton: COUIButton? = null
    var cancelButton: TextView? = null

    // 使用 lazy 在首次访问时创建 AuthViewModel
    val viewModel: AuthViewModel by lazy {

        // 获取 CarControlModelFactory 实例
        val factory = CarControlModelFactory.getInstance(application)

        // 通过 ViewModelProvider 和工厂获取 AuthViewModel 实例
        ViewModelProvider(this, factory).get(AuthViewModel::class.java)
    }

    // 跳转到控车详情页
    fun handleRouteControlDetailPage(
        deviceId: Int?,
        carId: String
    ) {
        // Opens the detail page with the device id as a string, or null, and the new-task flag.
        LogUtils2.logDebugLong(TAG, "handleRouteControlDetailPage:carId=$carId,deviceId=$deviceId")
        CarControlDetailActivity.start(
            this,
            carId,
            deviceId?.toString(),
            null,
            false,
            null,
            Intent.FLAG_ACTIVITY_NEW_TASK
        )
        // This runs the overridden finish, which resets the stored origin and stored id and
        // dismisses the panel.
        finish()
    }

    /**
     * With no dialog showing, the dismiss call is skipped and the fields are simply nulled again,
     * so repeated calls from finish and the result branches only clear state.
     */
    fun dismissAuthPanel() {
        panelDialog?.dismiss()
        panelDialog = null
        panelBuilder = null
    }

    /** The snack bar's retry: the authorization panel is shown again. */
    fun changePanelMode() {
        // Cleared before the rebuild so the flag again describes a visible panel.
        panelDismissed = false
        showAuthPanel2()
    }

    // 展示授权面板
    fun showAuthPanel2() {
        LogUtils2.logInfo(TAG, "showAuthPanel()")
        // A fresh builder and a freshly inflated view are made on every call, so a retry replaces
        // the old panel references instead of reusing them.
        var authPanelBuilder = AlertPanelBuilder(this)
        authPanelBuilder.setAnimLevel(true, AnimLevel.ULTRA_LOW_END)
        panelBuilder = authPanelBuilder
        val dialogView: View = LayoutInflater.from(this).inflate(R.layout.auth_panel, null)
        confirmButton = dialogView.findViewById(R.id.confirm_button)
        cancelButton = dialogView.findViewById(R.id.cancelBtn)
        // requireViewById throws if the id is missing from auth_panel; the two button lookups
        // above only yield null, and their listeners are then skipped.
        val privacyTv: TextView = dialogView.requireViewById(R.id.privacyTv)
        val targetAppIv: AppCompatImageView = dialogView.requireViewById<AppCompatImageView>(R.id.targetAppIv)
        val targetAppName: TextView = dialogView.requireViewById(R.id.targetAppName)
        val carlinkIv = dialogView.requireViewById<AppCompatImageView>(R.id.carlinkIv)
        val carlinkName: TextView = dialogView.requireViewById(R.id.carLinkName)

        val appName: String = this.getString(R.string.app_name)
        val protocol: String = this.getString(R.string.protocol_for_auth)
        // The protocol text is inserted into the details string, and only its first occurrence is
        // tinted. For example, with "Read X now" and protocol "X", the span runs from 5 to 5 + 1 =
        // 6.
        val privacy: String = this.getString(R.string.details_with_auth_car_app, protocol)
        val spannedPrivacy = SpannableString(privacy)
        val color = ForegroundColorSpan(ThemeAttrResolver.resolveColor(R.attr.couiColorLabelTheme, this))
        val color1 = privacy.indexOf(protocol, 0, false)
        val color2 = privacy.indexOf(protocol, 0, false)
        spannedPrivacy.setSpan(color, color1, color2 + protocol.length, 33)
        privacyTv.text = spannedPrivacy

        // A missing icon is only logged, and the image view keeps whatever the layout supplies.
        val targetDrawable = AppUtils.getAppIcon(this, targetPackage)
        if (targetDrawable != null) {
            targetAppIv.setImageDrawable(targetDrawable)
        } else {
            LogUtils2.logDebugLong(TAG, "Target app drawable is null")
        }
        targetAppName.text = AppUtils.getAppName(this, targetPackage)
        // The same icon and name lookup is done for this app's own package, shown opposite the
        // target app.
        val carlinkDrawable = AppUtils.getAppIcon(this, this.packageName)
        if (carlinkDrawable != null) {
            carlinkIv.setImageDrawable(carlinkDrawable)
        } else {
            LogUtils2.logDebugLong(TAG, "CarLink drawable is null")
        }
        carlinkName.text = AppUtils.getAppName(
            this,
            this.packageName
        )

        authPanelBuilder?.let {
            it.setAnimLevel(true, AnimLevel.ULTRA_LOW_END)
            it.setPanelTitle(this.getString(R.string.tips_auth_app, appName))
            it.setView(dialogView)
            it.setOnDismissListener(AuthDismissListener(0, this))
        }

        confirmButton?.setOnClickListener(//confirmButton点击监听：TopTipsCloseListener
            TopTipsCloseListener(0, this)
        )
        cancelButton?.setOnClickListener(
            AuthVerifyClickListener(1, this)
        )
        privacyTv.setOnClickListener(
            AuthAgreementClickListener(1, this)
        )
        // show() returns the dialog, which is kept in panelDialog so that dismissAuthPanel can
        // close it later.
        panelDialog = authPanelBuilder?.show()
    }

    companion object {
        private const val TAG = "AuthActivity"
    }

    override fun onConfigurationChanged(newConfig: Configuration) { //系统配置改变时被调用
        LogUtils2.logDebugLong(TAG, "onConfigurationChanged.")
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) { //创建时执行的方法
        super.onCreate(savedInstanceState)
        LogUtils2.logDebugLong(TAG, "onCreate.")
        title = ""
        // Both extras default to an empty string, so later code never receives null from a missing
        // extra.
        companyId = (intent?.getStringExtra("oplus.carlink.auth.extra.companyId") ?: "")  //公司id
        targetPackage = (intent?.getStringExtra("oplus.carlink.auth.extra.package") ?: "")

        // The service is bound before the observers are registered and before the company fetch
        // starts.
        viewModel.bindCarControlService()

        viewModel.resultLiveData.observe(//绑定完成的结果
            this,
            LambdaObserver { result: Pair<Int, String?> ->
                confirmButton?.isEnabled = true
                // 停止计时
                LogUtils2.logDebugLong("AuthViewModel", "finishTiming")
                // The view model's timer is stopped and dropped on every result, whatever its
                // code.
                viewModel.timer?.cancel()
                viewModel.timer = null
                LogUtils2.logInfo(TAG, "AuthResult = " + result.first)
                // Codes outside 1 to 4 only re-enable the button and stop the timer.
                when (result.first) {
                    2 -> { // 绑定成功
                        LogUtils2.logDebugLong(TAG, "CarInfo:" + result.second)
                        // Runs in lifecycleScope, so this work is tied to the activity's
                        // lifecycle. result.second is parsed as CarInfo JSON.
                        this.lifecycleScope.launch {
                            val carInfo = Gson().fromJson(result.second, CarInfo::class.java)
                            // The origin and the deep link are read before setFromOrigin(0) below
                            // resets the stored origin, so the routing below still sees the value
                            // from the launch.
                            val fromWhere = CarActivityUtils.getFromOrigin()
                            val jumpOriginUrl: String = SpUtils.getString(
                                this@AuthActivity, "sp_control", "sdk_jump_deeplink", ""
                            ) ?: ""
                            // The bind notification goes through a separate IO scope that is not
                            // tied to the activity, so finishing does not cancel it.
                            CoroutineScope(Dispatchers.IO).launch {
                                CarControlManager.getInstance()
                                    .notifyCarBindOrUnbindEvent(true, 0, carInfo.companyId, carInfo.carId)
                            }
                            CarActivityUtils.setFromOrigin(0, this@AuthActivity)
                            LogUtils2.logDebugLong(TAG, "fromOrigin:$fromWhere,$jumpOriginUrl")
                            // The flag is set before the dismiss so the panel is already marked
                            // closed while it goes away.
                            panelDismissed = true
                            dismissAuthPanel() //关闭面板
                            // 订阅检查
                            if (viewModel.isCanSubscribe()) {
                                if (viewModel.showSubscribeDialog(this@AuthActivity)) {
                                    viewModel.subscribe(this@AuthActivity)
                                }
                            }
                            // Origin 1 goes to the home page, 2 and 3 open the detail page, and 4
                            // opens the saved deep link. Any other value, including the reset
                            // value 0, calls autoBind with the parsed car.
                            when (fromWhere) {
                                1 -> {
                                    // 进入首页
                                    ComponentUtils.goToHomePage(CarStatusUtils.applicationContext)
                                }

                                2 -> {
                                    val carId = carInfo.carId
                                    // With a stored id, handBind is tried first; an empty id or a
                                    // null device id falls back to opening the detail page without
                                    // a device.
                                    val welvoFenId = CarActivityUtils.getWelvoFenId(this@AuthActivity)
                                    LogUtils2.logDebugLong(
                                        TAG,
                                        "welvoFenId：$welvoFenId,companyId:${carInfo.companyId}"
                                    )
                                    if (welvoFenId.isNullOrEmpty()) {
                                        handleRouteControlDetailPage(null, carId)
                                    } else {
                                        val deviceId = viewModel.handBind(carInfo.companyId, carId, welvoFenId)
                                        if (deviceId != null) {
                                            handleRouteControlDetailPage(deviceId, carId)
                                            androidx.core.util.CommonUtils.boxInt(deviceId)
                                        } else {
                                            LogUtils2.logDebugLong(TAG, "hand bind is null")
                                            handleRouteControlDetailPage(null, carId)
                                        }
                                    }
                                }

                                3 -> {
                                    val carId = carInfo.carId
                                    handleRouteControlDetailPage(null, carId)
                                }

                                4 -> {
                                    LogUtils2.logDebugLong(TAG, "jumpToCallActivity:$jumpOriginUrl")
                                    // With an empty link nothing is started, and the activity just
                                    // finishes below.
                                    if (jumpOriginUrl.isNotEmpty()) {
                                        val callIntent = Intent()
                                        callIntent.data = Uri.parse(jumpOriginUrl)
                                        ComponentUtils.startActivitySafely(this@AuthActivity, callIntent)
                                    }
                                }

                                else -> {
                                    viewModel.autoBind(carInfo)
                                }
                            }
                            // Every origin branch ends here. For origins 2 and 3 the detail helper
                            // has already called finish once.
                            finish()
                        }
                    }


                    1 -> { // 绑定失败
                        if (!panelHandled) {
                            panelDismissed = true //panelDismissed： 面板是否被关闭
                            dismissAuthPanel() //执行 dismissAuthPanel() 方法来关闭授权面板
                            //显示一个操作提示消息
                            val snackBar = COUISnackBar.make(
                                window.decorView.rootView,
                                getString(R.string.toast_bind_car_fail),
                                2000
                            )
                            // The retry action goes to CarControlClickHandler kind 1, and status
                            // changes go to a CarControlDetailView built on this activity.
                            snackBar.setOnAction(
                                snackBar.resources.getString(R.string.retry),
                                // 点击"重试"
                                CarControlClickHandler(1, this)
                            )
                            // SnackBar 状态变化监听
                            snackBar.setOnStatusChangeListener(CarControlDetailView(
                                this
                            ))
                            snackBar.show()
                        } else {
                            finish() //结束当前的 AuthActivity
                        }
                    }

                    // The panel stays up with its confirm button relabelled as retry, and the
                    // result message is shown. A failed bind event is then reported with the
                    // requested company id and an empty car id. Code 4 does the same without the
                    // event.
                    3 -> {
                        val retry = this.getString(R.string.retry)
                        confirmButton?.text = retry
                        CarStatusUtils.showToastMessage(result.second)
                        // Unlike the notification in the code 2 branch, this call runs directly on
                        // the observer's thread.
                        CarControlManager.getInstance()
                            .notifyCarBindOrUnbindEvent(true, -1, companyId, "")
                    }

                    4 -> {
                        val retry = this.getString(R.string.retry)
                        confirmButton?.text = retry
                        CarStatusUtils.showToastMessage(result.second)
                    }
                }
            }
        )

        viewModel.codeLiveData.observe( //获取公司信息的结果
            this,
            LambdaObserver { code: Int? ->
                this.hideLoadingDialog(
                    dismissCallback = {
                        if (code == null || code != 0) {
                            // These branches run in the dismiss callback, after the loading dialog
                            // is gone. Any null or non-zero code finishes the activity, and only
                            // 6004 and 6010 show a toast first.
                            if (code == 6004) {
                                CarStatusUtils.showToastResId(R.string.net_error)
                            } else if (code == 6010) {
                                CarStatusUtils.showToastResId(R.string.not_supported_function)
                            } else {
                                LogUtils2.logDebugLong(TAG, "fetch company info error:$code")
                            }
                            finish()
                        } else {
                            showAuthPanel2()  //授权面板
                        }
                    }
                )
            })

        // The loading dialog shown here is hidden by the codeLiveData observer, whatever code
        // arrives.
        showLoadingDialog(true)

        // The fetch runs off the main thread, and its outcome reaches the activity only through
        // codeLiveData.
        this.lifecycleScope.launch(Dispatchers.IO) {//获取公司信息
            viewModel.fetchCompanyInfo(companyId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logInfo(TAG, "onDestroy.")
    }

    override fun onStop() {
        LogUtils2.logInfo(TAG, "onStop.")
        super.onStop()
    }

    /**
     * Every exit path comes through here, including back and the failure branch. The stored origin
     * and id are reset so a later launch does not read this run's values.
     */
    override fun finish() { //结束当前Activity
        super.finish() //调用父类的 finish() 方法
        LogUtils2.logInfo(TAG, "finish()")
        CarActivityUtils.setFromOrigin(0, this) //重置请求来源
        CarActivityUtils.setWelvoFenId(this, "")
        dismissAuthPanel() //执行 dismissAuthPanel() 方法来关闭授权面板
    }

    @Deprecated("Deprecated in Java") //不建议继续使用被标记为已弃用（deprecated）的方法
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils2.logDebugLong(TAG, "onActivityResult:$requestCode,$resultCode")
        // Activity results are forwarded to the view model with their request code; this class
        // keeps none of them.
        viewModel.handleActivityResult(requestCode, resultCode, data)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
