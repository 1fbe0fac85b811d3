/*
 * Handles the boolean result of an OCar Plus disconnect request. If it fails, the code restores
 * the CONNECTED status, passes the connected flag to the enable callback and calls a6.l_2.h with
 * the failure string. If it succeeds, the code only logs.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DisconnectCarPlusCallback(private val presenter: DetailCarControlPresenter,
                                private val setOnlineAbilitiesEnable: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(code: Boolean) {
        LogUtils2.logDebugLong("DetailCarControlPresenter", "disconnectionCarPlus:" + code)
        if (!code) {
            // This is a new scope on the main dispatcher, not tied to the presenter's lifecycle.
            CoroutineScope(Dispatchers.Main).launch {
                presenter.dataBinding.connectionStatusLiveData.postValue(ConnectionStatus.CONNECTED)
                setOnlineAbilitiesEnable(ConnectionStatus.CONNECTED.connected)
                a6.l_2.h(R.string.disconnect_failed)
            }
        }
    }
}
