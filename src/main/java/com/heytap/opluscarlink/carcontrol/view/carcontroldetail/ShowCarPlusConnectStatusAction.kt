/*
 * Provides a no-argument action that runs one of two flows, chosen by the connection status it was
 * built with. When that status says connected, it shows a bottom dialog asking the user to
 * disconnect; otherwise it starts a connect. Both inner actions read and write the same presenter
 * state: carFusionData, the view model's connection-status LiveData and the common functions
 * fragment's connected flag. Each flow shows the expected status in the UI before sending its
 * request, and the request callback then restores it or resets the fusion data.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.content.Context
import android.content.Intent

import androidx.core.view.u0_2

import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.port.fusion.ICarFusionDataProcessor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import x2.e_2

class ShowCarPlusConnectStatusAction(
    private val connectionStatus: ICarFusionDataProcessor.ConnectionStatus,
    private val presenter: BaseCarControlPresenter
) : () -> Unit {


    override fun invoke() {
        // The branch uses the status fixed when this action was created, not the current LiveData
        // value.
        if (connectionStatus.connected) {
            ActiveShowCarPlusConnectStatusAction().invoke()
        } else {
            PassiveShowCarPlusConnectStatusAction().invoke()
        }
    }

    private inner class ActiveShowCarPlusConnectStatusAction : () -> Unit {
        override fun invoke() {
            val context: Context = presenter.context
            // Shows NOT_CONNECTED in both the LiveData and the fragment before the request goes
            // out, so the UI changes at once; doClickDisconnectAction sets CONNECTED again only if
            // the request fails.
            val disconnectAction = {
                presenter.carDetailViewModel.connectionStatusLiveData.postValue(ICarFusionDataProcessor.ConnectionStatus.NOT_CONNECTED)
                presenter.commonFunctionsFragment.setConnected(ICarFusionDataProcessor.ConnectionStatus.NOT_CONNECTED.connected)
                doClickDisconnectAction()
            }
            val dialogBuilder = e_2(context, R.style.COUIAlertDialog_Bottom)
            dialogBuilder.q(context.getString(R.string.disconnect_dialog_title))
            dialogBuilder.g(true, AnimLevel.ULTRA_LOW_END)
            dialogBuilder.i(context.getString(R.string.disconnect_dialog_content))
            // Only this button runs the disconnect flow; the cancel handler below is empty, so
            // choosing it leaves all state as it was.
            dialogBuilder.m(context.getString(R.string.disconnected)) { _, _ -> disconnectAction() }
            dialogBuilder.j(R.string.cancel) { _, _ -> }
            dialogBuilder.show()
        }


        private fun doClickDisconnectAction() {
            LogUtils2.log("PanelCarControlPresenter", "clicked disconnectd connect")
            val carFusionData = presenter.carFusionData
            // With no fusion data, no request is sent and no callback runs.
            if (carFusionData != null) {
                presenter.carDetailViewModel.disconnectCarPlus({ success ->
                    LogUtils2.log("BaseCarControlPresenter", "disconnectionCarPlus:$success")
                    // On success nothing more happens, so the NOT_CONNECTED state shown earlier
                    // stays.
                    if (!success) {
                        // Disconnect failed: restore the connected state on the main thread
                        CoroutineScope(Dispatchers.Main).launch {
                            presenter.carDetailViewModel.connectionStatusLiveData.postValue(
                                ICarFusionDataProcessor.ConnectionStatus.CONNECTED
                            )
                            presenter.commonFunctionsFragment.setConnected(
                                ICarFusionDataProcessor.ConnectionStatus.CONNECTED.connected
                            )

                            u0_2.E(R.string.disconnect_failed)
                        }
                    }
                }, carFusionData)
            }
        }

    }

    private inner class PassiveShowCarPlusConnectStatusAction : () -> Unit {
        override fun invoke() {
            val carFusionData = presenter.carFusionData
            if (carFusionData != null) {
                // Shows CONNECTING in both the LiveData and the fragment before the connect
                // request is sent.
                presenter.carDetailViewModel.connectionStatusLiveData.postValue(ICarFusionDataProcessor.ConnectionStatus.CONNECTING)
                presenter.commonFunctionsFragment.setConnected(ICarFusionDataProcessor.ConnectionStatus.CONNECTING.connected)
                presenter.carDetailViewModel.connectCarPlus({ connectOCarResult ->
                    LogUtils2.log(
                        "BaseCarControlPresenter",
                        "clicked connect:$connectOCarResult"
                    )
                    // For code -1, the cached fusion data is dropped and a reload is requested.
                    // For -100, the same happens unless the fusion data has no carControlData. Any
                    // other code changes nothing here.
                    if (connectOCarResult.code == -1) {
                        presenter.carFusionData = null
                        presenter.carDetailViewModel.refreshCarFusionData()
                    } else if (connectOCarResult.code == -100) {
                        // The safe call also covers carFusionData having become null since the
                        // request was sent, which takes this branch too.
                        if (presenter.carFusionData?.carControlData == null) {
                            // Open the OCar protocol list and close this screen
                            val context = presenter.context
                            LogUtils2.log("BaseCarControlPresenter", "goToOCarProtocolListActivity")
                            val intent = Intent()
                            intent.action = "oplus.intent.action.PROTOCOL_LIST_ACTIVITY"
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            ComponentUtils.startActivity(context, intent)
                            LogUtils2.log("BaseCarControlPresenter", "finish()")
                            (presenter.context as BaseActivity).finish()
                            LogUtils2.log("BaseCarControlPresenter", "finish() END")
                            u0_2.E(R.string.ocar_data_cleared_to_reconnect_v2)
                            // Leaving the callback here skips the reset below, so carFusionData
                            // keeps its value while the screen closes.
                            return@connectCarPlus
                        }
                        // Same reset as the -1 branch, used when carControlData is present.
                        presenter.carFusionData = null
                        presenter.carDetailViewModel.refreshCarFusionData()
                    }
                }, carFusionData)
            }
        }
    }
}
