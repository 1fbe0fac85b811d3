package com.heytap.opluscarlink.carcontrol.view

import callback.Callback1

// Shows the loading view while loading; afterwards hides it and refreshes the bind state.
internal class ManageCarObserveData3(
    private val fragment: ManageCarFragment,
) : Callback1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        when (result) {
            true -> fragment.loadingView?.show(fragment.requireContext())
            false -> {
                fragment.loadingView?.dismiss()
                // Reads the list's current value so the bind state refreshes as soon as loading
                // ends; a missing view model passes null.
                ManageCarFragment.updateBindState(fragment, fragment.carInfoViewModel?.carInfoList?.value)
            }
        }
    }
}
