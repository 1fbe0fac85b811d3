package com.heytap.opluscarlink.carcontrol.view

import callback.Callback1
import com.oplus.carlink.domain.entity.control.CarInfo

// Refreshes the bind state whenever the observed car list changes.
internal class ManageCarObserveData1(
    private val fragment: ManageCarFragment,
) : Callback1<List<CarInfo>?, Unit> {
    /**
     * The list may be null; it is passed on to updateBindState unchanged.
     */
    override fun invoke(result: List<CarInfo>?) = ManageCarFragment.updateBindState(fragment, result)
}
