/*
 * Runs the binding of a car key or car-control ability to one car company: once the user statement
 * and login gate passes, it reads the company id, fusion company id and ability type from the
 * launching intent, resolves a CompanyInfo and passes it to BindCarModel.bindCompany. The model
 * answers through LiveData events, which this activity turns into dialogs (upgrade, download or
 * open the company's app), a started intent, or finishing. Observers are registered in the same
 * coroutine just before the first intent is handled. The result is set to RESULT_OK when an intent
 * is handled and overwritten with RESULT_CANCELED on every dead end. A new intent that arrives
 * while a dialog is showing dismisses it and is then processed in its place.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.cache.JsonCacheManager
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.BindCarModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.carlink.MarketDisplayType
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.entity.control.CarKeyType
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.isSameValue
import com.oplus.carlink.domain.utils.LogUtils2
import dialog.CoUIAlertDialogBuilder
import kotlin.coroutines.resume
import com.oplus.carlink.domain.entity.fusion.Flags
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import systembar.style.SystemBarResetTask

/**
 * 绑定车钥匙过程中检查是否安装对应车App，如果没安装则跳转货架下载；
 * 安装了检查是否登录，未登录提示用户打开车App登录将车与账号绑定。
 */
class CreateCarKeyActivity : BaseTransparentActivity() {

    companion object Constants {
        private const val TAG = "CreateCarKeyActivity"
        /**
         * Starting value of abilityType before any intent is read; handleIntent itself falls back
         * to -1, not this value, when the extra is absent.
         */
        const val DEFAULT_FLAG = 0
        /**
         * Tags the statement activity launch so onActivityResult resumes the suspended coroutine
         * only for that result.
         */
        private const val REQUEST_CODE_AGREE_USER_STATEMENT = 10000
    }

    /**
     * Company looked up by initData; set from the intent extra, or from the company list event
     * when a fusion company id was given.
     */
    private var companyId: String? = null
    /**
     * When non-empty, the model is asked to load a company list, and the match from
     * companyListEvent supplies companyId.
     */
    private var fusionCompanyId: String? = null
    /**
     * Raw ability value from the intent, compared against CarKeyType typeValues to choose
     * fusionType, carKeyType and the initData branch.
     */
    private var abilityType: Int = Constants.DEFAULT_FLAG
    /**
     * Set by initData before bindCompany is called, so the dialogs and market or launch actions
     * triggered by the model's events read the package and auth URL from here.
     */
    private var companyInfo: CompanyInfo? = null
    /**
     * Holds a CarKeyType.type string; compared in the companyInfoEvent observer to pick the
     * upgrade check and the dialog message.
     */
    var carKeyType: String = ""
    /**
     * Flag a company's abilities must match for it to be picked from companyListEvent; only
     * changed when a fusion company id is present.
     */
    private var fusionType: FusionFlag = FusionFlag.CarConnectFlag
    /**
     * Lazy, so the provider and model are first built when the coroutine in onCreate touches them,
     * after super.onCreate.
     */
    private val bindCarModel : BindCarModel by lazy { viewModelProvider.get(BindCarModel::class.java) }
    private val viewModelProvider: ViewModelProvider by lazy {
        ViewModelProvider(this, CarControlModelFactory.getInstance(application))
    }
    /**
     * At most one dialog helper is kept; obtainOpenCarAppDialog reuses it while its dialog is
     * showing, and onNewIntent uses it to dismiss the current dialog.
     */
    private var openCarAppDialog: OpenCarAppDialogHelper? = null
    /**
     * Pending resume for the statement activity; onActivityResult resumes and clears it.
     */
    private var activityResultContinuation: CancellableContinuation<Int>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.logDebugLong(Constants.TAG, "onCreate")

        // Everything runs in one lifecycle coroutine so the suspend statement check finishes
        // before any observer is attached or the intent is read.
        this.lifecycleScope.launch {
            //需要请求同意语句, 需要登录
            if (!requestAgreeUserStatement()) {
                finish()
                return@launch
            }

            // Upgrade check comes first and only for car control; if an upgrade is needed the
            // regular open-app dialog below is skipped by the early return.
            bindCarModel.companyInfoEvent.observe(this@CreateCarKeyActivity) { company ->
                // 先检查是否需要升级车机App，否则判断蓝牙或者车App
                if (carKeyType == CarKeyType.CAR_CONTROL.type && bindCarModel.needUpgrade(
                        this@CreateCarKeyActivity,
                        company
                    )
                ) {
                    // The dialog is built by hand on the helper: app icon, message naming the
                    // company app, blurred background, and an update tip.
                    obtainOpenCarAppDialog(company)?.let { helper ->
                        val dialogCompany = helper.companyInfo
                        val dialogContext = helper.context
                        var icon: Drawable? = null
                        try {
                            val pm = dialogContext.packageManager
                            if (pm != null) {
                                // A null package becomes an empty name, which makes
                                // getApplicationIcon throw NameNotFoundException; it is caught
                                // below and the dialog shows no icon.
                                icon = pm.getApplicationIcon(dialogCompany.thirdpartyPkg ?: "")
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            LogUtils2.logErrorWithTag("OpenCarAppDialog", "error: " + e.message)
                        }
                        val appIcon = icon?.let { helper.toCircleBitmap(it) }
                        val builder = CoUIAlertDialogBuilder(dialogContext, R.style.COUIAlertDialog_Custom)
                        builder.setDialogMessage(
                            dialogContext.getString(
                                R.string.open_car_app_to_bind,
                                dialogCompany.appName
                            )
                        )
                        builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
                        builder.appName = dialogCompany.appName
                        builder.appIcon = appIcon
                        builder.needUpdateTip = dialogContext.getString(R.string.app_need_update)
                        // The builder's own dismiss callback forwards to helper.onCancel, and the
                        // positive button to helper.onConfirm.
                        builder.setOnDismissListener { helper.onCancel?.invoke() }
                        builder.setPositiveButton(R.string.update_and_open) { _, _ -> helper.onConfirm?.invoke() }
                        builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        helper.dialog = builder
                        // The first block only marks the result cancelled; the second opens the
                        // half-screen store page for the package held in companyInfo and plays the
                        // slide-up transition.
                        helper.showDialog(
                            {
                                setResult(RESULT_CANCELED)
                            },
                            {
                                ComponentUtils.openMarketDetail(
                                    this@CreateCarKeyActivity,
                                    companyInfo?.thirdpartyPkg,
                                    displayType = MarketDisplayType.HALF_SCREEN
                                )
                                overridePendingTransition(
                                    R.anim.push_up_enter,
                                    R.anim.zoom_fade_exit
                                )
                            }
                        )?.setOnDismissListener {
                            setResult(RESULT_CANCELED)
                            finish()
                        }
                    }
                    return@observe
                }
                // NFC and Bluetooth keys get the Bluetooth key wording; car control and any other
                // type get the authorization wording.
                val message = when (carKeyType) {
                    CarKeyType.NFC.type, CarKeyType.BLUETOOTH.type -> {
                        getString(R.string.open_car_app_open_bluetooth_key)
                    }

                    else -> {
                        getString(R.string.open_car_app_to_auth)
                    }
                }
                // Uses the companyInfo field rather than the event's company; if initData has not
                // set it yet, no dialog appears for this event.
                companyInfo?.let { info ->
                    obtainOpenCarAppDialog(info)?.let { helper ->
                        val dialogCompany = helper.companyInfo
                        val dialogContext = helper.context
                        var icon: Drawable? = null
                        try {
                            val pm = dialogContext.packageManager
                            if (pm != null) {
                                icon = pm.getApplicationIcon(dialogCompany.thirdpartyPkg ?: "")
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            LogUtils2.logErrorWithTag("OpenCarAppDialog", "error: " + e.message)
                        }
                        val appIcon = icon?.let { helper.toCircleBitmap(it) }
                        val builder = CoUIAlertDialogBuilder(dialogContext, R.style.COUIAlertDialog_Custom)
                        builder.setDialogMessage(message)
                        builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
                        builder.appName = dialogCompany.appName
                        builder.appIcon = appIcon
                        builder.setPositiveButton(R.string.open) { _, _ -> helper.onConfirm?.invoke() }
                        builder.setOnDismissListener { helper.onCancel?.invoke() }
                        builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        helper.dialog = builder
                        helper.showDialog(
                            {
                                setResult(RESULT_CANCELED)
                            },
                            {
                                // Tries the company's auth URL first and falls back to the
                                // package's launcher intent; a blank package launches nothing.
                                val appAuthUrl = info.appAuthUrl
                                val thirdpartyPkg = companyInfo?.thirdpartyPkg
                                if (!thirdpartyPkg.isNullOrBlank()) {
                                    var launchIntent: Intent?
                                    if (!appAuthUrl.isNullOrEmpty()) {
                                        val appAuthIntent = Intent().apply {
                                            data = Uri.parse(appAuthUrl)
                                        }
                                        launchIntent = null
                                        // runCatching keeps a failed start, such as no activity
                                        // handling the URL, from crashing, and turns it into the
                                        // fallback launch below.
                                        val result = kotlin.runCatching {
                                            ComponentUtils.ensureNewTaskFlag(
                                                this@CreateCarKeyActivity,
                                                appAuthIntent
                                            )
                                            startActivity(appAuthIntent)
                                        }
                                        if (result.exceptionOrNull() != null) {
                                            // getLaunchIntentForPackage returns null when the
                                            // package has no launcher entry, in which case the let
                                            // below starts nothing.
                                            launchIntent = packageManager.getLaunchIntentForPackage(thirdpartyPkg)
                                        }
                                    } else {
                                        launchIntent = packageManager.getLaunchIntentForPackage(thirdpartyPkg)
                                    }
                                    launchIntent?.let {
                                        ComponentUtils.startActivitySafely(this@CreateCarKeyActivity, it)
                                    }
                                }
                            }
                        )?.setOnDismissListener {
                            setResult(RESULT_CANCELED)
                            finish()
                        }
                    }
                }
            }
            // Shown when the company app still has to be installed; the confirm block opens the
            // store page, the same way the upgrade dialog does.
            bindCarModel.downloadCompanyEvent.observe(this@CreateCarKeyActivity) { company ->
                val message = getString(R.string.download_car_app_to_open_car_key)
                obtainOpenCarAppDialog(company)?.let { helper ->
                    helper.buildDialog(message)
                    helper.showDialog(
                        {
                            setResult(RESULT_CANCELED)
                        },
                        {
                            ComponentUtils.openMarketDetail(
                                this@CreateCarKeyActivity,
                                companyInfo?.thirdpartyPkg,
                                displayType = MarketDisplayType.HALF_SCREEN
                            )
                            overridePendingTransition(
                                R.anim.push_up_enter,
                                R.anim.zoom_fade_exit
                            )
                        }
                    )?.setOnDismissListener {
                        setResult(RESULT_CANCELED)
                        finish()
                    }
                }
            }

            // The model supplies the next screen; this activity closes as soon as it is started.
            bindCarModel.intentEvent.observe(this@CreateCarKeyActivity) { intent ->
                startActivity(intent)
                finish()
            }
            bindCarModel.finishEvent.observe(this@CreateCarKeyActivity) {
                if (it) finish()
            }
            // Picks the first company whose ability bits match fusionType, for example abilities
            // "101" parses to 5 and is compared to fusionType through isSameValue.
            bindCarModel.companyListEvent.observe(this@CreateCarKeyActivity) {
                var company =
                    it.firstOrNull { companyInfo ->
                        companyFusionFlags(companyInfo).isSameValue(
                            fusionType
                        )
                    }
                if (company != null) {
                    companyId = company.companyId
                    // A matched company with an empty id neither loads data nor finishes, so the
                    // activity stays open with nothing happening.
                    if (!companyId.isNullOrEmpty()) {
                        // initData suspends on repository calls, so it runs on the Default
                        // dispatcher instead of the main thread.
                        this@CreateCarKeyActivity.lifecycleScope.launch(Dispatchers.Default) {
                            initData()
                        }
                    }

                } else {
                    setResult(RESULT_CANCELED)
                    finish()
                }

            }
            // Handled last so every observer above is attached before loading begins.
            handleIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only acts while a dialog helper with a dialog exists; otherwise the new intent is
        // ignored.
        LogUtils2.logDebugLong(Constants.TAG, "onNewIntent:${openCarAppDialog?.alertDialog}")
        openCarAppDialog?.alertDialog?.let { dialog ->
            dialog.setOnDismissListener {
                handleIntent(intent)
            }
            dialog.dismiss()
        }
    }

    /**
     * Returns the existing helper, still bound to its original company, while its dialog is
     * showing; otherwise creates a fresh helper for the given company.
     */
    private fun obtainOpenCarAppDialog(company: CompanyInfo): OpenCarAppDialogHelper? {
        val oldOpenCarAppDialog = openCarAppDialog
        if (oldOpenCarAppDialog == null || oldOpenCarAppDialog.alertDialog?.isShowing != true) {
            openCarAppDialog = OpenCarAppDialogHelper(this, company)
        }
        return openCarAppDialog
    }

    private fun handleIntent(intent: Intent?) {
        // Reading the extras resets all three fields on every call, so values left from an earlier
        // intent do not carry over.
        companyId = intent?.getStringExtra("companyId")
        fusionCompanyId = intent?.getStringExtra("fusion_companyId")
        // A missing extra or a null intent gives -1, which matches none of the CarKeyType values
        // tested below.
        abilityType = intent?.getIntExtra(
            "abilityType",
            -1
        ) ?: -1

        LogUtils2.logDebugLong(
            Constants.TAG,
            "companyId:$companyId,abilityType:$abilityType"
        )

        // With neither id present there is nothing to bind, so the user is sent to the wallet car
        // brand list for NFC, private NFC and Bluetooth keys, or to AddCarActivity for anything
        // else, and this screen closes.
        if (companyId.isNullOrEmpty() && fusionCompanyId.isNullOrEmpty()) {
            //异常
            if (abilityType == CarKeyType.NFC.typeValue || abilityType == CarKeyType.PRIVATE_NFC.typeValue || abilityType == CarKeyType.BLUETOOTH.typeValue) {
                //nfc 车钥匙直接跳转到绑卡页面
                LogUtils2.logDebugLong(Constants.TAG, "toWalletCarBrandListActivity")
                val intent = Intent().apply {
                    data = Uri.parse(
                        "wallet://fintech/entrance/carBrandList?returnToWalletIndex=false"
                    )
                }
                ComponentUtils.startActivitySafely(this, intent)
            } else {
                val intent = Intent().apply {
                    component = ComponentName(
                        this@CreateCarKeyActivity,
                        AddCarActivity::class.java
                    )
                    putExtra(
                        "from_origin",
                        3
                    )
                }
                ComponentUtils.startActivitySafely(this, intent)
            }
            finish()
        } else {
            // Maps the ability to a fusion flag and asks the model for the company list; any value
            // not listed, such as -1, falls to PrivateNfcCarKeyFlag.
            if (!fusionCompanyId.isNullOrEmpty()) {
                fusionType = if (abilityType == CarKeyType.NFC.typeValue) {
                    FusionFlag.NfcCarKeyFlag
                } else if (abilityType == CarKeyType.BLUETOOTH.typeValue) {
                    FusionFlag.BluetoothCarKeyFlag
                } else if (abilityType == CarKeyType.CAR_CONTROL.typeValue) {
                    FusionFlag.CarControlFlag
                } else {
                    FusionFlag.PrivateNfcCarKeyFlag
                }
                bindCarModel.setCompanyId(fusionCompanyId!!)
            }

            // Private NFC shares the NFC type here, while any other value, including -1, is
            // treated as car control. For example, the private NFC value gives fusionType
            // PrivateNfcCarKeyFlag and carKeyType NFC.
            carKeyType =
                if (abilityType == CarKeyType.NFC.typeValue || abilityType == CarKeyType.PRIVATE_NFC.typeValue) {
                    CarKeyType.NFC.type
                } else if (abilityType == CarKeyType.BLUETOOTH.typeValue) {
                    CarKeyType.BLUETOOTH.type
                } else
                    CarKeyType.CAR_CONTROL.type
        }
        // Only a direct company id loads data here; with a fusion id alone, loading waits for
        // companyListEvent to supply companyId.
        if (!companyId.isNullOrEmpty()) {
            this.lifecycleScope.launch(Dispatchers.Default) {
                initData()
            }
        }
        // Provisional success; each path that cannot continue overwrites it with RESULT_CANCELED.
        setResult(RESULT_OK)
    }

    private suspend fun initData() {
        // Car control looks the company up in the company list, called with 2000L. All
        // other abilities build a CompanyInfo from brand info instead.
        if (abilityType == CarKeyType.CAR_CONTROL.typeValue) {
            val companyInfoList = CarStateManager.getInstance()
                .getCompanyInfoList(2000L)
            // The log line runs once for each entry checked until the first one whose id matches.
            val company = companyInfoList?.firstOrNull { companyInfo ->
                LogUtils2.logDebugLong(
                    Constants.TAG,
                    "companyInfo:${companyInfo}"
                )
                companyId == companyInfo.companyId
            }
            if (company != null) {
                // Stored before bindCompany so the model's events find the company in place when
                // they fire.
                companyInfo = company
                bindCarModel.bindCompany(this@CreateCarKeyActivity, company, carKeyType)
            } else {
                LogUtils2.logError(Constants.TAG, "companyInfo companyId:$companyId not find")
                setResult(RESULT_CANCELED)
                finish()
            }
        } else {
            // Bluetooth uses 4, NFC uses 5, and every other ability that reaches this branch uses 3.
            val typeValue = if (abilityType == CarKeyType.BLUETOOTH.typeValue) {
                4
            } else if (abilityType == CarKeyType.NFC.typeValue) {
                5
            } else {
                3
            }
            // Both callers launch initData only after checking that companyId is non-empty.
            val id = companyId!!
            LogUtils2.logDebugLong("BaseBindCarModel", "getBrandInfo:$typeValue,$id")
            val brandInfo = bindCarModel.getFusionRepository().getBrandInfo(typeValue, id)
            if (brandInfo != null) {
                LogUtils2.logDebugLong(Constants.TAG, "brandInfo:$brandInfo")
                // Dark mode picks the brand's dark icon for the CompanyInfo that is built below.
                val icon = if (AppUtils.isDarkMode(this@CreateCarKeyActivity)) {
                    brandInfo.darkAppIcon
                } else {
                    brandInfo.appIcon
                }
                // A CompanyInfo assembled from brand data: id and name from the brand, package as
                // the third-party package, linkUrl as the auth URL, and the other fields fixed or
                // null.
                val info =
                    CompanyInfo(
                        brandInfo.appId,
                        brandInfo.appName,
                        null,
                        "app",
                        "local",
                        brandInfo.pkg,
                        brandInfo.appName,
                        0,
                        null,
                        icon,
                        brandInfo.linkUrl,
                        0,
                        null,
                        null
                    )
                companyInfo = info
                bindCarModel.bindCompany(this@CreateCarKeyActivity, info, carKeyType)
            } else {
                // No brand info for this type and id ends the flow as cancelled.
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * 构建统一安全协议弹框，判断是否同意安全协议
     */
    private suspend fun requestAgreeUserStatement(): Boolean {
        LogUtils2.logDebugLong(Constants.TAG, "requestAgreeUserStatement")
        // Users who already accepted the statement and are logged in skip the statement screen.
        if (MultiProcessSpManager.getInstance()
                .isStatementAcceptedDefault() && AccountManager.getInstance().isLogin()
        ) return true
        //或者去统一安全弹框：
        LogUtils2.logDebugLong(Constants.TAG, "toStatementActivity")
        // Suspends until onActivityResult resumes with the result code; the activity launch is
        // made from inside the suspend block so the continuation is stored first.
        val resCode = suspendCancellableCoroutine<Int> { continuation: CancellableContinuation<Int> ->
            activityResultContinuation?.cancel(null)
            activityResultContinuation = continuation
            Intent().apply {
                // Limited to this app's own package, so only its statement screen can receive the
                // request.
                setPackage(packageName)
                val statementParam = ChannelStatementParam(
                    "userStatement",
                    true,
                    "loginAccount"
                )
                // The statement parameters travel as JSON in the "param" query parameter, next to
                // operation=agree.
                data =
                    Uri.parse("card://app.example/statement").buildUpon()
                        .appendQueryParameter(
                            "operation",
                            "agree"
                        )
                        .appendQueryParameter(
                            "param",
                            JsonCacheManager.toJson(statementParam)
                        )
                        .build()
                startActivityForResult(this, REQUEST_CODE_AGREE_USER_STATEMENT)
            }
        }
        // Any result other than RESULT_OK, including a cancelled screen, counts as not agreed and
        // closes this activity in onCreate.
        return resCode == RESULT_OK
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils2.logDebugLong(Constants.TAG, "onActivityResult $requestCode $resultCode")
        // Clearing the continuation after resuming stops a later result with the same code from
        // resuming it a second time, which a continuation does not allow.
        if (REQUEST_CODE_AGREE_USER_STATEMENT == requestCode) {
            activityResultContinuation?.resume(resultCode)
            activityResultContinuation = null
        }
    }

    /**
     * Supplies the system bar style task the base activity uses for this screen.
     */
    override fun createSystemBarStyle() = SystemBarResetTask(this)
}

/**
 * The fusion data flags a company offers: its abilities, a binary string whose bits are the
 * FusionFlag values (null or unreadable gives no flag).
 */
private fun companyFusionFlags(companyInfo: CompanyInfo): Flags<FusionFlag> =
    Flags(companyInfo.abilities?.toIntOrNull(2) ?: 0)
