/*
 * Shows one bound car's detail screen: its image, name, live status and remote-control buttons,
 * plus a menu entry for unbinding it. The car id and title come from the launching intent, and
 * CarControlViewModel does the loading. The activity observes five LiveData streams from the view
 * model and turns each update into view changes. Control clicks are sent through
 * CarControlManager. Control errors become a top tip that a WeakHandler slides in and, after a
 * delay, slides out again with a shared height animator. Status text, mode buttons and the empty
 * view are all driven from the cached carInfo and carStatus fields.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import c.c.a.b.a.l
import com.bumptech.glide.Glide
import com.garberex.appcompat.widget.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.heytap.opluscarlink.carcontrol.R
import com.heytap.opluscarlink.carcontrol.status.CarStatusChecker
import com.heytap.opluscarlink.carcontrol.ui.utils.ViewUtil
import com.heytap.opluscarlink.carcontrol.view.base.BaseUncommonActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.data.ControlModeItem
import com.heytap.opluscarlink.carcontrol.viewmodel.repository.CarRepository
import com.heytap.opluscarlink.commonlayer.R as CommonR
import com.heytap.opluscarlink.commonlayer.control.ErrorMessages
import com.heytap.opluscarlink.commonlayer.control.InstructionFilter
import com.heytap.opluscarlink.commonlayer.statistics.PageTrackUtil
import com.heytap.opluscarlink.commonlayer.utils.ActivityUtil
import app.cache.JsonCacheManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.WeakHandler
import com.heytap.udeviceui.UDeviceLinkAction
import com.heytap.udeviceui.UDeviceModeAction
import com.heytap.udeviceui.listener.ModeActionListener
import com.heytap.udeviceui.model.ModeItem
import com.heytap.udeviceui.model.StatusItem
import com.oplus.carlink.connect.manager.ReconnectManager
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.entity.channel.CommandCode
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.control.PowerType
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.entity.export.ExportInstruction
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import kotlin.math.roundToInt

/**
 * The activity is its own click listener for the refresh icon, its own mode-action listener for
 * the control buttons, and the Handler.Callback for mMainHandler, which runs the tip show and hide
 * messages.
 */
class CarControlDetailActivity : BaseUncommonActivity(), View.OnClickListener,
    ModeActionListener, Handler.Callback {
    /**
     * Created in onCreate through CarRepository's factory; every later call uses ?. so that a
     * missing instance is simply skipped.
     */
    private var viewModel: CarControlViewModel? = null
    private var topTipsLayout: View? = null
    private var topTipsContent: AppCompatTextView? = null
    private var emptyTipsLayout: View? = null
    private var emptyTipsTitle: AppCompatTextView? = null
    /**
     * Set by onCarStatusUpdated to true only for code 6001; while it is true, onCarStatusUpdating
     * skips updateStatusTime so the status line stays hidden behind the empty view.
     */
    private var showEmptyState = false
    /**
     * Taken from the intent extra "device_id"; when that is absent, the first non-null car info
     * fills it in; when no car is bound, it is cleared to null.
     */
    private var carId: String? = null
    private var deviceTitle: String? = null
    /**
     * The last status that arrived with code 0 and a non-null body. Failed refreshes keep the
     * previous value, and it is cleared only when no car is bound.
     */
    private var carStatus: ExportCarStatus? = null
    /**
     * Assigned only from the first non-null car info result, so the image and toolbar title are
     * set once per activity instance.
     */
    private var carInfo: CarInfo? = null
    /**
     * Initialised in onCreate before anything can post to it; onDestroy relies on it being set
     * when it drops the pending tip messages.
     */
    private lateinit var mMainHandler: WeakHandler
    /**
     * One animator is shared by the show and hide tip animations; handleMessage checks isRunning
     * on it to avoid starting one animation over the other.
     */
    private var heightAnimator: ValueAnimator? = null
    private val toolbarHolder: COUIToolbar by bindView(R.id.toolbar)
    /**
     * True from the start of a show animation until a hide begins; it tells handleMessage whether
     * an appear message should restart the timer or animate the tip in.
     */
    private var topTipShowing = false
    private var carImage: AppCompatImageView? = null
    private var carStatusView: UDeviceLinkAction? = null
    private var modeActionView: UDeviceModeAction? = null
    private var statusInfoText: AppCompatTextView? = null
    private var refreshView: AppCompatImageView? = null
    /**
     * The same listener is attached to every tip animator, so both directions write their frames
     * into topTipsLayout's height.
     */
    private val heightUpdateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        updateTopTipHeight(animation)
    }

    /**
     * Returns the same R.id.toolbar view that onCreate installs as the support action bar.
     */
    fun getToolbar(): COUIToolbar = toolbarHolder

    /**
     * Refreshing through the icon does the same reset-then-refresh sequence as onResume, with the
     * force flag set.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.car_status_refresh) {
            viewModel?.resetStatus()
            viewModel?.refreshCarStatus(carId, true)
        }
    }

    /**
     * The order matters: views and listeners are bound first, then the view model gets the car id,
     * the observers are attached, and only then are startListening and loadCarInfo called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.d(TAG, "onCreate.")
        setContentView(R.layout.car_control_detail)
        // Without an intent, carId and deviceTitle stay null; the car id can then still be filled
        // from the first car info result.
        val intent = intent
        if (intent == null) {
            LogUtils2.e(TAG, "Intent is null")
        } else {
            carId = intent.getStringExtra("device_id")
            deviceTitle = intent.getStringExtra("device_title")
        }
        mMainHandler = WeakHandler(this)
        val toolbar: COUIToolbar? = findViewById(R.id.toolbar)
        val appBarLayout: AppBarLayout? = findViewById(R.id.appbar_layout)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (appBarLayout != null) {
            // Posted, so the app bar is adjusted only after it has been laid out.
            appBarLayout.post { ViewUtil.updateAppBarLayout(appBarLayout, 1, this, null) }
        }
        // The status-bar view is inserted at index 0 so that it sits above the toolbar inside the
        // app bar.
        val statusView = createStatusBarView()
        appBarLayout?.addView(statusView, 0, statusView.layoutParams)
        findViewById<View>(R.id.divider_line).visibility = View.GONE
        getToolbar().setIsTitleCenterStyle(false)

        topTipsLayout = findViewById(R.id.top_tips_layout)
        topTipsContent = findViewById(R.id.top_tips_content)
        carImage = findViewById(R.id.car_image)
        carStatusView = findViewById(R.id.car_status)
        modeActionView = findViewById(R.id.car_control)
        modeActionView?.setOnModeActionClickListener(this)
        statusInfoText = findViewById(R.id.car_status_info)
        refreshView = findViewById(R.id.car_status_refresh)
        refreshView?.setOnClickListener(this)
        emptyTipsLayout = findViewById(R.id.empty_tips_layout)
        emptyTipsTitle = findViewById(R.id.empty_tips_tile)

        val repository = CarRepository.getInstance(application)
        viewModel = ViewModelProvider(this, repository)[CarControlViewModel::class.java]
        viewModel?.setCarId(carId)

        if (!deviceTitle.isNullOrEmpty()) {
            title = deviceTitle
        }

        // Car info, status, updating flag, control result and unbind result each go to their own
        // on* handler; the observers are tied to this activity's lifecycle.
        viewModel?.carInfoLiveData()?.observe(
            this@CarControlDetailActivity, Observer { result -> onCarInfoUpdated(result) })
        viewModel?.carStatusLiveData()?.observe(
            this@CarControlDetailActivity, Observer { result -> onCarStatusUpdated(result) })
        viewModel?.updatingLiveData()?.observe(
            this@CarControlDetailActivity, Observer { updating -> onCarStatusUpdating(updating) })
        viewModel?.controlResultLiveData()?.observe(
            this@CarControlDetailActivity, Observer { result -> onControlResult(result) })
        viewModel?.unbindResultLiveData()?.observe(
            this@CarControlDetailActivity, Observer { code -> onUnbindResult(code) })
        viewModel?.startListening()
        viewModel?.loadCarInfo(carId)

        // The page is tracked under "carControlDetail" only when isPageValid is false.
        if (!isPageValid) {
            PageTrackUtil.trackPage(this@CarControlDetailActivity, "carControlDetail")
        }
    }

    /**
     * The unbind menu is inflated straight into the toolbar; updateToolbarMenu later clears it and
     * inflates it again.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        getToolbar().inflateMenu(R.menu.menu_car_control_detail_page)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Pending tip messages are dropped and the animator cancelled, so no tip callback touches the
     * views after the activity is destroyed.
     */
    public override fun onDestroy() {
        super.onDestroy()
        LogUtils2.d(TAG, "onDestroy.")
        mMainHandler.removeCallbacksAndMessages(null)
        heightAnimator?.cancel()
    }

    /**
     * Only the unbind item is handled here. requestUnbindCar runs only from the listener given
     * with the confirm button's string; the cancel listener is empty. The event always goes on to
     * super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_unbind -> {
                val alertBuilder = l.a_2(this@CarControlDetailActivity)
                alertBuilder.a(1)
                alertBuilder.b(R.string.car_detail_unbind_dialog_message)
                alertBuilder.b(R.string.car_detail_unbind_dialog_btn_ok) { _, _ -> requestUnbindCar() }
                alertBuilder.a(R.string.car_detail_unbind_dialog_btn_cancel) { _, _ -> }
                val alertDialog = alertBuilder.a()
                alertDialog.show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        LogUtils2.d(TAG, "onPause")
    }

    /**
     * Every return to the page clears the view model status and forces a fresh status query for
     * carId.
     */
    override fun onResume() {
        super.onResume()
        LogUtils2.d(TAG, "onResume")
        viewModel?.resetStatus()
        viewModel?.refreshCarStatus(carId, true)
    }

    override fun onStart() {
        super.onStart()
        LogUtils2.d(TAG, "onStart.")
    }

    /**
     * Rebuilds the control buttons from the cached carStatus. A null status or a null instruction
     * list hides the buttons with INVISIBLE. A list where nothing survives filtering removes them
     * with GONE.
     */
    fun updateControlView() {
        val status = carStatus
        if (status == null) {
            modeActionView?.visibility = View.INVISIBLE
            LogUtils2.d(TAG, "Status is null.")
            return
        }
        var itemCount = 0
        val exportControlItemList = status.availableInstructions
        if (exportControlItemList == null) {
            LogUtils2.e(TAG, "Instuction list is null.")
            modeActionView?.visibility = View.INVISIBLE
            return
        }
        // Only instructions that InstructionFilter.isShown accepts go on to become mode items.
        val shownList: MutableList<ExportInstruction> = ArrayList()
        for (item in exportControlItemList) {
            if (InstructionFilter.isShown(item.instruction)) {
                shownList.add(item)
                itemCount++
            }
        }
        modeActionView?.visibility = View.VISIBLE
        LogUtils2.d(TAG, "shown list $itemCount")
        LogUtils2.d(TAG, "updateControlViewByInstructions")
        val modeList: MutableList<ModeItem> = ArrayList()
        val modeRegisterCount = modeActionView?.modeList?.size
        // Each shown instruction is wrapped in a ControlModeItem, and it is kept only when
        // initItem returns true. So three shown instructions with one failing initItem give two
        // buttons.
        for (exportInstruction in shownList) {
            val modeItem = ControlModeItem(exportInstruction)
            val result = modeItem.initItem(this@CarControlDetailActivity)
            if (result) {
                modeList.add(modeItem)
                modeRegisterCount?.toInt()
            }
        }
        // The enabled state is re-evaluated after setModeList, because the new items may carry
        // their own loading flags.
        if (modeList.isNotEmpty()) {
            modeActionView?.visibility = View.VISIBLE
            modeActionView?.setModeList(modeList)
            LogUtils2.d(TAG, "Set mode list $modeList")
            updateControlState()
        } else {
            LogUtils2.e(TAG, "Instruction is null, should not show control view.")
            modeActionView?.visibility = View.GONE
        }
    }

    /**
     * The controls are disabled only when carInfo is non-null, isFeatureSupport(2) returns false,
     * and at least one mode item is loading. A null carInfo, or a true result, always enables
     * them.
     */
    fun updateControlState() {
        if (carInfo?.isFeatureSupport(2) == false) {
            val list = modeActionView?.modeList?.filter { item -> item.isLoading }
            if (list?.isNotEmpty() == true) {
                setControlEnabled(false)
            } else {
                setControlEnabled(true)
            }
        } else {
            setControlEnabled(true)
        }
    }

    /**
     * With no car info, the menu is emptied and the default title is shown. Otherwise the menu is
     * cleared before inflating, so its items are not added a second time on top of those from
     * onCreateOptionsMenu.
     */
    fun updateToolbarMenu() {
        val info = carInfo
        if (info == null) {
            getToolbar().menu?.clear()
            setTitle(R.string.car_detail_toolbar_title_default)
            return
        }
        getToolbar().menu?.clear()
        getToolbar().inflateMenu(R.menu.menu_car_control_detail_page)
        title = info.name
    }

    /**
     * The mode view takes a disabled flag, so the argument is inverted here.
     */
    fun setControlEnabled(enabled: Boolean) {
        modeActionView?.setDisabled(!enabled)
    }

    /**
     * Switches between the empty tips and the normal status and control area; both branches set
     * all five views, so the two layouts never show together.
     */
    fun setEmptyViewVisible(visible: Boolean) {
        if (visible) {
            emptyTipsLayout?.visibility = View.VISIBLE
            statusInfoText?.visibility = View.GONE
            refreshView?.visibility = View.GONE
            // The refresh icon may still be spinning from updateStatusTime, so its animation is
            // stopped when it is hidden.
            refreshView?.clearAnimation()
            carStatusView?.visibility = View.GONE
            modeActionView?.visibility = View.GONE
        } else {
            emptyTipsLayout?.visibility = View.GONE
            statusInfoText?.visibility = View.VISIBLE
            refreshView?.visibility = View.VISIBLE
            carStatusView?.visibility = View.VISIBLE
            modeActionView?.visibility = View.VISIBLE
        }
    }

    /**
     * A null car, or a car with an empty image, shows the bundled no-car drawable; otherwise Glide
     * loads carInfo.image into the view.
     */
    fun showCarImage(carInfo: CarInfo?) {
        if (carImage == null) {
            return
        }
        if (carInfo == null || carInfo.image.isNullOrEmpty()) {
            carImage?.setImageResource(R.drawable.ic_car_control_detail_no_car_bind)
        } else {
            Glide.with(this@CarControlDetailActivity).load(carInfo.image).into(carImage!!)
        }
    }

    /**
     * Shows either an updating state or the time of the last status. When carStatus is non-null,
     * its carStatusUpdateTime takes precedence over lastTime. The status line and refresh icon are
     * made visible again when a cached status exists.
     */
    fun updateStatusTime(updating: Boolean, lastTime: Long?) {
        LogUtils2.d(TAG, "updating $updating, cached status $carStatus")
        if (statusInfoText?.visibility != View.VISIBLE && carStatus != null) {
            statusInfoText?.visibility = View.VISIBLE
            refreshView?.visibility = View.VISIBLE
        }
        // While updating, the refresh icon spins with a linear rotation and cannot be clicked, and
        // the controls are disabled until a status handler enables them again.
        if (updating) {
            statusInfoText?.text = getString(R.string.car_status_tips_updating)
            refreshView?.isClickable = false
            val animation =
                AnimationUtils.loadAnimation(this@CarControlDetailActivity, R.anim.anim_circle_rotate)
            animation.interpolator = LinearInterpolator()
            refreshView?.startAnimation(animation)
            setControlEnabled(false)
        } else {
            // The failed text appears only when there is no cached status and no lastTime. For
            // example, onCarInfoUpdated passes the current time, so it gets a time string instead.
            var updateTime: Long? = lastTime
            if (carStatus == null && updateTime == null) {
                statusInfoText?.text = getString(R.string.car_status_tips_update_failed)
            } else {
                val status = carStatus
                if (status != null) {
                    updateTime = status.carStatusUpdateTime
                }
                val nowTime = System.currentTimeMillis()
                // Despite its name, yesterdayDate holds the current time; the branches below
                // compare the update time against it.
                val yesterdayDate = Calendar.getInstance()
                yesterdayDate.timeInMillis = nowTime
                var resultTime: String? = null
                // A missing or zero update time is shown as the current time with the same-day
                // pattern.
                if (updateTime == null || updateTime == 0L) {
                    LogUtils2.i("TimerUtil", "Last time is $updateTime, use current time.")
                    resultTime = SimpleDateFormat("今天 HH:mm").format(nowTime)
                } else {
                    val lastedDate = Calendar.getInstance()
                    lastedDate.timeInMillis = updateTime
                    // Worked example, with now at 15 March: an update from an earlier year uses
                    // the full date pattern; 15 March uses the same-day pattern; 14 March uses the
                    // previous-day pattern; 2 March uses the month-and-day pattern.
                    when {
                        lastedDate[YEAR] != yesterdayDate[YEAR] -> resultTime =
                            SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(updateTime)
                        lastedDate[MONTH] == yesterdayDate[MONTH]
                                &&
                                lastedDate[DAY_OF_MONTH] == yesterdayDate[DAY_OF_MONTH] ->
                            resultTime =
                                SimpleDateFormat("今天 HH:mm").format(updateTime)
                        // The previous-day case needs both dates in the same month, with the
                        // update's day-of-month exactly one less than today's.
                        lastedDate[MONTH] == yesterdayDate[MONTH]
                                &&
                                lastedDate[DAY_OF_MONTH] + 1 == yesterdayDate[DAY_OF_MONTH] ->
                            resultTime =
                                SimpleDateFormat("昨天 HH:mm").format(updateTime)
                        else -> resultTime = SimpleDateFormat("MM月dd日 HH:mm").format(updateTime)
                    }
                }
                // The formatted time is placed into the update-time label string, and the refresh
                // icon is then re-enabled and stops spinning.
                statusInfoText?.text =
                    getString(R.string.car_status_tips_update_time_label, resultTime)
            }
            refreshView?.isClickable = true
            refreshView?.clearAnimation()
        }
    }

    /**
     * Sends one command for the tapped button. A missing item or a null carId aborts before
     * anything is sent.
     */
    override fun onModeActionClick(position: Int, isInitialOn: Boolean, willOn: Boolean) {
        val modeItem = modeActionView?.modeList?.get(position)
        if (modeItem == null) {
            LogUtils2.e(TAG, "Error, mode item click position $position.")
            return
        }
        LogUtils2.d(TAG, "onModeActionClick position $position")
        val id = carId
        if (id == null) {
            LogUtils2.e(TAG, "Car id is null when click mode action.")
            return
        }
        // Every item given to setModeList in updateControlView is a ControlModeItem, so the cast
        // recovers the instruction it wraps.
        val exportInstruction = (modeItem as ControlModeItem).exportInstruction
        LogUtils2.d(TAG, "exportInstruction $exportInstruction, modeItem $modeItem")
        // The command is chosen from the item's current instruction status, not from willOn:
        // status 0 or 2 sends "OPEN", and any other value sends "CLOSE".
        val commandString = if (exportInstruction.status == 0 || exportInstruction.status == 2) {
            "OPEN"
        } else {
            "CLOSE"
        }
        val controlCommand =
            ControlCommand(
                id, listOf(CommandCode(exportInstruction.instruction, commandString)))
        // When onControl returns false, the button is set back to isInitialOn, so the toggle the
        // user just made is undone.
        val b = CarControlManager.getInstance().onControl(controlCommand)
        if (!b) {
            modeActionView?.setModeState(position, isInitialOn)
        }
        updateControlState()
    }

    /**
     * Drives the top tip with two message codes and always returns false. An appear message shows
     * the text or extends its display time. A disappear message starts the hide animation. Any
     * other code is ignored.
     */
    override fun handleMessage(msg: Message): Boolean {
        LogUtils2.i(TAG, "msg.what = ${msg.what}")
        when (msg.what) {
            MSG_TIP_WINDOW_APPEAR -> {
                // The text is replaced before the checks below, so an appear message that is
                // ignored during a hide still changes the visible text.
                val content = msg.obj as String
                topTipsContent?.text = content
                // While the tip is hiding, the animator is still running and topTipShowing is
                // false; a new appear message in that window is dropped.
                if (!topTipShowing) {
                    if (heightAnimator?.isRunning == true) {
                        LogUtils2.i(TAG, "During hide top tip, ignore show event")
                        return false
                    }
                }
                // When the tip is already showing, only the timer is reset. For example, a second
                // error 2000 ms after the first keeps the tip up until 3500 ms after the second
                // one.
                if (topTipShowing) {
                    mMainHandler.removeMessages(MSG_TIP_WINDOW_DISAPPEAR)
                    mMainHandler.sendEmptyMessageDelayed(
                        MSG_TIP_WINDOW_DISAPPEAR, TIPS_DISPLAY_DURATION)
                } else {
                    // The height animates from 0 to the layout's natural measured height over 500
                    // ms, and the hide is scheduled 3500 ms later.
                    topTipShowing = true
                    topTipsLayout?.let {
                        heightAnimator =
                            ValueAnimator.ofInt(
                                0,
                                it.measureHeightWithoutLayoutParams()).setDuration(
                                TIPS_ANIMATION_DURATION)
                        heightAnimator?.addUpdateListener(heightUpdateListener)
                        heightAnimator?.start()
                    }
                    mMainHandler.removeMessages(MSG_TIP_WINDOW_DISAPPEAR)
                    mMainHandler.sendEmptyMessageDelayed(
                        MSG_TIP_WINDOW_DISAPPEAR, TIPS_DISPLAY_DURATION)
                }
                return false
            }
            // A hide that arrives while the show animation is still running is dropped.
            MSG_TIP_WINDOW_DISAPPEAR -> {
                if (topTipShowing) {
                    if (heightAnimator?.isRunning == true) {
                        LogUtils2.i(TAG, "During show top tip, ignore hide event")
                        return false
                    }
                }
                // The flag is cleared before animating, so an appear message during the 500 ms
                // collapse hits the ignore branch above.
                if (topTipShowing) {
                    topTipShowing = false
                    topTipsLayout?.let {
                        if (heightAnimator?.isRunning != true) {
                            heightAnimator =
                                ValueAnimator.ofInt(
                                    it.measureHeightWithoutLayoutParams(),
                                    0).setDuration(TIPS_ANIMATION_DURATION)
                            heightAnimator?.addUpdateListener(heightUpdateListener)
                            heightAnimator?.start()
                        }
                    }
                }
                return false
            }
            else -> {
                return false
            }
        }
    }

    // Measures the view without size constraints and returns its height.
    private fun View.measureHeightWithoutLayoutParams(): Int {
        // With UNSPECIFIED in both directions, the content reports its full height even when the
        // layout's params height has been animated down to 0. Both animations therefore use the
        // complete tip height.
        measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        LogUtils2.i("ScreenUtils", "view.measuredHeight = $measuredHeight")
        return measuredHeight
    }

    /**
     * Prefers the intent's car id and falls back to the loaded car info; when both are missing,
     * nothing is sent.
     */
    private fun requestUnbindCar() {
        LogUtils2.i(TAG, "unbind car")
        val tempCarId = carId ?: carInfo?.carId
        if (tempCarId == null) {
            LogUtils2.e(TAG, "Car id is null when unbind car.")
            return
        }
        viewModel?.unbindCar(tempCarId)
    }

    /**
     * A non-null car info is applied only the first time. Later results with info leave the image
     * and title as they are, and fill carId only if it is still null. A null car info resets the
     * page to the unbound state.
     */
    private fun onCarInfoUpdated(result: CarControlViewModel.CarInfoResult) {
        LogUtils2.d(
            TAG, "Car information updated. code: " + result.code + ", cached: " + result.cached
                    + ", carInfo " + (result.carInfo != null))
        if (result.carInfo != null) {
            if (carInfo == null) {
                showCarImage(result.carInfo)
                carInfo = result.carInfo
                updateToolbarMenu()
            }
            if (carId == null) {
                carId = result.carInfo?.carId
            }
        } else {
            // No car is bound: the id, info and status are cleared, status 5200 is shown with a
            // listener that calls bindCar, and the time shows as now. The controls are then hidden
            // because carStatus is null, and the toolbar falls back to the default title.
            LogUtils2.i(TAG, "No car bound.")
            carId = null
            carInfo = null
            carStatus = null
            showCarImage(null)
            val statusError = ErrorMessages.getError(5200, null)
            if (statusError != null) {
                carStatusView?.setStatusText(statusError.title, statusError.subtitle)
            }
            carStatusView?.setReconnectListener { viewModel?.bindCar(this) }
            updateStatusTime(false, System.currentTimeMillis())
            updateControlView()
            updateToolbarMenu()
        }
    }

    /**
     * Caches a successful status and then renders one of three outcomes: the empty view for code
     * 6001, normal values, or an error panel. Nothing is rendered while the view model has no car
     * info.
     */
    private fun onCarStatusUpdated(result: CarControlViewModel.CarStatusResult) {
        LogUtils2.d(TAG, "Car status updated code ${result.code}.")
        LogUtils2.d(TAG, "Car status $result")
        // Only code 0 with a body replaces the cache; an error keeps the last good status for
        // display.
        if (result.code == 0 && result.status != null) {
            carStatus = result.status
        }
        val nowCarInfo = viewModel?.carInfoLiveData()?.value
        if (nowCarInfo == null) {
            LogUtils2.w(TAG, "Car Information is null. No need update")
            return
        }

        // When showEmptyState is true, the 6001 branch at the end of this method runs instead of
        // the status rendering.
        showEmptyState = if (result.code == 6001) {
            LogUtils2.d(TAG, "Should show empty view for code ${result.code}.")
            true
        } else {
            false
        }
        // 空UI优先 其他UI让路
        if (!showEmptyState) {
            val carId1 = carStatus?.carId
            // A status for another car is ignored. A null cached status is not ignored here.
            if (carId1 != null && carId1 != nowCarInfo.carInfo?.carId) {
                LogUtils2.w(TAG, "Car Info is null or id is not equal, no need update.")
                return
            }
            setEmptyViewVisible(showEmptyState)
            val carInfo = viewModel?.carInfoLiveData()?.value?.carInfo
            if (carInfo == null) {
                LogUtils2.e(TAG, "Car information is null when update car status view.")
                return
            }
            // These seven codes always show an error panel. Code 0 shows one only when the status
            // exists and isActive is false. Any other code renders normally, falling back to the
            // cached status.
            val isShowError: Boolean = when (result.code) {
                6005, 10002, 6003, 5001, 5200, 5201, 1004 ->
                    true
                0 ->
                    result.status != null && result.status?.isActive == false
                else -> false
            }
            if (!isShowError) {
                // Rendering needs either the new status or a cached one; when both are null, the
                // method ends here.
                if (result.status == null && carStatus == null) {
                    LogUtils2.e(
                        TAG, "Error when update car status view. status is all null.")
                    return
                }
                // The check above guarantees that carStatus is non-null whenever result.status is
                // null.
                val status = result.status ?: carStatus!!
                // The power type picks the layout: pure electric shows one item, either total
                // range or charge level; a hybrid shows three ranges, or the charge level while
                // charging; any other type shows total range only.
                when (PowerType.fromValue(carInfo.powerType)) {
                    PowerType.PURE_ELECTRIC -> {
                        if (carStatusView == null) {
                            LogUtils2.e(TAG, "Status view is null")
                        } else {
                            // When CarControlManager rejects the command, the item is set back to
                            // isInitialOn.
                            val statusList: MutableList<StatusItem> = ArrayList<StatusItem>()
                            val item = StatusItem()
                            if (!status.charging) {
                                // Mileage is rounded to the nearest whole number, so 312.6 is
                                // shown as 313.
                                item.value = status.totalEnduranceMileage.roundToInt()
                                item.label = getString(R.string.car_status_mileage_label_total)
                                item.unit = getString(R.string.car_status_mileage_scale, item.value)
                            } else {
                                item.label = getString(R.string.car_status_state_charging)
                                // batteryLeftPercent is scaled by 100 before rounding, so 0.734 is
                                // shown as 73.
                                item.value = (status.batteryLeftPercent * 100).roundToInt()
                                item.unit = getString(R.string.car_status_scale_percent, item.value)
                            }
                            statusList.add(item)
                            carStatusView?.setStatus(
                                getString(R.string.car_status_state_connected), statusList)
                        }
                    }
                    PowerType.OIL_ELECTRIC_HYBRID -> {
                        if (carStatusView == null) {
                            LogUtils2.e(TAG, "Status view is null")
                        } else {
                            val statusList: MutableList<StatusItem> = ArrayList<StatusItem>()
                            val item = StatusItem()
                            if (status.charging) {
                                item.label = getString(R.string.car_status_state_charging)
                                item.value = (status.batteryLeftPercent * 100).roundToInt()
                                item.unit = getString(R.string.car_status_scale_percent, item.value)
                                statusList.add(item)
                                carStatusView?.setStatus(
                                    getString(R.string.car_status_state_connected), statusList)
                            } else {
                                // A hybrid that is not charging shows total, electric and oil
                                // range, and it passes null as the title to setStatus.
                                item.value = status.totalEnduranceMileage.roundToInt()
                                item.label = getString(R.string.car_status_mileage_label_total)
                                item.unit = getString(R.string.car_status_mileage_scale, item.value)
                                statusList.add(item)
                                val eleItem = StatusItem()
                                eleItem.value = status.batteryEnduranceMileage.roundToInt()
                                eleItem.label = getString(R.string.car_status_mileage_label_electronic)
                                eleItem.unit = getString(R.string.car_status_mileage_scale, eleItem.value)
                                statusList.add(eleItem)
                                val oilItem = StatusItem()
                                oilItem.value = status.oilEnduranceMileage.roundToInt()
                                oilItem.label = getString(R.string.car_status_mileage_label_oil)
                                oilItem.unit = getString(R.string.car_status_mileage_scale, oilItem.value)
                                statusList.add(oilItem)
                                carStatusView?.setStatus(null, statusList)
                            }
                        }
                    }
                    else -> {
                        if (carStatusView == null) {
                            LogUtils2.e(TAG, "Status view is null")
                        } else {
                            val statusList: MutableList<StatusItem> = ArrayList<StatusItem>()
                            val item = StatusItem()
                            item.value = status.totalEnduranceMileage.roundToInt()
                            item.label = getString(R.string.car_status_mileage_label_total)
                            item.unit = getString(R.string.car_status_mileage_scale, item.value)
                            statusList.add(item)
                            LogUtils2.d(TAG, "item.value ${item.value}")
                            carStatusView?.setStatus(
                                getString(R.string.car_status_state_connected), statusList)
                        }
                    }
                }
                // After a normal render, the controls are enabled and rebuilt from carStatus.
                setControlEnabled(true)
                updateControlView()
            }
            else {
                // return@run exits only this block, so the log line is skipped, but
                // updateControlView and the disabling still run afterwards.
                run {
                    when (result.code) {
                        0 -> {
                            val resultStatus = result.status
                            if (resultStatus != null) {
                                if (!resultStatus.isActive) {
                                    // An inactive car that CarStatusChecker reports as connecting
                                    // gets the connecting text. Any other inactive car gets error
                                    // 2037 with a reconnect action.
                                    if (CarStatusChecker.isConnecting(resultStatus)) {
                                        val title: String =
                                            getString(R.string.car_status_state_disconnected)
                                        val text: String =
                                            getString(R.string.car_status_abnormal_action_connecting)
                                        carStatusView?.setConnectingText(title, text)
                                    } else {
                                        val statusError = ErrorMessages
                                            .getError(2037, null)
                                        if (statusError != null) {
                                            carStatusView?.setStatusText(
                                                statusError.title, statusError.subtitle)
                                            carStatusView?.setReconnectListener { viewModel?.reconnect() }
                                        }
                                        return@run
                                    }
                                }
                                LogUtils2.e(
                                    TAG, "Error, response code is success, but status is null.")

                            }
                        }
                        // These codes use the message that ErrorMessages gives for the code; their
                        // retry action calls bindCar.
                        1004, 5001, 6005, 5200, 5201 -> {
                            val statusError1 = ErrorMessages
                                .getError(result.code, result.message)
                            if (statusError1 != null) {
                                carStatusView?.setStatusText(
                                    statusError1.title, statusError1.subtitle)
                                carStatusView?.setReconnectListener { viewModel?.bindCar(this) }
                            }
                        }
                        // For 6003, the retry does the same reset-and-forced-refresh sequence as
                        // the refresh icon.
                        6003 -> {
                            val text1: String =
                                getString(R.string.car_status_abnormal_network_disconnected)
                            val action: String =
                                getString(R.string.car_status_abnormal_action_refresh)
                            carStatusView?.setStatusText(text1, action)
                            carStatusView?.setReconnectListener {
                                viewModel?.resetStatus()
                                viewModel?.refreshCarStatus(carId, true)
                            }
                        }
                        // For 10002, the retry goes to ReconnectManager instead of the view model.
                        10002 -> {
                            val statusError2 = ErrorMessages
                                .getError(result.code, result.message)
                            if (statusError2 != null) {
                                carStatusView?.setStatusText(
                                    statusError2.title, statusError2.subtitle)
                                carStatusView?.setReconnectListener {
                                    ReconnectManager.getInstance().reconnect()
                                }
                            }
                        }
                    }
                    LogUtils2.d(TAG, "code ${result.code}")
                }
                // In every error case, the buttons still reflect the cached status, but they are
                // disabled.
                updateControlView()
                setControlEnabled(false)
            }
        } else if (result.code == 6001) {
            // For 6001, result.message is parsed as a CompanyInfo JSON; a null message skips
            // parsing.
            setEmptyViewVisible(true)
            val message = result.message
            val companyInfo: CompanyInfo? =
                if (message == null) {
                    null
                } else {
                    JsonCacheManager.fromJson(CompanyInfo::class.java, message)
                }
            // When no app name can be read, the common default car app name is shown in the empty
            // title instead.
            var appName = companyInfo?.appName
            if (appName == null) {
                appName = getString(CommonR.string.car_app_default_name)
            }
            LogUtils2.d(TAG, "App $appName not installed.")
            val empty_desc: String = getString(
                R.string.car_detail_tips_app_not_install_title, appName)
            emptyTipsTitle?.text = empty_desc
        }
    }

    /**
     * Forwards updating changes to updateStatusTime, except while the empty view is shown.
     */
    private fun onCarStatusUpdating(updating: Boolean) {
        LogUtils2.d(TAG, "Car status updating = $updating, show empty $showEmptyState")
        if (!showEmptyState) {
            updateStatusTime(updating, null)
        }
    }

    /**
     * Only a failed control with a non-empty message produces a tip; the message text becomes the
     * tip content through MSG_TIP_WINDOW_APPEAR.
     */
    private fun onControlResult(result: CarControlViewModel.ControlResult) {
        LogUtils2.d(
            TAG, "Control result code ${result.code}, message ${result.message}")
        if (result.code != 0 && !result.message.isNullOrEmpty()) {
            if (result.message.isNullOrEmpty()) {
                LogUtils2.d(TAG, "Control message is null or empty.")
                return
            }
            // The tip goes through mMainHandler so that handleMessage does all its show and hide
            // bookkeeping on one queue.
            val msg = Message.obtain()
            msg.what = MSG_TIP_WINDOW_APPEAR
            msg.obj = result.message
            mMainHandler.sendMessage(msg)
        }
    }

    /**
     * On code 0, a success toast is shown, ActivityUtil.onCarUnbound is called, and the activity
     * finishes. Any other code only shows the failure toast, and the page stays open.
     */
    private fun onUnbindResult(code: Int) {
        LogUtils2.e(TAG, "Receive car unbind result code $code")
        if (code == 0) {
            Toast.makeText(this@CarControlDetailActivity, resources
                .getString(R.string.toast_unbind_car_success), Toast.LENGTH_SHORT).show()
            ActivityUtil.onCarUnbound(this@CarControlDetailActivity)
            finish()
        } else {
            Toast.makeText(this@CarControlDetailActivity, resources
                .getString(R.string.toast_unbind_car_fail), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Applies each animation frame as the tip layout's height and requests a layout so the change
     * takes effect.
     */
    private fun updateTopTipHeight(animation: ValueAnimator?) {
        // The animators are created with ofInt, so the animated value is always an Int.
        val animatedValue = (animation?.animatedValue as Int)
        topTipsLayout?.layoutParams?.height = animatedValue
        topTipsLayout?.requestLayout()
    }

    /**
     * Both durations are in milliseconds. The message codes are the two what values that
     * handleMessage handles.
     */
    companion object {
        private const val TAG = "CarControlDetailActivity"
        private const val TIPS_ANIMATION_DURATION: Long = 500
        /**
         * The tip stays for 3500 ms after its last appear message; this includes the 500 ms show
         * animation.
         */
        private const val TIPS_DISPLAY_DURATION: Long = 3500
        private const val MSG_TIP_WINDOW_APPEAR = 1
        private const val MSG_TIP_WINDOW_DISAPPEAR = 2
    }
}
