/*
 * Holds the LiveData for a car alert detail screen and runs two jobs in the view model's scope:
 * fetching an auth URL for a company and posting it to authUrl, and dismissing one alert with the
 * details-page source type.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.heytap.opluscarlink.carcontrol.view.alert.CalnoMexDetailActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.heytap.opluscarlink.dismissCarAlerts
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalnoMexInfoViewModel(ctx: Application) : BaseViewModel(ctx) {
    val authUrl = MutableLiveData<String>()
    val actionState = MutableLiveData<CalnoMexDetailActivity.ActionState>()
    val alert = MutableLiveData<CalnoMex>()
    val alertCount = MutableLiveData<Int>()

    fun requestAuthUrl(companyId: String) {
        viewModelScope.launch {
            val authUrlRes = CompanyInfoManager.getInstance().getAuthUrl(companyId)
            // postValue delivers the result even from a background thread; clearing the view model
            // cancels the coroutine first.
            authUrl.postValue(authUrlRes)
        }
    }
    suspend fun disAlert(calnoMex: CalnoMex){
        // The view model scope's job and dispatcher replace the caller's, so clearing the view
        // model cancels the dismissal.
        withContext(viewModelScope.coroutineContext) {
            dismissCarAlerts(DismissSourceType.DETAILS_PAGE, arrayListOf(calnoMex))
        }
    }
}
