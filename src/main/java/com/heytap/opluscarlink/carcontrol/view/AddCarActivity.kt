/*
 * Hosts the add-car screen: onCreate builds the toolbar and app bar, puts AddCarPreferenceFragment
 * in the container, and links two activity-scoped view models whose LiveData drive a loading
 * dialog, toasts, the bind-car call, an enter animation and the launch of a bind page. At the same
 * time a coroutine checks that the statement is accepted and the user is logged in. If not, it
 * opens the statement page and waits, through activityResultContinuation, for onActivityResult
 * with code 10001, then finishes the activity unless the result was RESULT_OK. Results for code
 * 100 come from the bind page.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.heytap.opluscarlink.carcontrol.view.utils.AppBarHeightAdjuster
import com.heytap.opluscarlink.carcontrol.viewmodel.BindCarModel
import com.heytap.opluscarlink.carcontrol.viewmodel.CompanyInfoViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.utils.CarActivityUtils
import carcontrol.databinding.ContentBinding
import app.cache.JsonCacheManager
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.CarStatusUtils
import app.update.SauUpdateChecker
import kotlin.coroutines.resume

class AddCarActivity : BaseActivity() {
    private val toolbarLazy: COUIToolbar by lazy {
        binding.appBar.toolbar
    }
    internal val binding: ContentBinding by lazy {
        ContentBinding.inflate(layoutInflater)
    }
    var companyInfoViewModel: CompanyInfoViewModel? = null
    var bindCarModel: BindCarModel? = null
    private var showPanelCode = 0
    val navigationEnabled = true
    internal var fromOrigin = 1
    /**
     * Set while a statement request is waiting. onActivityResult resumes it for request code 10001
     * and then clears it.
     */
    private var activityResultContinuation: CancellableContinuation<Int>? = null


    /**
     * isLogin is only called when the statement flag is already accepted, because && stops early.
     * Otherwise the statement page is opened and the coroutine suspends until the result code
     * arrives, so it returns true only for RESULT_OK.
     */
    private suspend fun requestAgreeUserStatement(): Boolean {
        if (MultiProcessSpManager.getInstance().isStatementAcceptedDefault() && isLogin()) {
            return true
        }
        // Any earlier waiting continuation is cancelled before it is replaced, so only one caller
        // waits at a time.
        return suspendCancellableCoroutine<Int> { activityResultContinuation?.cancel(); activityResultContinuation = it
            val intent = Intent().apply {
                `package` = packageName
                data = Uri.parse("card://carlink.heytap.com/statement")
                    .buildUpon()
                    .appendQueryParameter("operation", "agree")
                    .appendQueryParameter("param", JsonCacheManager.toJson(ChannelStatementParam("userStatement",true, "loginAccount")))
                    .build()
            }
            // This request code must match the 10001 branch in onActivityResult, or the waiting
            // coroutine is never resumed.
            ComponentUtils.startActivityResultSafely(this, intent, 10001)
        }.let { it == Activity.RESULT_OK }
    }

    /**
     * An AccountException counts as not logged in and is logged; other exceptions still propagate.
     */
    private suspend fun isLogin() = try {
        AccountManager.getInstance().isLogin()
    } catch (e: AccountException) {
        LogUtils2.logErrorWithTag("AddCarActivity", "isLogin error, message = " + e.message)
        false
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 100 is the bind page started by the bindIntent observer. With data, the
        // bind_account_result extra (false when absent) is logged and the screen closes. Without
        // data, "back" is uploaded as the source and the screen stays open.
        if (100 == requestCode) {
            data?.let {
                LogUtils2.logInfo("AddCarActivity", "Bind car result " + it.getBooleanExtra("bind_account_result", false))
                finish()
            } ?: run {
                LogUtils2.logError("AddCarActivity", "Bind car result is null.")
                StatisticsUtils.ConnectStatistics.uploadSource("back")

            }
        } else if (10001 == requestCode) {
            // 将声明页的结果交给等待中的协程
            activityResultContinuation?.resume(resultCode)
            // Clearing it means a later 10001 result cannot resume a continuation that has already
            // been resumed, which kotlinx coroutines would reject with an exception.
            activityResultContinuation = null
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // showPanelCode is read from the launching intent in onCreate. When it equals 999, after
        // normal back handling MultiCarChangeActivity is started in a new task that replaces the
        // existing one.
        if (showPanelCode == 999) {
            val intent = Intent()
            intent.component = ComponentName(this, MultiCarChangeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            ComponentUtils.startActivitySafely(this, intent)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The navigation icon is set again after every configuration change.
        toolbarLazy.setNavigationIcon(R.drawable.coui_back_arrow)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.logInfo("AddCarActivity", "onCreate.")
        // 获取传入的源参数，默认值为1
        fromOrigin = intent.getIntExtra("from_origin", 1)
        setContentView(binding.root)
         val listener = AddCarProgressListener(this)
        val toolbar = findViewById<COUIToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar_layout)
        // The adjuster runs once, 100 ms after posting, so the app bar has been laid out by then.
        appBarLayout?.postDelayed(AppBarHeightAdjuster(appBarLayout, this, listener), 100)
        val backgroundImageView = createBackgroundImageView()
        // Inserting at index 0 places the background below the app bar's other children.
        appBarLayout?.addView(backgroundImageView, 0, backgroundImageView.layoutParams)
        binding.appBar.root.visibility = View.GONE
        toolbarLazy.setBackgroundResource(R.drawable.oplus_card_window_background_selector)
        // 处理 Fragment
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val delegate = AddCarPreferenceFragment()
        fragmentTransaction.replace(R.id.fragment_container, delegate)
        fragmentTransaction.commit()
        // Both providers use this activity and the same factory, so the view models live as long
        // as the activity.
        val carControlModel = ViewModelProvider(this, CarControlModelFactory.getInstance(application))
        companyInfoViewModel = carControlModel.get(CompanyInfoViewModel::class.java)
        val viewModelProvider = ViewModelProvider(this, CarControlModelFactory.getInstance(application))
        bindCarModel = viewModelProvider.get(BindCarModel::class.java)
        companyInfoViewModel?.loadingState?.observe(this) { isLoading ->
            // 直接在 Activity 中管理全局 Loading
            if (isLoading) showLoadingDialog(true) else hideLoadingDialog {}
        }
        companyInfoViewModel?.toastMessage?.observe(this) { message ->
            CarStatusUtils.showToast(message)
        }
        // Each company info event starts a bind for that company with this activity as context.
        bindCarModel?.companyInfoEvent?.observe(this) { companyInfo -> bindCarModel?.bindCar(this@AddCarActivity, companyInfo, { }, { CarActivityUtils.setFromOrigin(fromOrigin, this@AddCarActivity) }) }
        bindCarModel?.showEnterAnimation?.observe(this) { show ->
            if (show) {
                overridePendingTransition(R.anim.push_up_enter, R.anim.zoom_fade_exit)
            }
        }
        // 启动绑定页面并等待结果
        bindCarModel?.bindIntent?.observe(this) {
            startActivityForResult(it, 100)
        }
        StatisticsUtils.ConnectStatistics.uploadSource((intent?.getStringExtra("source") ?: ""))
        showPanelCode = intent.getIntExtra("KEY_REQUEST_SHOW_PANEL_CODE", 0)
        SauUpdateChecker.checkUpdate(this, "addCar")
        // Runs on the IO dispatcher. A declined or cancelled statement closes the screen.
        lifecycleScope.launch(Dispatchers.IO) {
            if (!requestAgreeUserStatement() ) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home and cancel items both go through onBackPressed, so the 999 redirect applies
            // to them too. The superclass result is returned in every case.
            android.R.id.home, R.id.action_cancel -> onBackPressed()
            else -> LogUtils2.logWarning("ActivityDelegate", "don't define this item")
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
