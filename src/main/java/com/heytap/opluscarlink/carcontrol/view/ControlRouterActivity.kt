/*
 * Routes incoming intents to the car-control screens. onCreate first attaches observers to a
 * BindCarModel scoped to this activity. It then branches on the intent action and, only when no
 * action branch returned, on the "operation" query parameter of the intent's data URI. Most
 * branches parse a JSON parameter into a domain object, build an explicit Intent, start it through
 * ComponentUtils.startActivitySafely and finish this transparent activity; others hand off to
 * coroutines or dialogs that finish it later. bindTorderenCarKey suspends on
 * activityResultContinuation until onActivityResult resumes it for request code 100000, and the
 * nested function-type classes give callers a handle to finish the activity, start one for request
 * code 100, or set its result.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.uiutil.AnimLevel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexHelper
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.VerifyManager
import com.heytap.opluscarlink.carcontrol.view.alert.CalnoMexDetailActivity
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.BindCarModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.heytap.opluscarlink.torderen.view.TORDERENBindRKEActivity
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.channel.ChannelRouterUIParam
import com.oplus.carlink.domain.entity.channel.ChannelRouterUIType
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.entity.deeplink.BindCarParam
import com.oplus.carlink.domain.entity.deeplink.BluetoothParam
import com.oplus.carlink.domain.entity.deeplink.CalnoMexParam
import com.oplus.carlink.domain.entity.deeplink.CreateCarKeyParam
import com.oplus.carlink.domain.entity.deeplink.DetailParam
import com.oplus.carlink.domain.entity.deeplink.OCarToDetailParam
import com.oplus.carlink.domain.entity.deeplink.OCarToPanelParam
import com.oplus.carlink.domain.entity.deeplink.OCarToUAParam
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import app.cache.JsonCacheManager
import dialog.CoUIAlertDialogBuilder
import systembar.style.SystemBarResetTask
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import java.util.Locale
import android.app.Activity
import android.app.Dialog
import com.oplus.carlink.domain.entity.carlink.MarketDisplayType
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.utils.CarActivityUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * 跳转中转页
 */
class ControlRouterActivity : BaseTransparentActivity() {

    /**
     * Created on first access with the factory singleton bound to the application, so bindCarModel
     * lives as long as this activity's ViewModel store.
     */
    private val viewModelProvider by lazy {
        ViewModelProvider(this, CarControlModelFactory.getInstance(application))
    }
    /**
     * Internal so that code outside this class in the module can reach the model. The nested
     * callback classes also read it to handle company info and post marketOpened.
     */
    internal val bindCarModel by lazy { viewModelProvider[BindCarModel::class.java] }
    /**
     * Non-null only while bindTorderenCarKey waits for the bind screen's result. onActivityResult
     * resumes it once and clears it, because resuming the same continuation a second time throws.
     */
    private var activityResultContinuation: CancellableContinuation<Int>? = null


    /**
     * Window attach and detach need no handling in this router, so both overrides are empty.
     */
    override fun onWindowAttached() {}

    override fun onWindowDetached() {}


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialised before any routing, because the login branches and isLogin go through the
        // same AccountManager instance.
        AccountManager.instance.initSdk(application)
        // Stores a true boolean under the names "sp_control" and "subscribe_status" on every
        // creation, whichever branch follows.
        SpUtils.putBoolean(this, true, "sp_control", "subscribe_status")

        // Observers are attached before routing, so LiveData changes caused by the routed calls
        // (for example startBindingCar) reach them while the activity is alive.
        bindCarModel.cardRequest.observe(
            this,
            Observer {
                LogUtils2.logDebugLong(
                    TAG,
                    "Receive card request: type:${it?.getType()},cardInfo[${it?.getCardInfo()}]",
                )
                // Only requests that have a type and are ControlCommonRequest instances reach
                // CardDispatcher; anything else is logged. Dispatch runs in lifecycleScope, so it
                // is cancelled if the activity is destroyed first.
                it?.getType()?.let { type ->
                    lifecycleScope.launch {
                        (it as? ControlCommonRequest)?.run {
                            CardDispatcher.dispatch(type, info, this@ControlRouterActivity)
                        } ?: LogUtils2.logErrorWithTag(TAG, "request is null, just return!")
                    }
                }
            },
        )

        bindCarModel.carKeyStatus.observe(
            this,
            Observer {
                LogUtils2.logDebugLong(TAG, "Receive carKey status:$it.vehicleId.")
                // A status with no vehicleId is ignored. Otherwise the detail page opens with
                // PARAM_TORDEREN_DETAIL as its next option and no title.
                it?.vehicleId?.let { carId ->
                    bindCarModel.navigateToDetail(
                        this,
                        carId,
                        null,
                        BindCarModel.PARAM_TORDEREN_DETAIL,
                    )
                }
            },
        )

        bindCarModel.bindResult.observe(
            this,
        ) {
            LogUtils2.logDebugLong(TAG, "Bind car result $this.")
        }
        // Any emitted value ends the router, whatever the bind outcome was.
        bindCarModel.bindFinished.observe(
            this,
            Observer {
                LogUtils2.logDebugLong(TAG, "onCreate: Bind car result $this.")
                finish()
            },
        )

        // A car-change command closes the router; the value is only logged.
        bindCarModel.carChangeCommand.observe(
            this,
            Observer {
                LogUtils2.logDebugLong(TAG, "handleCarChange command 2:$it.")
                finish()
            },
        )

        bindCarModel.keyBoundCar.observe(
            this,
            Observer {
                LogUtils2.logDebugLong(TAG, "Receive bind car result:$it.")
                // With a carId, the key-binding flow starts with an empty title and companyId. The
                // labelled return skips the error log that is meant for a null result.
                it?.carId?.let { carId ->
                    lifecycleScope.launch {
                        bindTorderenCarKey(DetailParam(title = "", carId = carId, nextOption = BindCarModel.PARAM_TORDEREN_DETAIL, companyId = ""))
                    }
                    return@Observer
                }
                LogUtils2.logErrorWithTag(TAG, "Bind car result is null,return.")
            },
        )

        LogUtils2.logDebugLong(TAG, "Receive action ${intent?.action}")
        // Each action branch returns, so the URI routing below runs only for actions not listed
        // here or for intents without an action.
        when (intent?.action) {
            "com.oplus.carlink.ACTION_CAR_ALERT" -> {
                // The "message" extra is a JSON array of CalnoMex. If Gson throws while parsing
                // it, the catch turns the failure into an empty list.
                val message = intent.extras?.get("message") as? String
                val carAlerts: List<CalnoMex> = try {
                    val turnType = object : TypeToken<List<CalnoMex>>() {}.type
                    Gson().fromJson(message, turnType)
                } catch (e: Exception) {
                    LogUtils2.logErrorWithTag(TAG, "e:${e.message}")
                    listOf()
                }

                // This holds only for exactly one alert. With zero or two or more, the raw message
                // goes straight to the detail page, e.g. a two-element array reaches
                // showCalnoMexDetail(message, null, null).
                if (carAlerts.size <= 1 && carAlerts.isNotEmpty()) {
                    val source = intent.getStringExtra("source")
                    LogUtils2.logDebugLong(TAG, "handleUpkClick: source: $source")
                    when (source) {
                        "upkButton" -> {
                            if (carAlerts.isEmpty()) {
                                finish()
                                return
                            }
                            // When the single alert has the flag set, the card is dismissed in the
                            // background. The application is captured before finish, and
                            // GlobalScope is used so the work is not cancelled with this
                            // activity's lifecycleScope.
                            if (CalnoMexHelper.isFlagSet(carAlerts.first())) {
                                val app = application
                                finish()
                                GlobalScope.launch {
                                    handleDisMissCard(app, carAlerts)
                                }
                            } else {
                                showCalnoMexDetail(message, null, null)
                            }
                        }

                        "upkCard" -> {
                            showCalnoMexDetail(message, null, null)
                        }

                        "checkDetail" -> {
                            LogUtils2.logDebugLong(TAG, "handleGotoCarAPP ")
                            if (carAlerts.size > 1) {
                                LogUtils2.logErrorWithTag(
                                    TAG,
                                    "Calnomex size wrong,go to car AlertDetailActivity",
                                )
                                showCalnoMexDetail(message, null, null)
                                return
                            }
                            // Runs on the IO dispatcher in lifecycleScope; a null message is
                            // passed on as an empty string.
                            lifecycleScope.launch(Dispatchers.IO) {
                                handleGotoCarAPP(carAlerts, message ?: "")
                            }

                        }

                        "release" -> {
                            // Same background dismissal as the flagged "upkButton" case, but
                            // without checking the flag.
                            val application = application
                            finish()
                            GlobalScope.launch {
                                handleDisMissCard(application, carAlerts)
                            }
                        }

                        else -> {
                            LogUtils2.logErrorWithTag(TAG, "Wrong cliclk type")
                            finish()
                        }
                    }
                } else {
                    showCalnoMexDetail(message, null, null)
                }

                // Returning here keeps the alert intent out of the data-URI routing below.
                return
            }
            "oplus.intent.carlink.ACTION_LOGIN_HEYTAP_ACCOUNT" -> {
                handleLoginAccount(this)
                return
            }
            "oplus.intent.carlink.ACTION_REBIND_CAR" -> {
                // A null URI makes handleBindCar take its add-car path instead of the bind-account
                // path.
                handleBindCar(null)
                return
            }
            "com.oplus.carlink.ACTION_CONTROL_VERIFY" -> {
                // The extra is parsed as a VerifyRequest. A missing extra passes null, which
                // handleVerifyRequest only logs, and the router finishes either way.
                handleVerifyRequest(
                    intent.getStringExtra("verify_request")?.run {
                        JsonCacheManager.fromJson(VerifyRequest::class.java, this)
                    },
                )
                finish()
                return
            }
            "oplus.intent.action.carlink.portal.SEND_ADDRESS" -> {
                LogUtils2.logDebugLong(TAG, "handlePortalSendAddress,intent:$intent")
                // Forwards the shared text as "address", together with sourceAppId, and tags the
                // request with source channel "portal".
                intent?.let {
                    val address = it.getStringExtra(Intent.EXTRA_TEXT)
                    val sourceAppId = it.getStringExtra("sourceAppId")
                    LogUtils2.logDebugLong(TAG, "address:$address,sourceAppId:$sourceAppId")
                    val portalAddressActivityIntent = Intent(
                        this@ControlRouterActivity,
                        com.heytap.opluscarlink.carcontrol.view.PortalAddressActivity::class.java,
                    ).apply {
                        putExtra("address", address)
                        putExtra("sourceChannel", "portal")
                        putExtra("sourceAppId", sourceAppId)
                    }
                    ComponentUtils.startActivitySafely(
                        this@ControlRouterActivity,
                        portalAddressActivityIntent,
                    )
                }
                finish()
                return
            }
            "com.oplus.mydevices.ACTION_DEVICE_DETAILED_PAGE" -> {
                // A device id may come as a string or an int extra. When "device_id" gives an
                // empty result, "car_info_device_id" is tried, e.g. only an int extra 7 under
                // "car_info_device_id" yields carId "7".
                val deviceId = getDeviceIdFromIntent(intent, "device_id")
                val carId = if (deviceId.isEmpty()) getDeviceIdFromIntent(intent, "car_info_device_id") else deviceId
                val title = (intent?.getStringExtra("device_title") ?: "")
                CarControlDetailActivity.start(
                    this@ControlRouterActivity,
                    deviceId = carId,
                    title = title,
                )
                finish()
                return
            }
            "oplus.intent.action.carlink.MANAGE_CAR" -> {
                // An empty or missing source defaults to "assistant_screen_settings". This branch
                // does not finish the activity itself.
                val source = (intent?.getStringExtra("source") ?: "")
                val sourceData = if (source.isEmpty()) "assistant_screen_settings" else source
                lifecycleScope.launch(Dispatchers.Default) {
                    handleRouteInformationPage(sourceData)
                }
                return
            }
            "com.oplus.carlink.action.START_CAR_BINDING" -> {
                // A missing companyId ends the router immediately. On success the activity is left
                // open here; only a thrown error finishes it.
                val companyId = intent.getStringExtra("companyId")
                if (companyId != null) {
                    try {
                        // The download flag defaults to true when the extra is absent.
                        val isDownloadApp = intent.getBooleanExtra("is_download_app", true)
                        bindCarModel.startBindingCar(companyId, this, isDownloadApp)
                    } catch (e: Throwable) {
                        LogUtils2.logErrorWithThrowable(TAG, "startBindingCar error", e)
                        finish()
                    }
                    return
                } else {
                    LogUtils2.logWarning(TAG, "companyId is empty")
                    finish()
                    return
                }
            }
            "oplus.intent.carlink.ACTION_SMART_CONTROL" -> {
                val carId = intent.extras?.get("carId") as? String
                LogUtils2.logDebugLong(TAG, "handleSmartControlClick $carId")
                // Unknown ids are only logged. The router finishes in both cases, so no error
                // screen is shown.
                val carInfo = CarStateManager.instance.getCarInfoById(carId, null)
                if (carInfo != null) {
                    bindCarModel.navigateToDetail(this, carInfo.carId, carInfo.name, null)
                } else {
                    LogUtils2.logErrorWithTag(TAG, "invalid carId $carId, just return!")
                }
                finish()
                return
            }
        }

        val data = intent?.data
        LogUtils2.logDebugLong(TAG, "Receive data ${intent?.data}")
        // Reached only for unmatched actions. A null data URI skips every operation below.
        data?.run {
            val operation = this?.getQueryParameter("operation")
            LogUtils2.logDebugLong(TAG, "operation $operation")
            when (operation) {
                "login" -> {
                    handleLoginAccount(this@ControlRouterActivity)
                }

                "bind" -> {
                    handleBindCar(this)
                }

                "carChange" -> {
                    lifecycleScope.launch(Dispatchers.Default) {
                        handleRouterCarChangePage()
                    }
                }
                "unbind" -> {
                    // The bottom sheet keeps the router on screen until one of its listeners acts.
                    // The positive listener receives the URI, and the key and negative listeners
                    // get this activity with the value 1.
                    val unbindDialog = CoUIAlertDialogBuilder(
                        this@ControlRouterActivity,
                        R.style.COUIAlertDialog_Bottom,
                    ).apply {
                        setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
                        setMessage(R.string.unbind_car_tip)
                        setPositiveButton(
                            R.string.unbind_car_ok,
                            RouteUnbindClickListener(
                                this@ControlRouterActivity,
                                this@run,
                            ),
                        )
                        setOnKeyListener(ControlRouterKeyListener(this@ControlRouterActivity, 1))
                        setNegativeButton(
                            R.string.unbind_car_cancel,
                            ActivityDialogClickListener(1, this@ControlRouterActivity),
                        )
                    }
                    unbindDialog.show()
                }

                "detail" -> {
                    // Opens the information page with source "quick_app_card" on the Default
                    // dispatcher.
                    lifecycleScope.launch(Dispatchers.Default) {
                        handleRouteInformationPage(
                            "quick_app_card",
                        )
                    }
                }

                "panelDetail" -> {
                    val param = this?.getQueryParameter("param")
                    if (TextUtils.isEmpty(param)) {
                        LogUtils2.logWarning(TAG, "param is empty")
                        finish()
                        return
                    }
                    // The param is parsed as DetailParam. If parsing fails, carId and title fall
                    // back to empty strings and nextOption to null.
                    val detailParam = param?.run { JsonCacheManager.fromJson(DetailParam::class.java, this) }
                    val carId = detailParam?.let {
                        it.carId
                    } ?: ""
                    val name = detailParam?.let {
                        it.title
                    } ?: ""
                    val nextOption = detailParam?.nextOption

                    // Extras are only put when non-empty, so the panel sees absent keys rather
                    // than empty strings. "from_postion" is always 1.
                    Intent().apply {
                        if (carId.isNotEmpty()) {
                            putExtra("car_info_device_id", carId)
                        }
                        if (name.isNotEmpty()) {
                            putExtra("device_title", name)
                        }
                        if (!nextOption.isNullOrEmpty()) {
                            putExtra("next_option", nextOption)
                        }
                        putExtra("from_postion", 1)

                        component = ComponentName(
                            this@ControlRouterActivity,
                            CarControlDetailPanelActivity::class.java,
                        )
                        // setFlags replaces every flag on the Intent with FLAG_ACTIVITY_CLEAR_TASK
                        // alone.
                        setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        putExtra("isNeedLauncherAnim", false)
                        ComponentUtils.startActivitySafely(
                            this@ControlRouterActivity,
                            this,
                        )
                    }
                    finish()
                }
                "routerUI" -> {
                    val param = this?.getQueryParameter("param")
                    if (TextUtils.isEmpty(param)) {
                        LogUtils2.logWarning(TAG, "param is empty")
                        finish()
                        return
                    }
                    val channelRouterParam =
                        param?.run { JsonCacheManager.fromJson(ChannelRouterUIParam::class.java, this) }
                    channelRouterParam?.let {
                        // Duplicate suppression relies on lastVerifyTaskId in the companion, so it
                        // spans router instances in the same process. A second request with taskId
                        // "t1" is ignored. A null taskId is stored as "" but never equals "", so
                        // null ids are never deduplicated.
                        if (it.type == ChannelRouterUIType.TYPE_VERITY.type) {
                            val request =
                                JsonCacheManager.fromJson(VerifyRequest::class.java, it.data)
                            val taskId = request?.verifyData?.taskId
                            if (taskId != lastVerifyTaskId) {
                                lastVerifyTaskId = taskId ?: ""
                                handleVerifyRequest(request)
                            } else {
                                LogUtils2.logWarning(
                                    TAG,
                                    "Ignore duplicate taskId: $lastVerifyTaskId ",
                                )
                            }
                        } else if (it.type == ChannelRouterUIType.TYPE_JUMP_CAR_APP.type) {
                            // For the jump type, the ControlRequest link becomes an intent through
                            // VerifyManager.IntentFactory, and no verification step runs.
                            val controlRequest =
                                JsonCacheManager.fromJson(ControlRequest::class.java, it.data)
                            if (controlRequest == null) {
                                LogUtils2.logErrorWithTag(
                                    TAG,
                                    "controlRequest is null when receive controlRequest.",
                                )
                            } else {
                                LogUtils2.logDebugLong(
                                    TAG,
                                    "companyId ${controlRequest.companyId}, link ${controlRequest.link}",
                                )
                                val intent =
                                    VerifyManager.IntentFactory.createLinkIntent(controlRequest.link)
                                ComponentUtils.startActivitySafely(
                                    this@ControlRouterActivity,
                                    intent,
                                )
                            }
                        } else {
                            LogUtils2.logWarning(TAG, "don't define this route type")
                        }
                    }

                    // Reached for every route type and for a failed parse, so the router always
                    // closes after a routerUI request.
                    finish()
                }

                "bluetoothPair" -> {
                    val param = this?.getQueryParameter("param")
                    if (TextUtils.isEmpty(param)) {
                        LogUtils2.logWarning(TAG, "param is empty")
                        finish()
                        return
                    }
                    val bluetoothParam =
                        param?.run { JsonCacheManager.fromJson(BluetoothParam::class.java, this) }
                    // The raw param string is logged. bluetoothParam is null if parsing fails and
                    // is still handed on.
                    LogUtils2.logDebugLong(TAG, "BluetoothParam:$param")
                    lifecycleScope.launch(Dispatchers.Default) {
                        handleRouteBluetoothLinkPage(bluetoothParam)
                    }
                }
                "oCarToUaSetting" -> {
                    val param = this?.getQueryParameter("param")
                    if (TextUtils.isEmpty(param)) {
                        LogUtils2.logWarning(TAG, "param is empty")
                        finish()
                        return
                    }
                    val oCarToUaParam =
                        param?.run { JsonCacheManager.fromJson(OCarToUAParam::class.java, this) }
                    // Unlike bluetoothPair, a failed parse ends the router here instead of passing
                    // null on.
                    if (oCarToUaParam == null) {
                        LogUtils2.logWarning(TAG, "oCarToUAParam is empty")
                        finish()
                        return
                    }
                    lifecycleScope.launch(Dispatchers.IO) {
                        handleOCarToUASetting(oCarToUaParam)
                    }
                }

                "newDetail" -> {
                    // handleIntent receives the whole URI and runs on lifecycleScope's main
                    // dispatcher.
                    lifecycleScope.launch {
                        handleIntent(this@run)
                    }
                }
                "oCarToDetail" -> {
                    // When the statement is not accepted, checkUserStatement has already opened
                    // the agreement page and finished the router, so only returning is left.
                    if (!checkUserStatement()) {
                        return
                    }
                    val param = this?.getQueryParameter("param")
                    if (TextUtils.isEmpty(param)) {
                        LogUtils2.logWarning(TAG, "param is empty")
                        finish()
                        return
                    }
                    val oCarToDetailParam =
                        param?.run { JsonCacheManager.fromJson(OCarToDetailParam::class.java, this) }
                    if (oCarToDetailParam == null) {
                        LogUtils2.logWarning(TAG, "oCarToDetailParam is empty")
                        finish()
                        return
                    }
                    CarControlDetailActivity.start(
                        this@ControlRouterActivity,
                        deviceId = oCarToDetailParam.deviceId,
                        title = oCarToDetailParam.title,
                        enterFromRight = true
                    )
                    val activity = this@ControlRouterActivity
                    // The custom finish override installs no_anim. Calling
                    // overridePendingTransition both before and after finish lets the later slide
                    // animation replace it.
                    activity.overridePendingTransition(
                        R.anim.coui_open_slide_enter,
                        R.anim.coui_open_slide_exit,
                    )
                    finish()
                    activity.overridePendingTransition(
                        R.anim.coui_open_slide_enter,
                        R.anim.coui_open_slide_exit,
                    )
                }
                "oCarToPanel" -> {
                    if (!checkUserStatement()) {
                        return
                    }
                    val param = this?.getQueryParameter("param")
                    if (TextUtils.isEmpty(param)) {
                        LogUtils2.logWarning(TAG, "param is empty")
                        finish()
                        return
                    }
                    val oCarToPanelParam =
                        param?.run { JsonCacheManager.fromJson(OCarToPanelParam::class.java, this) }
                    if (oCarToPanelParam == null) {
                        LogUtils2.logWarning(TAG, "oCarToDetailParam is empty")
                        finish()
                        return
                    }
                    // Panel routing runs on the IO dispatcher after the parameter has been
                    // validated on the main thread.
                    lifecycleScope.launch(Dispatchers.IO) {
                        handleOCarToPanel(oCarToPanelParam)
                    }
                }
                "oCarToCreateCarKey" -> {
                    if (!checkUserStatement()) {
                        return
                    }
                    val param = this?.getQueryParameter("param")
                    if (TextUtils.isEmpty(param)) {
                        LogUtils2.logWarning(TAG, "param is empty")
                        finish()
                        return
                    }
                    val createCarKeyParam =
                        param?.run { JsonCacheManager.fromJson(CreateCarKeyParam::class.java, this) }
                    if (createCarKeyParam == null) {
                        LogUtils2.logWarning(TAG, "carKeyParam is empty")
                        finish()
                        return
                    }
                    // Both companyId and model must be non-empty before the key-creation screen is
                    // opened; abilityType is forwarded without checks.
                    if (createCarKeyParam.companyId.isEmpty()) {
                        LogUtils2.logWarning(TAG, "carKeyParam companyId is empty")
                        finish()
                        return
                    }

                    if (createCarKeyParam.model.isEmpty()) {
                        LogUtils2.logWarning(TAG, "carKeyParam controlType is empty")
                        finish()
                        return
                    }
                    Intent().apply {
                        putExtra("companyId", createCarKeyParam.companyId)
                        putExtra("abilityType", createCarKeyParam.abilityType)
                        putExtra("model", createCarKeyParam.model)
                        component = ComponentName(
                            this@ControlRouterActivity,
                            CreateCarKeyActivity::class.java,
                        )
                        setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        ComponentUtils.startActivitySafely(
                            this@ControlRouterActivity,
                            this,
                        )
                    }
                    finish()
                }
                "alertDetail" -> {
                    val param = this?.getQueryParameter("param")
                    if (TextUtils.isEmpty(param)) {
                        LogUtils2.logWarning(TAG, "param is empty")
                        finish()
                        return
                    }
                    // A param that fails to parse gives a null carId and companyId, which the
                    // check below treats as empty.
                    val carAlertdetailParam = param?.run {
                        JsonCacheManager.fromJson(CalnoMexParam::class.java, this)
                    }
                    // Both ids are required, because showCalnoMexDetail only puts them when both
                    // are non-empty and the message is null.
                    if (carAlertdetailParam?.carId.isNullOrEmpty() || carAlertdetailParam?.companyId.isNullOrEmpty()) {
                        finish()
                        return
                    }
                    showCalnoMexDetail(null, carAlertdetailParam?.carId, carAlertdetailParam?.companyId)
                }
                else -> {
                    // Any other operation, including a null one, is logged and closes the router.
                    LogUtils2.logErrorWithTag(TAG, "UnSupport operation $operation")

                    finish()
                }
            }
        }
    }

    /**
     * Any exception from the account SDK is turned into false, so callers can treat errors as
     * logged out.
     */
    internal suspend fun isLogin() = try {
        AccountManager.instance.isLogin()
    } catch (e: Exception) {
        LogUtils2.logErrorWithTag(TAG, "isLogin error, message = ${e.message}")
        false
    }

    /**
     * The key id is upper-cased with Locale.ROOT, e.g. "ab12" becomes "AB12". If a car is already
     * known under that id, the detail page opens directly. Otherwise the bind screen starts for
     * request code 100000 and this coroutine suspends until onActivityResult resumes it.
     */
    internal suspend fun bindTorderenCarKey(detailParam: DetailParam) {
        // The key's car is stored under the key id in upper case, as the bind is given it.
        val keyId = detailParam.carId.uppercase(Locale.ROOT)
        val info = bindCarModel.queryCarInfo(keyId)
        if (info != null) {
            bindCarModel.navigateToDetail(this, info.carId, detailParam.title, detailParam.nextOption)
            return
        }
        Intent(this, TORDERENBindRKEActivity::class.java).apply {
            // setPackage keeps the intent within this app's package.
            setPackage(packageName)
            putExtra("digitalKeyId", keyId)
            startActivityForResult(this, 100000)
        }

        // Suspends until onActivityResult delivers the bind result code.
        when (suspendCancellableCoroutine<Int> { activityResultContinuation = it }) {
            // Only RESULT_OK navigates, using the upper-cased key id as the car id. A cancel or
            // any other code ends the flow without navigation.
            RESULT_OK -> bindCarModel.navigateToDetail(
                this,
                keyId,
                detailParam.title,
                detailParam.nextOption,
            )

            else -> return
        }
    }

    /**
     * A non-empty message takes precedence. The car and company ids are only put when both are
     * non-empty, otherwise the detail page starts without extras. The router always finishes
     * afterwards.
     */
    fun showCalnoMexDetail(message: String?, carId: String?, companyId: String?) {
        val alertIntent = Intent()
        if (!message.isNullOrEmpty()) {
            alertIntent.putExtra("message", message)
        } else if (!carId.isNullOrEmpty() && !companyId.isNullOrEmpty()) {
            alertIntent.putExtra("alertCarId", carId)
            alertIntent.putExtra("alertCompanyId", companyId)
        }
        alertIntent.component = ComponentName(this, CalnoMexDetailActivity::class.java)
        ComponentUtils.startActivitySafely(this, alertIntent)
        finish()
    }

    /**
     * Uploads a statistics event with source "quick_app_card", then starts login and finish in two
     * separate coroutines, so finishing does not wait for login.
     */
    fun handleLoginAccount(context: Context) {
        val params = HashMap<String, String>()
        params["source"] = "quick_app_card"
        StatisticsUtils.upload("3039605", "303960503", params)
        lifecycleScope.launch(Dispatchers.Default) {
            AccountManager.instance.login()
        }
        lifecycleScope.launch(Dispatchers.Default) {
            finish()
        }
    }

    fun handleBindCar(uri: Uri?) {
        // With a param, the bind-account screen opens for its companyId, which is null if the JSON
        // fails to parse. Without one, the add-car screen opens with NEW_TASK and CLEAR_TOP.
        // Either way the router finishes.
        val param = uri?.getQueryParameter("param")
        if (param != null) {
            val bindCarParam = JsonCacheManager.fromJson(BindCarParam::class.java, param)
            val bindCarIntent = Intent()
            bindCarIntent.component = ComponentName(this, BindCarActivity::class.java)
            bindCarIntent.putExtra("operation", "bind_account")
            bindCarIntent.putExtra("company_id", bindCarParam?.companyId)
            ComponentUtils.startActivitySafely(this, bindCarIntent)
        } else {
            val addCarIntent = Intent()
            addCarIntent.putExtra("source", "quick_app_card")
            addCarIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            addCarIntent.component = ComponentName(this, AddCarActivity::class.java)
            ComponentUtils.startActivitySafely(this, addCarIntent)
        }
        finish()
    }

    /**
     * A null request is logged and nothing starts. A non-empty verifyUrl selects the URL intent,
     * otherwise VerifyActivity is targeted explicitly. Finishing is left to the caller.
     */
    fun handleVerifyRequest(request: VerifyRequest?) {
        if (request == null) {
            LogUtils2.logErrorWithTag(TAG, "Verify request is null when receive verify request.")
            return
        }
        LogUtils2.logDebugLong(
            TAG,
            "companyId ${request.companyId}, verify data ${request.verifyData}",
        )
        val verifyUrl = request.verifyData.verifyUrl
        val verifyIntent = if (!verifyUrl.isNullOrEmpty()) {
            VerifyManager.IntentFactory.createVerifyUrlIntent(request.verifyData)
        } else {
            VerifyManager.IntentFactory.createVerifyIntent(
                this,
                request.companyId,
                request.verifyData,
                VerifyActivity::class.java,
            )
        }
        ComponentUtils.startActivitySafely(this, verifyIntent)
    }

    /**
     * The super call is left out, so the lint check for a missing super call is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtils2.logDebugLong(TAG, "onActivityResult $requestCode $resultCode")
        // The key-binding result resumes bindTorderenCarKey and returns without finishing, because
        // that coroutine still has to navigate. With no pending continuation the safe call does
        // nothing.
        if (100000 == requestCode) {
            activityResultContinuation?.resume(resultCode)
            activityResultContinuation = null
            return
        }

        when (requestCode) {
            // Request code 100 comes from StartActivityCallback. Its result is only logged, and a
            // missing result Intent is reported to statistics as source "back".
            100 -> {
                if (data != null) {
                    val isBindCarSuccess = data.getBooleanExtra("bind_account_result", false)
                    LogUtils2.logInfo(TAG, "Bind car result $isBindCarSuccess")
                }

                if (data == null) {
                    LogUtils2.logErrorWithTag(TAG, "Bind car result is null.")
                    StatisticsUtils.ConnectStatistics.uploadSource("back")
                }

            }
        }
        // Every request code other than 100000 ends the router, including unknown ones.
        finish()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The launch starts on IO and switches to Main at once, in a scope not tied to this activity's
     * lifecycle. A null or unparsable param puts a null "carId" extra.
     */
    internal fun handleRouteUnbindPage(paramStr: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                LogUtils2.logDebugLong(TAG, "handleRouteUnbindPage")
                var bluetoothParam: BluetoothParam? = null
                if (paramStr != null) {
                    bluetoothParam = JsonCacheManager.fromJson(BluetoothParam::class.java, paramStr)
                }
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("carId", bluetoothParam?.carId)
                intent.component = ComponentName(
                    this@ControlRouterActivity,
                    UnbindCarActivity::class.java
                )
                ComponentUtils.startActivitySafely(this@ControlRouterActivity, intent)
                finish()
            }
        }
    }

    /**
     * 跳转多车选择页面
     */
    private fun handleRouterCarChangePage() {
        // Runs on lifecycleScope's main dispatcher. Assigning flags replaces them with CLEAR_TASK
        // only, and the router finishes after starting the car picker.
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

    /**
     * Every finish path, including the custom-animated ones, goes through here and ends with
     * no_anim unless the caller overrides the transition again afterwards.
     */
    override fun finish() {
        super.finish()
        //掉多个activity的finish时，只有最后一个才会执行overridePendingTransition，所以使用noanim使其他页面不闪屏
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
    }


    companion object {
        private const val TAG = "ControlRouterActivity"
        /**
         * Kept in the companion so the routerUI duplicate check outlives individual router
         * instances within one process.
         */
        var lastVerifyTaskId = ""
        /**
         * A string extra wins. If it is missing or empty, the same key is read as an int, with 0
         * treated as absent: an int 42 gives "42", while no string and int 0 give "".
         */
        fun getDeviceIdFromIntent(intent: Intent, key: String): String {
            var carId = (intent?.getStringExtra(key) ?: "")
            if (carId.isEmpty()) {
                val deviceIntId = intent.getIntExtra(key, 0)
                LogUtils2.logDebugLong(TAG, "key:$key,deviceIntId:$deviceIntId")
                if (deviceIntId != 0) {
                    carId = deviceIntId.toString()
                }
            }
            return carId
        }
    }

    /**
     * Returns true when the statement is accepted. Otherwise it opens the agreement URI, carrying
     * operation "agree" and a JSON ChannelStatementParam, finishes the router and returns false so
     * the caller stops.
     */
    private fun checkUserStatement(): Boolean {
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
            LogUtils2.logWarning(TAG, "Not agree user statement")
            val channelStatementParam = ChannelStatementParam(
                "userStatement",
                true,
                "handleRequest"
            )
            Uri.parse("card://app.example/statement").buildUpon()
                .appendQueryParameter(
                    "operation",
                    "agree"
                )
                .appendQueryParameter(
                    "param",
                    JsonCacheManager.toJson(
                        channelStatementParam
                    )
                )
                .build().let {
                    ComponentUtils.startActivityByUri(
                        this@ControlRouterActivity,
                        it
                    )
                }
            finish()
            return false
        }
        return true
    }

    /**
     * Supplies the system-bar style used by the base activity.
     */
    override fun createSystemBarStyle() = SystemBarResetTask(this)

    /**
     * Passes the company info to the model with two callbacks. The first finishes the router. The
     * second records origin 2 on IO, but only when the launching action was not START_CAR_BINDING.
     */
    class CompanyInfoCallback(private val controller: ControlRouterActivity) : (CompanyInfo) -> Unit {
        override fun invoke(companyInfo: CompanyInfo) {
            val controller = controller
            controller.bindCarModel.handleCompanyInfo(controller, companyInfo,
                { controller.finish() },
                {
                    if (controller.intent.action != "com.oplus.carlink.action.START_CAR_BINDING") {
                        CoroutineScope(Dispatchers.IO).launch {
                            CarActivityUtils.setFromOrigin(
                                2,
                                controller
                            )
                        }
                    }
                })
        }
    }

    /**
     * A failed binding does nothing here. On success, origin 0 is recorded only for
     * START_CAR_BINDING launches, then the router finishes.
     */
    class CarBindingResultCallback(private val controller: ControlRouterActivity) : (Boolean) -> Unit {
        override fun invoke(isSuccess: Boolean) {
            if (isSuccess) {
                val controller = controller
                if (controller.intent.action == "com.oplus.carlink.action.START_CAR_BINDING") {
                    CoroutineScope(Dispatchers.IO).launch {
                        CarActivityUtils.setFromOrigin(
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

    /**
     * Uses request code 100, whose result onActivityResult logs before finishing the router.
     */
    class StartActivityCallback(private val controller: ControlRouterActivity) : (Intent) -> Unit {
        override fun invoke(intent: Intent) {
            controller.startActivityForResult(intent, 100)
        }
    }

    /**
     * Finishes only on success; false leaves the router open.
     */
    class FinishOnTrueCallback(private val controller: ControlRouterActivity) : (Boolean) -> Unit {
        override fun invoke(isSuccess: Boolean) {
            if (isSuccess) {
                controller.finish()
            }
        }
    }

    /**
     * Builds the download prompt for the company. The dismiss listener is attached only when
     * showDialog returns a dialog, so a null result leaves nothing to react to dismissal.
     */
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
                dialog.setOnDismissListener(DialogDismissListener2(controller, 1))
            }
        }
    }

    /**
     * Only sets RESULT_CANCELED and does not finish the router.
     */
    class DownloadDialogCancelAction(private val controller: ControlRouterActivity) : () -> Unit {
        override fun invoke() {
            controller.setResult(Activity.RESULT_CANCELED)
        }
    }

    /**
     * Opens the market detail page for the company's third-party package in half-screen mode, then
     * posts marketOpened. postValue lets this run from any thread, and observers receive the value
     * on the main thread.
     */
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
            bindCarModel.marketOpened.postValue(true)
        }
    }

    /**
     * Finishes on every call, whatever value it receives, including null.
     */
    class BindCarFailedCallback(private val controller: ControlRouterActivity) : (Boolean?) -> Unit {
        override fun invoke(isSuccess: Boolean?) {
            LogUtils2.logDebugLong(TAG, "bind car failed!")
            controller.finish()
        }
    }
}
