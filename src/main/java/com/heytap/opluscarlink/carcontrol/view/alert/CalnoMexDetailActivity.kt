/*
 * Shows pending car alerts as swipeable pages, one page per company and car pair, after the user
 * statement has been accepted. onCreate either asks for the statement (request code 10) or calls
 * initView. initView wires the view-model observers and the pager, then loads alerts from the
 * intent or from saved state. groupAlerts turns the flat carAlerts list into CompanyCalnoMex pages
 * and feeds the adapter and the alertCount LiveData. The observers then handle three things:
 * dismissing a single alert, regrouping, and closing the screen once nothing remains.
 */
package com.heytap.opluscarlink.carcontrol.view.alert

import alert.NormalUrgencyHelper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.util.CommonUtils
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import com.garberex.appcompat.indicator.COUIPageIndicator
import com.garberex.appcompat.panel.COUINavigationBarUtil
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.AppInitializer
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexHelper
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexManager
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexProcessProvider
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.CalnoMexInfoViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import androidx.lifecycle.lifecycleScope
import com.heytap.opluscarlink.dismissCarAlerts
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.CalnoMexCarInfo
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.entity.calnomex.UrgencyType
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.miniapp.viewmodel.ControlDialogHelper
import carcontrol.databinding.PagerBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.CarStatusUtils

class CalnoMexDetailActivity : BaseTransparentActivity(){

    /**
     * Lazy, so the factory is only asked for a provider on first access.
     */
    private val viewModelProvider by lazy {
        ViewModelProvider(this, CarControlModelFactory.getInstance(application))
    }

    private val calnoMexInfoViewModel: CalnoMexInfoViewModel by lazy {
        viewModelProvider[CalnoMexInfoViewModel::class.java]
    }

    /**
     * Holds the CalnoMexManager object itself, so every call goes straight to that shared object.
     */
    private val calnoMexProcessor by lazy {
        CalnoMexManager
    }

    /**
     * Stays null until groupAlerts first runs. initDataAndManager reads it to pick the first
     * page's alerts.
     */
    var groupedAlerts : ArrayList<CompanyCalnoMex>? = null
    /**
     * Flat list that every regroup starts from. processAlertCurrentItem removes entries from it,
     * and onSaveInstanceState serialises it.
     */
    var carAlerts : MutableList<CalnoMex> = ArrayList()

    /**
     * Tied to the activity lifecycle, so work launched here is cancelled when the activity is
     * destroyed.
     */
    private val coroutineScope by lazy {
        lifecycle.coroutineScope
    }

    /**
     * Shares the activity's scope and view model with the pages it binds.
     */
    private val adapter: CalnoMexDetailPageAdapter by lazy {
        CalnoMexDetailPageAdapter(coroutineScope, calnoMexInfoViewModel, this)
    }

    /**
     * Inflates without a parent and builds the binding by hand. It throws NullPointerException
     * naming the resource if any of the four required views is missing from the layout.
     */
    private val binding: PagerBinding by lazy {
        val view = layoutInflater.inflate(R.layout.activity_car_alert_detail, null, false)
        PagerBinding(
            view as LinearLayout,
            view.findViewById<COUIPageIndicator>(R.id.page_indicator)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.page_indicator)),
            view.findViewById<RelativeLayout>(R.id.rl_activity_main)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.rl_activity_main)),
            view.findViewById<COUIToolbar>(R.id.toolbar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.toolbar)),
            view.findViewById<COUIViewPager2>(R.id.view_pager)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.view_pager))
        )
    }

    /**
     * Set true only by onActivityResult for request code 10 and reset to false in initData's
     * intent branch. It is saved as "IsAgreement" and decides which branch initData takes after
     * recreation.
     */
    private var agreedUserStatement: Boolean = false

    enum class ActionState {
        ALLCLOSE,
        DELPAGELASTITEM,
    }

    companion object {

        const val DEFAULT_VALUE = 0
        private const val TAG = "CalnoMexDetailActivity"

        /**
         * A null or empty string, or JSON that Gson rejects with JsonParseException, yields an
         * empty list, so callers never get null.
         */
        private fun parseCarAlerts(alertsJson: String?): ArrayList<CalnoMex> {
            var carAlerts: ArrayList<CalnoMex> = ArrayList()
            val alertType = object : TypeToken<List<CalnoMex>>() {}.type
            if (!alertsJson.isNullOrEmpty()) {
                try {
                    carAlerts = Gson().fromJson<List<CalnoMex>>(alertsJson, alertType) as ArrayList<CalnoMex>
                } catch (e: JsonParseException) {
                    LogUtils2.logError(TAG, "getIntentData ${e.message}")
                }
            }
            return carAlerts
        }

        /**
         * ALLCLOSE closes the screen. DELPAGELASTITEM rebuilds the pages from the current
         * carAlerts, so it picks up any removals already made there.
         */
        private fun handleAlertStatementAccepted(state: ActionState?, activity: CalnoMexDetailActivity) {
            when (state) {
                ActionState.ALLCLOSE -> activity.finish()
                ActionState.DELPAGELASTITEM -> activity.groupAlerts( activity.carAlerts)
                else -> LogUtils2.logWarning(TAG, "Don't handle this state")
            }
        }

        /**
         * A null alert does nothing. Otherwise the dismissal runs on the IO dispatcher and any
         * failure is swallowed by runCatching, while the local removal and toast happen right away
         * without waiting for it.
         */
        private fun processAlertCurrentItem(alert: CalnoMex?, activity: CalnoMexDetailActivity) {
            alert?.let {
                activity.coroutineScope.launch {
                    runCatching {
                        withContext(Dispatchers.IO) {
                            dismissCarAlerts(
                                DismissSourceType.DETAILS_PAGE,
                                arrayListOf(it)
                            )
                        }
                    }
                }

                // remove returns false when the alert is no longer in carAlerts, so a repeated
                // emission of the same alert shows no second toast. The dismissal has still been
                // launched.
                if (activity.carAlerts.remove(it)) {
                    // The when picks an object for the urgency type and getActionText is called on
                    // whichever one it yields. Only SEVERE uses CommonUtils; every other type uses
                    // NormalUrgencyHelper.
                    val toastText = when (CalnoMexHelper.getUrgencyType(it)) {
                        UrgencyType.SEVERE -> CommonUtils
                        UrgencyType.NORMAL -> NormalUrgencyHelper()
                        else -> NormalUrgencyHelper()
                    }.getActionText(activity)

                    CarStatusUtils.showToastMessage(toastText)
                }
            }
        }

        /**
         * Example: priority order [B(c2, no car), A(c1, x), C(c1, x)] gives the groups (c2,
         * sentinel) then (c1, x). groupBy keeps the order in which each key first appears, so the
         * group with the higher-priority first alert comes first. Each group is then re-sorted by
         * rank, giving two pages and a count of 2.
         */
        fun CalnoMexDetailActivity.groupAlerts(carAlerts: List<CalnoMex>) {
            val sortedAlerts = carAlerts.sortedWith(
                PriorityTieBreakComparator(CalnoMexPriorityComparator())
            )

            // 按 companyId 和 carId 分组
            val groupedByCompanyAndCar = sortedAlerts.groupBy {
                // Alerts with no carInfo or no carId share the sentinel key, so all of them land
                // on one page per company.
                Pair(it.companyId, it.carInfo?.carId ?: "car_id_is_null")
            }

            // 在每个分组内排序
            val sortedGroups = groupedByCompanyAndCar.mapValues { (_, alertsInGroup) ->
                alertsInGroup.sortedWith(
                    RankTieBreakComparator(
                        CalnoMexRankComparator()
                    )
                )
            }

            // 转换为 CompanyCalnoMex
            val groupedAlertsNew: MutableList<CompanyCalnoMex> =
                sortedGroups.map { (key, alertsInGroup) ->
                    val carInfo =
                        if (key.second == "car_id_is_null") {
                            null
                        } else {
                            // groupBy never makes an empty group, so index 0 exists. The first
                            // alert's carInfo stands for the whole group.
                            alertsInGroup[0].carInfo
                        }
                    CompanyCalnoMex(
                        companyId = key.first,
                        carInfo = carInfo,
                        carAlerts = alertsInGroup as MutableList<CalnoMex>
                    )
                }.toMutableList()

            // isLastOne is set only when exactly one page results.
            if (groupedAlertsNew.size == 1) {
                groupedAlertsNew[0].isLastOne = true
            }

            groupedAlerts = groupedAlertsNew as ArrayList<CompanyCalnoMex>

            // An empty result posts ALLCLOSE, which finishes the activity through the actionState
            // observer. Otherwise the pages and their count are posted.
            if (groupedAlertsNew.isEmpty()) {
                calnoMexInfoViewModel.actionState.postValue(ActionState.ALLCLOSE)
            } else {
                adapter.differ.submitList(groupedAlertsNew)
                calnoMexInfoViewModel.alertCount.postValue(groupedAlertsNew.size)
            }
        }
    }

    /**
     * One pager page: a company, the car (null for the sentinel group), and the alerts for that
     * pair in rank order.
     */
    data class CompanyCalnoMex(
        val companyId: String,
        val carInfo: CalnoMexCarInfo?,
        var carAlerts: MutableList<CalnoMex>,
        var isLastOne: Boolean = false
    )

    /**
     * The alert JSON comes from "message" or else the provider key. If both alertCompanyId and
     * alertCarId are present, the parsed JSON is discarded and the manager's alerts for that
     * company and car are returned instead.
     */
    private suspend fun getIntentData(intent: Intent?): MutableList<CalnoMex> {

        // the alert card's click (CalnoMexProcessProvider) hands the alerts on under its own key
        val warningCalnoMex = intent?.getStringExtra("message")
            ?: intent?.getStringExtra(CalnoMexProcessProvider.KEY_ALERT_EXTRAS)
        val alertCompanyId = intent?.getStringExtra("alertCompanyId")

        val alertCarId = intent?.getStringExtra("alertCarId")
        var carAlerts: MutableList<CalnoMex> = ArrayList()

        if (!(warningCalnoMex.isNullOrEmpty())) {
            carAlerts = parseCarAlerts(warningCalnoMex)
        }

        if (alertCompanyId.isNullOrEmpty() || alertCarId.isNullOrEmpty()) {
            return carAlerts
        }

        return calnoMexProcessor.getWarningCarAlertsByCompanyId(alertCompanyId, alertCarId) as ArrayList<CalnoMex>
    }

    private suspend fun initData(savedInstanceState: Bundle?) {

        // Connects remote control before alerts are loaded.
        CarControlManager.getInstance().connectRemote()

        // A fresh start, or saved state whose IsAgreement is true, reloads from the intent. Any
        // other saved state restores the "LastAlerts" JSON, and an empty or missing value regroups
        // the current carAlerts.
        if (savedInstanceState == null || savedInstanceState.getBoolean("IsAgreement")) {
            agreedUserStatement = false
            carAlerts = getIntentData(intent)
            groupAlerts(carAlerts)
        } else {
            val jsonArray = savedInstanceState.getString("LastAlerts")
            if (!jsonArray.isNullOrEmpty()) {
                carAlerts = parseCarAlerts(jsonArray)
            }
            groupAlerts(carAlerts)
        }

    }

    /**
     * Registers the observers before initData runs, so the first alertCount and actionState values
     * posted by groupAlerts are delivered.
     */
    private fun initView(savedInstanceState: Bundle?) {
        setContentView(binding.root)
        calnoMexInfoViewModel.actionState.observe(this) { state ->
            handleAlertStatementAccepted(state, this)
        }

        calnoMexInfoViewModel.alert.observe(this) { alert ->
            processAlertCurrentItem(alert, this)
        }

        // A single page disables swiping and hides the indicator. The dot count is always updated,
        // and count!! throws if null is ever posted.
        calnoMexInfoViewModel.alertCount.observe(this) { count ->

            if (count == 1){
                binding.viewPager.isUserInputEnabled = false
                binding.pageIndicator.visibility = View.GONE
            } else {
                binding.viewPager.isUserInputEnabled = true
                binding.pageIndicator.visibility = View.VISIBLE
            }

            binding.pageIndicator?.setDotsCount(count!!)
        }

        binding.toolbar.run {
            setTitleTextColor(Color.WHITE)
            setNavigationIcon(R.drawable.back_arrow_normal_dark)
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        binding.viewPager.run {
            adapter = this@CalnoMexDetailActivity.adapter
            // The listener keeps the indicator in step with the current page.
            registerOnPageChangeCallback(PageIndicatorListener(binding.pageIndicator))
        }

        // Data loads after the pager has its adapter, so submitList has a target.
        coroutineScope.launch {
            initData(savedInstanceState)
        }

        // 为导航栏留出底部空间
        if ((COUINavigationBarUtil.isNavigationBarShow(this))) {
            if (COUINavigationBarUtil.isNavigationBarShow(this)) {
                // Bottom padding equal to the navigation bar height stops content sitting under
                // the bar.
                binding.contentLayout?.setPadding(
                    DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE,
                    COUINavigationBarUtil.getNavigationBarHeight(this)
                )
                binding.contentLayout?.requestLayout()
            }
        }
        supportActionBar?.show()
        // Locks the screen to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Stops if initControl fails. After 400 ms it checks groupedAlerts; if grouping has not
     * produced any pages by then, nothing is notified. Otherwise event 1 is sent for the first
     * page's alerts.
     */
    private suspend fun initDataAndManager() {
        if (!AppInitializer.initControl(this)) {
            return
        }
        delay(400)
        if (groupedAlerts.isNullOrEmpty()) return
        coroutineScope.launch {
            calnoMexProcessor.notifyCalnoMexEvent(
                1,
                groupedAlerts!![0].carAlerts
            )
        }
    }

    /**
     * Request code 10 matches the showUserStatement call in onCreate. Any result other than
     * RESULT_OK closes the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10) {
            agreedUserStatement = true
            if (resultCode == RESULT_OK) {
                LogUtils2.logDebugLong(TAG, "onActivityResult, AgreeUserStatement")
                // Passes null, so initData takes the intent branch.
                initView(null)
            } else {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launched before the statement check, so it runs even while the statement dialog is
        // showing and initView has not run.
        this.lifecycleScope.launch {
            initDataAndManager()
        }

        // Without an accepted statement the view is built only later, from onActivityResult.
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
            ControlDialogHelper.prepare(this)
            ControlDialogHelper.showUserStatement(this, 10)
        } else {
            initView(savedInstanceState)
        }
    }

    /**
     * Replaces carAlerts with the new intent's alerts and regroups. Failures are logged, not
     * thrown.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        coroutineScope.launch {
            runCatching {
                CarControlManager.getInstance().connectRemote()
                carAlerts = getIntentData(intent)
                groupAlerts(carAlerts)

            }.onFailure {
                LogUtils2.logError(TAG, "onNewIntent is error.", it)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            // Stores the flat list, not the pages; initData regroups it on restore.
            putString("LastAlerts", Gson().toJson(carAlerts))
            putBoolean("IsAgreement", agreedUserStatement)
            super.onSaveInstanceState(this)
        }
    }
}
