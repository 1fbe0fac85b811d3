/*
 * Drives a Bluetooth pairing screen for a digital car key. It shows a dialog asking to turn
 * Bluetooth on, and runs digital key framework calls that open Bluetooth, read vehicle status and
 * connect. Those calls run on the IO dispatcher and report integer codes through two LiveData
 * fields that the screen observes. The dialog's positive button is wired to
 * BluetoothPairDialogListener with this ViewModel and the key id. In every framework call a null
 * key id only logs an error and posts nothing.
 */
package com.oplus.carlink.miniapp.viewmodel

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.DismissListener
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.data.control.ControlServiceManager
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.miniapp.view.ConfirmClickListener
import dialog.CoUIAlertDialogBuilder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BluetoothPairViewModel(ctx: Application) : AndroidViewModel(ctx) {

    /**
     * The service bind and every framework call run in viewModelScope on this dispatcher, so
     * unfinished jobs are cancelled when the ViewModel is cleared.
     */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    // Vehicle status and pairing state
    val pairStatus = MutableLiveData<Int>()

    // Open bluetooth result
    val openResult = MutableLiveData<Int>()

    private val mCCCRkeManager by lazy { MiniVerifySingleton }

    internal var dialog: AlertDialog? = null


    /**
     * Only a dialog that is still showing is dismissed here and its reference dropped.
     */
    override fun onCleared() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun bindCarControlService() {
        viewModelScope.launch(dispatcher) {
            ControlServiceManager.bind(ControlServiceManager.instance)
        }
    }

    /**
     * used for showing the dialog that asks to turn on bluetooth
     *
     * @param context  the context
     * @param digitalKeyId   the digital key id
     */
    fun showBluetoothDialog(context: Context, digitalKeyId: String?, onDismiss: (() -> Unit)?) {
        // The app name in the message comes from the digital key package only when that package is
        // installed.
        val packageName = if (AppUtils.isAppInstalled(context, "com.oplus.cardigitalkey")) "com.oplus.cardigitalkey" else ""
        val appName = AppUtils.getAppName(context, packageName)

        val builder = CoUIAlertDialogBuilder(context)
        builder.setTitle(context.getString(R.string.bluetooth_turned_on))
        builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
        builder.setMessage(context.getString(R.string.carlink_requires_bluetooth_to_be_turned_on_to_connect_to_the_device, appName))
        builder.setPositiveButton(context.getString(R.string.turn_on), BluetoothPairDialogListener(this, digitalKeyId))
        builder.setNegativeButton(context.getString(R.string.cancel), ConfirmClickListener())
        // The caller's onDismiss, which may be null, runs however the dialog closes, whether by
        // either button or otherwise.
        builder.setOnDismissListener(DismissListener(1) { onDismiss?.invoke() })
        // The dialog is kept so onCleared can dismiss it if it is still showing when the ViewModel
        // is cleared; the reference is dropped when its activity is destroyed.
        val shown = builder.show()
        dialog = shown
        (context as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // The identity check stops an older activity's destroy from dropping a dialog
                // shown later by another call.
                if (dialog === shown) dialog = null
            }
        })
    }

    fun openBluetooth(digitalKeyId: String?) {
        viewModelScope.launch(dispatcher) {
            if (digitalKeyId == null) {
                LogUtils2.e("BluetoothPairViewModel", "digitalKeyId is null when openBluetooth")
            } else {
                try {
                    DigitalKeyFrameworkManager.instance.openBluetooth(digitalKeyId)
                    // Posted only when openBluetooth returns without throwing.
                    openResult.postValue(0)
                } catch (e: Throwable) {
                    // Any throwable leads to an authorization check on the same key: a result of
                    // -1 posts -1, and any other result, such as 0, posts -2.
                    val checkAuthorizationsResult = DigitalKeyFrameworkManager.instance.checkAuthorizations(digitalKeyId)
                    if (checkAuthorizationsResult != -1) {
                        openResult.postValue(-2)
                    } else {
                        openResult.postValue(-1)
                    }
                }
            }
        }
    }

    fun getVehicleStatus(digitalKeyId: String?) {
        LogUtils2.i("BluetoothPairViewModel", "getVehicleStatus digitalKeyId:$digitalKeyId")
        viewModelScope.launch(dispatcher) {
            if (digitalKeyId == null) {
                LogUtils2.e("BluetoothPairViewModel", "digitalKeyId is null when get vehicle status")
            } else {
                try {
                    val vehicleStatus = DigitalKeyFrameworkManager.instance.getVehicleStatus(digitalKeyId)
                    LogUtils2.debug("BluetoothPairViewModel", "getVehicleStatus $digitalKeyId")
                    // Framework codes are remapped rather than passed through. For example, 1
                    // becomes 4 and 2 becomes 1, while 0 stays 0.
                    when (vehicleStatus) {
                        0 -> {
                            pairStatus.postValue(0)
                        }
                        1 -> {
                            pairStatus.postValue(4)
                        }
                        2 -> {
                            pairStatus.postValue(1)
                        }
                        // Both of these framework codes become the same -2 status.
                        22011, 22012 -> {
                            pairStatus.postValue(-2)
                        }
                        else -> {
                            pairStatus.postValue(-1)
                        }
                    }

                } catch (e: Throwable) {
                    LogUtils2.e("BluetoothPairViewModel", "getVehicleStatus error", e)
                    pairStatus.postValue(-1)
                }
            }
        }
    }

    fun startBluetoothPair(digitalKeyId: String?, isPair: Boolean) {
        LogUtils2.debug("BluetoothPairViewModel", "startBluetoothPair digitalKeyId:$digitalKeyId,isPair:$isPair")
        viewModelScope.launch(dispatcher) {
            if (digitalKeyId == null) {
                LogUtils2.e("BluetoothPairViewModel", "digitalKeyId is null when start bluetooth pair")
            } else {
                // Pairing and reconnecting use separate codes: 2 or 5 while in progress, 3 or 6 on
                // failure, and 0 on success for both.
                if (isPair) {
                    pairStatus.postValue(2)
                } else {
                    pairStatus.postValue(5)
                }
                // The pause gives the in-progress code a chance to be delivered on its own.
                // Otherwise a fast connectVehicle could overwrite it before the main thread
                // dispatches it.
                delay(300)
                try {
                    DigitalKeyFrameworkManager.instance.connectVehicle(digitalKeyId)
                    pairStatus.postValue(0)
                } catch (e: Throwable) {
                    LogUtils2.e("startBluetoothPair error:$e")
                    if (isPair) {
                        pairStatus.postValue(3)
                    } else {
                        pairStatus.postValue(6)
                    }

                }
            }

        }
    }

}
