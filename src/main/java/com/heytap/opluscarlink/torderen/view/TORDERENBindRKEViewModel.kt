package com.heytap.opluscarlink.torderen.view

import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.lifecycle.ViewModel
import app.CarStatusUtils
import com.heytap.opluscarlink.R
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.data.torderen.hasOnlyRkeFunctions
import com.oplus.carlink.data.torderen.hexToBytes
import com.oplus.carlink.data.notice.BluetoothMonitorManager
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.exception.ApiException
import com.oplus.carlink.domain.utils.LogUtils2
import dialog.CoUIAlertDialogBuilder
import dialog.ProgressDialogHelper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Drives the binding of a car key to vehicle control and supplies the dialog and Bluetooth
 * callbacks that the bind flow suspends on. Bluetooth state events arrive through the
 * BluetoothStateListener callbacks.
 */
class TORDERENBindRKEViewModel : ViewModel(), VehicleFlowCallback, BluetoothMonitorManager.BluetoothStateListener {
    //加载中对话框
    private var rotatingAlertDialog: Dialog? = null

    /**
     * Runs the bind sequence and holds the pending user-agreement request, which must be resumed
     * from outside this class.
     */
    val bindModel = TORDERENRkeBindModel()

    /**
     * Kept so that opening a new pairing dialog first dismisses any earlier one.
     */
    private var pairingDialog: Dialog? = null
    /**
     * Kept so that opening a new Bluetooth request dialog first dismisses any earlier one.
     */
    private var bluetoothDialog: Dialog? = null

    //等待蓝牙打开
    private var bluetoothTurnOnWaiter: CancellableContinuation<Unit>? = null

    /**
     * Registration lets bluetoothTurnOn and bluetoothTurnOff resume the waiter, and it is undone
     * in onCleared so the monitor stops calling a cleared view model.
     */
    init {
        BluetoothMonitorManager.BluetoothMonitorAccessor.getInstance().registerListener(this)
    }

    /**
     * Only the loading dialog is dismissed here; the pairing and Bluetooth dialogs are left as
     * they are.
     */
    override fun onCleared() {
        rotatingAlertDialog?.dismiss()
        rotatingAlertDialog = null
        BluetoothMonitorManager.BluetoothMonitorAccessor.getInstance().unregisterListener(this)
    }

    /**
     * Suspends until the user answers: the positive button gives true, while the negative button
     * or cancelling the dialog gives false.
     */
    override suspend fun startPairingDialog(activity: Activity): Boolean {
        return withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<Boolean> { cont ->
                pairingDialog?.dismiss()
                // Used as a one-shot flag: the first callback wins compareAndSet, so the
                // continuation is resumed only once even if several callbacks fire.
                val flow = MutableStateFlow(false)
                pairingDialog = CoUIAlertDialogBuilder(activity)
                    .setView(R.layout.dialog_bluetooth_pair_layout)
                    .setTitle(R.string.bluetooth_pair_panel_title)
                    .setPositiveButton(R.string.bluetooth_pair_panel_button) { _, _ -> if (flow.compareAndSet(false, true)) cont.resume(true) }
                    .setNegativeButton(R.string.cancel) { _, _ -> if (flow.compareAndSet(false, true)) cont.resume(false) }
                    .setOnCancelListener { if (flow.compareAndSet(false, true)) cont.resume(false) }
                    .show()
            }
        }
    }

    override suspend fun dismissRotatingAlertDialog() {
        withContext(Dispatchers.Main) {
            LogUtils2.logDebugLong(TAG, "dismissRotatingAlertDialog")
            rotatingAlertDialog?.dismiss()
            rotatingAlertDialog = null
        }
    }

    override suspend fun showRotatingAlertDialog(activity: Activity) {
        withContext(Dispatchers.Main) {
            // A dialog that is already showing is kept, so calls from both startBluetoothPair and
            // bindVehicleControl leave only one loading dialog on screen.
            if (rotatingAlertDialog?.isShowing == true) return@withContext
            // Clears a leftover dialog that exists but is no longer showing before a fresh one is
            // created.
            dismissRotatingAlertDialog()
            LogUtils2.logDebugLong(TAG, "showRotatingAlertDialog")
            val dialog = ProgressDialogHelper(activity, activity.getString(R.string.loading)).show()
            rotatingAlertDialog = dialog
        }
    }

    /**
     *  弹窗请求打开蓝牙，并等待蓝牙打开（最多 5 秒）
     */
    override suspend fun openBluetooth(activity: Activity, keyId: String) {
        // A refusal throws, which stops the rest of bindVehicleControl and ends up in its outer
        // runCatching.
        val angKey = openBluetoothDialog(activity)
        if (!angKey) throw NullPointerException("")
        DigitalKeyFrameworkManager.getInstance().openBluetooth(keyId)
        // Waits up to 5000 ms for bluetoothTurnOn. On timeout this returns null and openBluetooth
        // still returns normally, so binding goes on whether or not Bluetooth came on.
        withTimeoutOrNull(5 * 1000) {
            suspendCancellableCoroutine<Unit> { cont -> bluetoothTurnOnWaiter = cont }
        }
    }

    /**
     * Same one-shot pattern as startPairingDialog: turn_on gives true, while cancel or dismissing
     * the dialog gives false.
     */
    private suspend fun openBluetoothDialog(context: Context): Boolean = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine<Boolean> { cont ->
            val flow = MutableStateFlow(false)
            bluetoothDialog?.dismiss()
            bluetoothDialog = CoUIAlertDialogBuilder(context)
                .setTitle(R.string.bluetooth_turned_on)
                .setMessage(context.getString(R.string.carlink_requires_bluetooth_to_be_turned_on_to_connect_to_the_device, context.getString(R.string.app_name)))
                .setPositiveButton(R.string.turn_on) { _, _ -> if (flow.compareAndSet(false, true)) cont.resume(true) }
                .setNegativeButton(R.string.cancel) { _, _ -> if (flow.compareAndSet(false, true)) cont.resume(false) }
                .setOnCancelListener { if (flow.compareAndSet(false, true)) cont.resume(false) }
                .show()
        }
    }

    override fun bluetoothTurningOn() {}

    /**
     * Resumes the waiting openBluetooth call and clears the reference, so a later event does not
     * resume it again.
     */
    override fun bluetoothTurnOn() {
        bluetoothTurnOnWaiter?.resume(Unit)
        bluetoothTurnOnWaiter = null
    }

    override fun bluetoothTurnOff() {
        // Fails the wait with an ApiException, which escapes withTimeoutOrNull and aborts binding
        // through the outer runCatching.
        bluetoothTurnOnWaiter?.resumeWithException(ApiException(1, "", ""))
        bluetoothTurnOnWaiter = null
    }

    /**
     * Each suspending step either returns or throws, and the first throw stops the whole sequence.
     */
    class TORDERENRkeBindModel {
        /**
         * 用户协议弹窗的请求码及等待结果的 continuation
         */
        var pendingRequest: Pair<Int, CancellableContinuation<Int>>? = null

        /**
         * 绑车逻辑：
         *     只有 RKE 功能时，需要打开蓝牙、授权并进行蓝牙配对，
         *     之后显示 loading 并绑定车辆控制
         *
         * @param activity 环境
         * @param keyId 车钥匙Id
         * @param dataProvider 弹窗等操作的回调
         * @return 绑定的车辆信息
         */
        suspend fun bindVehicleControl(activity: Activity, keyId: String, dataProvider: VehicleFlowCallback): CarInfo =
            withContext(Dispatchers.IO) {
                // Catches every failure from the steps below so that the loading dialog is always
                // dismissed before the error is rethrown.
                val result = kotlin.runCatching {
                    kotlin.runCatching {
                        TORDERENDigitalKeyManager.getServiceStatus()
                    }.recoverCatching { e ->
                        LogUtils2.logErrorWithThrowable(TAG, "bindVehicleControl recoverCatching", e)
                        // Only an ApiException with code 22206 is handled by showing the user
                        // agreement; any other error is rethrown unchanged.
                        if (e !is ApiException || e.code != 22206) {
                            throw e
                        }
                        // If the agreement returns 0, the recovered result is Unit and the flow
                        // continues to getVehicleProfile without calling getServiceStatus again.
                        val result = showUserAgreement(100001, activity)
                        if (result != 0) {
                            throw NullPointerException("")
                        }
                    }.getOrThrow()
                    LogUtils2.logErrorWithTag(TAG, "bindVehicleControl mapCatching")
                    val profile = TORDERENDigitalKeyManager.getVehicleProfile(keyId.hexToBytes())
                    // A null profile, or one with other functions besides RKE, skips Bluetooth,
                    // permission and pairing, and goes straight to the loading dialog and binding.
                    if (profile?.hasOnlyRkeFunctions() == true) {
                        val bluetoothManager = activity.getSystemService(BluetoothManager::class.java)
                        // A missing adapter counts the same as a disabled one, so the user is
                        // asked to turn Bluetooth on.
                        if (bluetoothManager?.adapter?.isEnabled != true) {
                            dataProvider.openBluetooth(activity, keyId)
                        }
                        grantPermission(keyId)
                        startBluetoothPair(activity, dataProvider, keyId.hexToBytes())
                    }
                    // If startBluetoothPair already showed the loading dialog, this call returns
                    // early and that dialog stays up.
                    dataProvider.showRotatingAlertDialog(activity)
                    TORDERENVehicleControlManager.bindVehicle(activity, keyId)
                }
                dataProvider.dismissRotatingAlertDialog()
                // Rethrows the captured failure only after the dismissal above, or returns the
                // CarInfo from bindVehicle.
                result.getOrThrow()
            }

        private suspend fun showUserAgreement(resultCode: Int, activity: Activity): Int =
            withContext(Dispatchers.Main) {
                // Runs on Main because it calls into the activity; the coroutine stays suspended
                // until another caller resumes the continuation stored in pendingRequest.
                suspendCancellableCoroutine<Int> { cont ->
                    //结果通过 pendingRequest 中的 continuation 回传
                    pendingRequest = resultCode to cont
                    TORDERENDigitalKeyManager.showUserAgreement(activity, resultCode)
                }
            }

        /**
         * 未授权时授予车钥匙权限
         * @param keyId 车钥匙Id
         */
        private suspend fun grantPermission(keyId: String) {
            // When permission is already present, nothing is granted again.
            if (TORDERENDigitalKeyManager.checkPermission(keyId.hexToBytes())) {
                return
            }
            TORDERENDigitalKeyManager.grantPermission(keyId.hexToBytes())
        }

        /**
         * 开启车钥匙对应的蓝牙配对
         * @param dataProvider 弹窗等操作的回调
         * @param keyId 车钥匙Id
         */
        private suspend fun startBluetoothPair(activity: Activity, dataProvider: VehicleFlowCallback, keyId: ByteArray) {
            // Pairing is skipped when it is not needed or when BLE is disabled for the key, and in
            // that case no pairing dialog appears.
            if (!TORDERENDigitalKeyManager.needBluetoothPair(keyId)) return
            if (TORDERENDigitalKeyManager.getKeyBleDisabled(keyId)) return
            // Declining pairing throws and aborts binding, as a refusal to turn Bluetooth on does.
            if (!dataProvider.startPairingDialog(activity)) {
                throw NullPointerException("")
            }
            // This loading dialog stays up through pairing and binding until bindVehicleControl
            // dismisses it.
            dataProvider.showRotatingAlertDialog(activity)
            delay(500)
            // If pairing fails, a toast is shown on the main thread and getOrThrow then rethrows
            // the error, so binding aborts.
            runCatching {
                TORDERENDigitalKeyManager.startBluetoothPair(keyId)
            }.onFailure {
                withContext(Dispatchers.Main) {
                    CarStatusUtils.showToastWithContext(
                        activity,
                        activity.getString(R.string.bluetooth_pairing_failed)
                    )
                }
            }.getOrThrow()
        }
    }

    companion object {
        private const val TAG = "TORDERENBindRKEViewModel"
    }
}
