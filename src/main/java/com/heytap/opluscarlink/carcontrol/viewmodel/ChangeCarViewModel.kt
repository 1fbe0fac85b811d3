/*
 * Loads three independent sets of data: the companies stored in the database, every cached car,
 * and one company's details. Each loader starts its own coroutine on the IO dispatcher in
 * viewModelScope, so work stops when the ViewModel is cleared. Each result is posted to its own
 * LiveData for observers. The loaders share no state and need no call order.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.data.companyinfo.CompanyInfoRepositoryFactory
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.request.DataRequestType
import app.carinfo.CompanyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChangeCarViewModel(ctx: Application) : BaseViewModel(ctx) {
    // Company info repository backed by the database; may be unavailable.
    private val companyDbRepository: CompanyRepository? by lazy {
        // The lazy delegate builds the repository only when loadCompanyInfoList first runs. A null
        // repository makes that load post nothing.
        CompanyInfoRepositoryFactory.createRepository(DataRequestType.DATABASE)
    }
    val carInfoList = MutableLiveData<List<CarInfo>?>()
    val companyInfo = MutableLiveData<CompanyInfo?>()
    /**
     * Only postValue is used on it here.
     */
    val companyInfoList = MediatorLiveData<List<CompanyInfo>?>()

    /**
     * load company list.
     */
    fun loadCompanyInfoList() {
        viewModelScope.launch(Dispatchers.IO) {
            val list = companyDbRepository?.loadCompanies()
            // A null or empty list is not posted, so observers keep the previous list instead of
            // seeing it cleared.
            if (list != null && list.isNotEmpty()) {
                companyInfoList.postValue(list)
            }
        }
    }

    /**
     * load car list.
     */
    fun updateCarInfoList() {
        viewModelScope.launch(Dispatchers.IO) {
            // The arguments "all" and true are passed as they stand. Whatever comes back, null
            // included, is posted.
            val list = CarControlManager.getInstance().getCachedCarInfo("all", true)
            carInfoList.postValue(list)
        }
    }

    /**
     * load company info.
     */
    fun updateCompanyInfo(companyId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val companyInfoLoaded =
                CompanyInfoManager.getInstance().getCompanyInfo(companyId)
            // Posted even when the lookup returns null, so observers must handle a missing
            // company.
            companyInfo.postValue(companyInfoLoaded)
        }
    }
}
