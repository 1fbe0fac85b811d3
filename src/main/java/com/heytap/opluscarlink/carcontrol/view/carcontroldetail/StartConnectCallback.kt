/*
 * Starts the car connection through the presenter, passing RefreshConnectButtonCallback to update
 * the ability fragment's button.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

internal class StartConnectCallback(private val presenter: DetailCarControlPresenter) : () -> Unit {
    override fun invoke() {
        presenter.startCarConnect(RefreshConnectButtonCallback(presenter))
    }
}
