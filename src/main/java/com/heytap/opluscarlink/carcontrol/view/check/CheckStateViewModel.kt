package com.heytap.opluscarlink.carcontrol.view.check

import androidx.databinding.BaseObservable
import androidx.databinding.ObservableField

class CheckStateViewModel : BaseObservable() {

    /**
     * Every flag starts false except carAppInstalled, which starts true.
     */
    val bluetoothOpened = ObservableField(false)
    val gpsOpened = ObservableField(false)
    val accountLogged = ObservableField(false)
    val carAppInstalled = ObservableField(true)

}
