/*
 * A transparent activity that pairs, connects or queries vehicle status for a digital key over
 * Bluetooth, choosing the operation from the intent's "key_type" extra. onCreate reads the extras,
 * gets the view model, observes pairStatus and openResult, and posts handleStartOperate to run
 * after onCreate returns. Each operation goes through checkBluetoothState. If the adapter is on,
 * the operation runs at once. If it is off, the event id is queued in pendingEvents and replayed
 * by handlePendingEvents when openResult reports 0 or the monitor calls bluetoothTurnOn. The
 * pairStatus observer maps status codes to the panel, progress dialogs, toasts or finishing, and
 * every access to pendingEvents synchronizes on the list itself.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.CarStatusUtils
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.rke.view.AddCarRKEActivity
import com.heytap.opluscarlink.carcontrol.rke.view.DialogClickListener
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.data.notice.BluetoothMonitorManager
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.miniapp.viewmodel.BluetoothPairViewModel
import dialog.CoUIAlertDialogBuilder
import dialog.ProgressDialogHelper
import java.util.LinkedList

class BluetoothPairActivity : BaseTransparentActivity(), BluetoothMonitorManager.BluetoothStateListener {

    /**
     * Assigned in onCreate, so every use goes through a safe call.
     */
    var viewModel: BluetoothPairViewModel? = null
    var rootView: ConstraintLayout? = null

    var bluetoothAdapter : BluetoothAdapter? = null
    /**
     * The last value seen from pairStatus; the openResult observer and onResume read it to decide
     * whether to finish.
     */
    var currentVehicleState: Int? = null
    /**
     * Holds the pairing or connecting progress dialog; a new one is created only after any showing
     * one is dismissed, so one reference is enough.
     */
    var progressDialog: AlertDialog? = null
    var panelDialog: AlertDialog? = null

    //等待蓝牙开启后需要处理的事件列表
    val pendingEvents: LinkedList<Int> = LinkedList<Int>()

    /**
     * These four are filled from intent extras in onCreate, which replaces a missing extra with
     * "", so they are non-null afterwards.
     */
    var digitalKeyId: String? = null
    var companyId: String? = null
    var carName: String? = null
    var operationType: String? = null
    /**
     * Set true at the end of handleStartOperate and only logged.
     */
    var operationStarted = false

    /**
     * Runs onBluetoothEnabled at once when the adapter is on. With no adapter, ids 2 and 4 finish
     * the activity and other ids just return. When Bluetooth is off, the callback is not kept:
     * only the id is queued, and handlePendingEvents later maps it back to an action (1 pair, 2
     * connect, 4 status), so new ids need a branch there.
     */
    fun checkBluetoothState(eventId: Int, onBluetoothEnabled: () -> Unit) {
        LogUtils2.logErrorWithTag(TAG, "checkBluetoothState")
        val adapter = bluetoothAdapter
        if (adapter == null) {
            LogUtils2.logErrorWithTag(TAG, "not support bluetooth")
            if (eventId == 2 || eventId == 4) {
                finish()
            }
            return
        }

        //检查蓝牙是否开启
        val isBluetoothEnabled = adapter.isEnabled
        if (isBluetoothEnabled) {
            onBluetoothEnabled.invoke()
            return
        }

        //处理等待蓝牙开启后再进行配对或车辆状态查询操作逻辑
        LogUtils2.logInfo(TAG, "handleBluetoothOpenEvent:$eventId")
        synchronized(pendingEvents) { pendingEvents.add(eventId) }
        // If rootView is still null, nothing is posted, but the id stays queued for
        // handlePendingEvents.
        rootView?.postDelayed(BluetoothOpenRunnable(this, eventId), 10L)
    }

    /**
     * Drains the queue in FIFO order. For example, [4, 1] runs getVehicleStatus and then
     * startBluetoothPair(key, true); ids without a branch are dropped silently.
     */
    fun handlePendingEvents() {
        //处理蓝牙开启后需要执行的操作
        synchronized(pendingEvents) {
            while (true) {
                val eventId = pendingEvents.poll()
                LogUtils2.logInfo(TAG, "handleEventAfterOpenBluetooth:$eventId")
                when (eventId) {
                    1 -> {
                        //等待蓝牙开启的配对事件
                        viewModel?.startBluetoothPair(digitalKeyId, true)
                    }

                    2 -> {
                        //等待蓝牙开启的连接事件
                        viewModel?.startBluetoothPair(digitalKeyId, false)
                    }

                    4 -> {
                        //等待蓝牙开启的车辆状态查询事件
                        viewModel?.getVehicleStatus(digitalKeyId)
                    }

                    // poll returns null only once the queue is empty, which is the sole exit from
                    // the loop.
                    null -> {
                        if (operationType == "open") {
                            finish()
                        }
                        // Leaves the loop and the lock together; the synchronized block is the
                        // whole method body.
                        return@synchronized
                    }
                }
            }
        }
    }

    /**
     * Dismisses without clearing the reference, so a later isShowing check still sees the old
     * dialog.
     */
    fun dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * Any showing panel is dismissed first, so onConfigurationChanged can call this to rebuild the
     * panel without stacking two.
     */
    fun showPanelDialog() {
        panelDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        val containerView: View = layoutInflater.inflate(R.layout.dialog_bluetooth_pair_layout, null)
        val coUIAlertDialogBuilder = CoUIAlertDialogBuilder(this)
        coUIAlertDialogBuilder.setView(containerView)
        coUIAlertDialogBuilder.setTitle(
            getString(
                R.string.bluetooth_pair_panel_title
            )
        )
        coUIAlertDialogBuilder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
        coUIAlertDialogBuilder.setPositiveButton(
            R.string.bluetooth_pair_panel_button,
            DialogClickListener(1, this)
        )
        coUIAlertDialogBuilder.setNegativeButton(R.string.cancel, MultiActionClickListener2(0, this))
        coUIAlertDialogBuilder.setOnCancelListener(
            BluetoothPairCancelListener(this)
        )
        coUIAlertDialogBuilder.setOnKeyListener(
            BluetoothPairKeyListener(this)
        )

        // The shown dialog is kept so that status 2, onConfigurationChanged and onDestroy can
        // dismiss it.
        panelDialog = coUIAlertDialogBuilder.show()
    }

    fun startPair() {
        // Event 1 replays as a pair with the second argument true, which matches this immediate
        // call.
        checkBluetoothState(1) { viewModel?.startBluetoothPair(digitalKeyId, true) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.logInfo(TAG, "onCreate: ")
        setContentView(R.layout.activity_bluetooth_pair_panel)
        val bluetoothManager =
            getSystemService("bluetooth") as BluetoothManager
        // This may be null on hardware without Bluetooth; checkBluetoothState handles that case.
        bluetoothAdapter = bluetoothManager.adapter

        val intent = getIntent()
        LogUtils2.logDebugLong(TAG, "handleIntent")
        digitalKeyId = (intent?.getStringExtra("digitalKeyId") ?: "")
        companyId = (intent?.getStringExtra("companyId") ?: "")
        carName = (intent?.getStringExtra("key_car_name") ?: "")
        operationType = (intent?.getStringExtra("key_type") ?: "")
        LogUtils2.logDebugLong(
            TAG,
            "handleIntent,mDigitalKeyId:$digitalKeyId ,companyId=$companyId,mCarName:$carName ,mType:$operationType"
        )

        val application = getApplication()
        val factory = CarControlModelFactory.getInstance(application)
        val carControlViewModel =
            ViewModelProvider(this, factory)
                .get(BluetoothPairViewModel::class.java)

        viewModel = carControlViewModel

        carControlViewModel.bindCarControlService()

        val pairStatusData = carControlViewModel.pairStatus
        // The nested checks form a chain on the status code: 1 shows the pair panel, 2 shows
        // pairing progress, 3 means pair failed, 4 reconnects, 5 shows connecting progress, 6
        // means connect failed, -1 finishes, 0 means success and -2 means unauthorized. A null or
        // any other value falls through to the warning.
        pairStatusData.observe(this, Observer { state ->
            currentVehicleState = state
            LogUtils2.logInfo(TAG, "currentVehicleState:$state")
            if (state == null || state != 1) {
                if (state == null || state != 2) {
                    if (state == null || state != 3) {
                        if (state == null || state != 4) {
                            if (state == null || state != 5) {
                                if (state == null || state != 6) {
                                    if (state == null || state != -1) {
                                        if (state == null || state != 0) {
                                            if (state == null || state != -2) {
                                                LogUtils2.logWarning(TAG, "Don't handle this state")
                                            } else {
                                                //蓝牙权限未授权
                                                LogUtils2.logErrorWithTag(TAG, "STATUS_BLUETOOTH_UNAUTHORIZED ")
                                                finish()
                                            }
                                        } else {
                                            //配对成功获取车辆状态成功
                                            dismissProgressDialog()
                                            LogUtils2.logInfo(
                                                TAG,
                                                "VEHICLE_STATE_SUCCESS type is $operationType"
                                            )
                                            // An empty type means the activity was started for a
                                            // plain status query. The launching intent is reused,
                                            // so its other extras are carried to AddCarRKEActivity
                                            // along with the key and company ids.
                                            if (operationType.isNullOrEmpty()) {
                                                getIntent().setComponent(ComponentName(this, AddCarRKEActivity::class.java))
                                                getIntent().putExtra("digitalKeyId", this.digitalKeyId)
                                                getIntent().putExtra("companyId", this.companyId)
                                                ComponentUtils.startActivitySafely(this, getIntent())
                                                finish()
                                                LogUtils2.logInfo(
                                                    TAG,
                                                    "jumpAddCarRKEActivity()"
                                                )
                                            } else {
                                                finish()
                                                LogUtils2.logInfo(
                                                    TAG,
                                                    "BluetoothPairActivity finish()"
                                                )
                                            }
                                        }
                                    } else {
                                        finish()
                                    }
                                } else {
                                    //连接失败
                                    dismissProgressDialog()
                                    CarStatusUtils.showToastMessage(getString(R.string.bluetooth_connect_fail))
                                    finish()
                                }
                            } else {
                                //展示连接中进度框
                                progressDialog?.let {
                                    if (it.isShowing) {
                                        it.dismiss()
                                    }
                                }
                                LogUtils2.logInfo(TAG, "showConnectingDialog")
                                val show = ProgressDialogHelper(
                                    this,
                                    getString(R.string.connecting)
                                ).show()
                                show.setOnKeyListener(
                                    DialogKeyListener(
                                        this,
                                        0
                                    )
                                )
                                // Because the dialog cannot be canceled, key events reach only
                                // DialogKeyListener.
                                show.setCancelable(false)
                                progressDialog = show
                            }
                        } else {
                            //重新连接
                            checkBluetoothState(2, ToConnectBleAction(this))
                        }
                    } else {
                        //配对失败
                        dismissProgressDialog()
                        CarStatusUtils.showToastMessage(getString(R.string.bluetooth_pair_fail))
                        finish()
                    }
                } else {
                    //展示配对中进度框
                    panelDialog?.dismiss()
                    progressDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    LogUtils2.logInfo(TAG, "showPairingDialog")
                    val show = ProgressDialogHelper(
                        this,
                        getString(R.string.pairing)
                    ).show()
                    show.setOnKeyListener(
                        DialogKeyListener(
                            this,
                            0
                        )
                    )
                    show.setCancelable(false)
                    progressDialog = show
                }
            } else {
                //显示立即配对弹框
                showPanelDialog()
            }
        })

        val openResultData = carControlViewModel.openResult
        // 0 replays the queue only if the adapter really reports enabled. -1 and -2 clear the
        // queue so that no stale id runs later. Other codes are ignored.
        openResultData.observe(this, Observer { result ->
            if (result == null || result != 0) {
                if (result == null || result != -1) {
                    if (result != null && result == -2) {
                        LogUtils2.logErrorWithTag(TAG, "STATUS_BLUETOOTH_UNAUTHORIZED")
                        synchronized(pendingEvents) {
                            pendingEvents.clear()
                        }
                        finish()
                    }
                } else {
                    LogUtils2.logInfo(TAG, "open bluetooth fail")
                    synchronized(pendingEvents) {
                        pendingEvents.clear()
                    }
                    CarStatusUtils.showToastMessage(getString(R.string.bluetooth_open_fail))
                    val state = currentVehicleState
                    // The activity stays open only when the state is known, is not 4, and the type
                    // is empty. For example, state 1 with the panel showing keeps the activity so
                    // the user can retry.
                    if (state == null || state == 4 || !operationType.isNullOrEmpty()) {
                        finish()
                    }
                }
            } else {
                LogUtils2.logInfo(TAG, "open bluetooth success")
                if (bluetoothAdapter?.isEnabled == true) {
                    handlePendingEvents()
                }
            }
        })

        // Posting defers the start until after onCreate returns, so rootView, assigned on the next
        // line, is set before checkBluetoothState posts on it.
        window.decorView.post { handleStartOperate(this) }
        rootView = findViewById<ConstraintLayout>(R.id.clRootView)
    }

    @SuppressLint("WrongConstant")
    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logInfo(TAG, "onDestroy()")
        // Only dialogs that are still showing are dismissed and cleared.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
        if (panelDialog != null && panelDialog!!.isShowing) {
            panelDialog!!.dismiss()
            panelDialog = null
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This runs only while the panel is visible; a dismissed panel is not recreated.
        if (panelDialog != null && panelDialog!!.isShowing) {
            showPanelDialog()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtils2.logDebugLong(TAG, "onNewIntent")
        // The values are held in locals and only logged; the fields keep what onCreate read.
        val digitalKeyId = (intent?.getStringExtra("digitalKeyId") ?: "")
        val companyId = (intent?.getStringExtra("companyId") ?: "")
        val carName = (intent?.getStringExtra("key_car_name") ?: "")
        val operationType = (intent?.getStringExtra("key_type") ?: "")
        LogUtils2.logDebugLong(
            TAG,
            "onNewIntent,mDigitalKeyId:$digitalKeyId ,companyId=$companyId,mCarName:$carName ,mType:$operationType"
        )
    }

    override fun onPause() {
        super.onPause()
        LogUtils2.logInfo(TAG, "onPause()")
        // 取消蓝牙状态监听
        BluetoothMonitorManager.BluetoothMonitorAccessor.getInstance().unregisterListener(this)
    }

    override fun onResume() {
        super.onResume()
        LogUtils2.logInfo(TAG, "onResume()")
        // Returning to a connect operation that is still in state 5 closes the activity.
        if (operationType == "connect" && currentVehicleState == 5) {
            finish()
        }
        // 注册蓝牙状态监听
        BluetoothMonitorManager.BluetoothMonitorAccessor.getInstance().registerListener(this)
        LogUtils2.logInfo(TAG, "onResume() currentVehicleState is $currentVehicleState type is $operationType , $operationStarted")
    }

    override fun onStop() {
        super.onStop()
        LogUtils2.logInfo(TAG, "onStop()")
    }

    override fun bluetoothTurnOff() {
        // A query made while Bluetooth is off lets the view model report the resulting status
        // through pairStatus.
        viewModel?.getVehicleStatus(digitalKeyId)
    }

    override fun bluetoothTurningOn() {
        //在蓝牙打开提示弹窗显示时，蓝牙被打开时，直接取消弹窗
        if (viewModel?.dialog?.isShowing == true) {
            viewModel?.dialog?.dismiss()
            viewModel?.dialog = null
        }
    }

    /**
     * This may run in addition to openResult 0. The second call finds the queue empty and only
     * repeats the "open" finish check.
     */
    override fun bluetoothTurnOn() {
        handlePendingEvents()
    }

    /**
     * activity is the same instance as this when posted from onCreate. An unrecognized type falls
     * back to connecting under event 2.
     */
    fun handleStartOperate(activity: BluetoothPairActivity) {
        LogUtils2.logDebugLong(TAG, "startOperate:$operationStarted, type: $operationType")
        when (operationType) {
            "connect" -> {
                // This is never null after onCreate, since a missing extra becomes "".
                if (digitalKeyId != null) {
                    val digitalKeyId = digitalKeyId!!
                    DigitalKeyFrameworkManager
                        .getInstance()
                        .checkAuthorizations(digitalKeyId, BluetoothAuthCallback(activity))
                }

            }

            "pair" -> {
                startPair()
            }

            null, "" -> {
                checkBluetoothState(4, ToGetVehicleStatusAction(activity))
            }

            "open" -> viewModel?.showBluetoothDialog(
                activity,
                digitalKeyId
            ) { activity.finish() }

            "authorize" -> {
                // Settings open only when the view model exists, but the activity finishes either
                // way.
                if (viewModel != null) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.parse("package:com.oplus.cardigitalkey")
                    activity.startActivity(intent)
                }
                activity.finish()
            }

            else -> {
                checkBluetoothState(2, ToConnectBleAction(activity))
            }
        }
        // Set even for branches that have already called finish.
        operationStarted = true
    }

    /**
     * Reads digitalKeyId when invoked, not when constructed, so it uses the value current at that
     * time.
     */
    class ToGetVehicleStatusAction(private val activity: BluetoothPairActivity) : () -> Unit {
        override fun invoke() {
            LogUtils2.logInfo(
                "BluetoothPairActivity",
                "bluetoothPairViewModel :${activity.viewModel}"
            )
            activity.viewModel?.getVehicleStatus(activity.digitalKeyId)
        }
    }

    companion object {
        private const val TAG = "BluetoothPairActivity"
        const val DEFAULT_EVENT_ID = 0
    }
}
