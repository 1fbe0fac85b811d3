/*
 * Asks the presenter to disconnect OCar Plus, then passes the boolean it reports to the online
 * abilities' enabled state.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

internal class CallOcarActionHandler (private val presenter: DetailCarControlPresenter): () -> Unit {

    override fun invoke() {
        presenter.disconnectOCarPlus {
            presenter.onlineAbilities.setEnabled(it)
        }
    }
}
