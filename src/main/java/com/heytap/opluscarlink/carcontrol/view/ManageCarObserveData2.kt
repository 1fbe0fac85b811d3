package com.heytap.opluscarlink.carcontrol.view

import app.CarStatusUtils
import callback.Callback1

// Shows each observed message as a toast.
internal object ManageCarObserveData2 : Callback1<String, Unit> {
    /**
     * Nothing is filtered here; each emitted message goes to showToast as is.
     */
    override fun invoke(result: String) = CarStatusUtils.showToast(result)
}
