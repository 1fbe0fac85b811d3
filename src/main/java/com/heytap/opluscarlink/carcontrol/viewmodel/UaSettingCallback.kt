/*
 * Turns the reply to a car info request into a flag on the view model that says whether to show
 * the UA setting.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import androidx.lifecycle.viewModelScope
import com.oplus.carlink.controlsdk.CarControlCallback
import kotlinx.coroutines.isActive
import org.torderen.android.digitalkey.UaData

internal class UaSettingCallback(private val model: CarControlDetailViewModel) : CarControlCallback<UaData> {
    override fun onError(errorCode: Int, errorMsg: String, additionalInfo: String) {
        // Nothing is posted once viewModelScope has been cancelled, which happens when the view
        // model is cleared.
        if (model.viewModelScope.isActive) {
            // Only error -20003 posts false; other errors leave the flag as it was.
            if (errorCode == -20003) {
                model.uaSettingLiveData.postValue(false)
            }
        }
    }

    override fun onResult(result: UaData?) {
        if (model.viewModelScope.isActive) {
            // Any result, even null, posts true.
            model.uaSettingLiveData.postValue(true)
        }
    }
}
