/*
 * Forwards a connection result to the ability fragment's connect button for startCarConnect.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

internal class RefreshConnectButtonCallback(private val presenter: DetailCarControlPresenter) : (Boolean) -> Unit {
    override fun invoke(connected: Boolean) {
        presenter.abilityFragment.refreshConnectButton(connected)
    }
}
