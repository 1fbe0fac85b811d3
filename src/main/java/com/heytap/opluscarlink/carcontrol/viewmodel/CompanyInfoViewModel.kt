/*
 * Loads the list of car companies for car control screens and exposes it through LiveData.
 * loadCompanyInfoList fetches the list over HTTPS on the IO dispatcher, fills in pinyin, saves it
 * through the database repository, then publishes it and stores it in CompanyInfoManager.
 * loadAlertCompanyInfoList reads the database copy and falls back to CompanyInfoManager's
 * in-memory list when the database has none. An AtomicBoolean stops a second HTTPS load from
 * starting while one is running. setPreferenceAssignmentByCarName writes a car's name from its
 * fusion data onto a preference, on the main thread.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.CarStatusUtils.applicationContext
import com.garberex.appcompat.preference.COUIJumpPreference
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.utils.CompanyPinYinNameUtils
import com.oplus.carlink.data.carinfo.CarInfoDbRepositoryImpl
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.data.companyinfo.CompanyInfoRepositoryFactory
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.request.DataRequestType
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.carinfo.CompanyRepository
import retrofit2.HttpException
import java.util.concurrent.atomic.AtomicBoolean

class CompanyInfoViewModel(application: Application) : BaseViewModel(application) {
    companion object {
        private const val TAG = "CarControl_CompanyInfoViewModel"

        @JvmStatic
        fun loadAlertCompanyInfoList(viewModel: CompanyInfoViewModel) {
            LogUtils2.logDebugLong(TAG, "loadAlertCompanyInfoList")
            // Runs in the view model's scope, so the load is cancelled when the view model is
            // cleared.
            viewModel.viewModelScope.launch(viewModel.ioDispatcher) {
                try {
                    val list = viewModel.companyDbRepository?.loadCompanies()
                    // The database result is posted even when it is null or empty, so observers
                    // can see an empty value before the fallback arrives.
                    viewModel.alertCompanyInfoList.postValue(list)
                    if (list.isNullOrEmpty()) {
                        // Fall back to the in-memory company list when the database has none
                        val companyInfoList = runBlocking {
                            CompanyInfoManager.getInstance().companyInfoList
                        }
                        // The fallback is posted only when it has entries; otherwise the value
                        // posted from the database stays.
                        if (!companyInfoList.isNullOrEmpty()) {
                            viewModel.alertCompanyInfoList.postValue(companyInfoList)
                            LogUtils2.logWarning(TAG, "list : $companyInfoList")
                        }
                    }
                } catch (e: Exception) {
                    // Failures are only logged, and alertCompanyInfoList keeps whatever was last
                    // posted.
                    LogUtils2.logErrorWithTag(
                        TAG,
                        "loadAlertCompanyInfoList info error ${e.javaClass.canonicalName},message: ${e.message}"
                    )
                }
            }
        }
    }

    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    val companyInfoList = MutableLiveData<List<CompanyInfo>?>()

    val alertCompanyInfoList = MutableLiveData<List<CompanyInfo>?>()
    /**
     * True means no HTTPS load is running. loadCompanyInfoList sets it to false when it starts,
     * and its coroutine sets it back to true when it finishes.
     */
    private val companyInfoLoadable = AtomicBoolean(true)

    private val carFusionDataUseCase: CarFusionDataUseCase by lazy {
        CarFusionDataUseCase(CarFusionDataManager)
    }

    /**
     * Nullable because the factory can return null. Every use goes through a safe call, so without
     * a repository the list is simply not saved.
     */
    private val companyDbRepository: CompanyRepository? by lazy {
        CompanyInfoRepositoryFactory.createRepository(DataRequestType.DATABASE)
    }
    private val carInfoDbUseCase: CarInfoUseCase by lazy {
        val dao = (CarLinkDatabase.getInstance(getApplication()).carInfoDao())
        val db = CarInfoDbRepositoryImpl(dao)
        CarInfoUseCase(db)
    }

    fun loadCompanyInfoList() {
        LogUtils2.logDebugLong(TAG, "loadCompanyInfoList:$companyInfoLoadable")
        // Two quick calls: the first sees true, swaps it to false and loads. The second sees false
        // and returns without doing anything.
        if (companyInfoLoadable.compareAndSet(true, false)) {
            loadingState.postValue(true)
            viewModelScope.launch(ioDispatcher) {
                try {
                    val list = CompanyInfoRepositoryFactory.createRepository(
                        DataRequestType.HTTPS)
                        ?.loadCompanies()
                    // A null list leaves companyInfoList and CompanyInfoManager unchanged.
                    if (list == null) {
                        LogUtils2.logWarning(TAG, "list is null")
                    } else {
                        companyDbRepository?.observeCompanyList()
                        companyDbRepository?.let {
                            // Pinyin is filled in before the list is saved, and the same list
                            // object is then posted and stored.
                            CompanyPinYinNameUtils.fillPinYin(list)
                            it.saveCompanies(list)
                        }
                        companyInfoList.postValue(list)
                        CompanyInfoManager.getInstance().companyInfoList = list
                    }
                } catch (e: Exception) {
                    var errorString = e.message
                    // Both the Retrofit HttpException and the domain HttpException become the
                    // no_network_v2 string. Any other exception shows its own message, or an empty
                    // string when it has none.
                    if (e is HttpException || e is com.oplus.carlink.domain.exception.HttpException) {
                        errorString = applicationContext.getString(R.string.no_network_v2)
                    }
                    toastMessage.postValue(errorString ?: "")
                    LogUtils2.logErrorWithTag(
                        TAG,
                        "load company info error ${e.javaClass.canonicalName},message: ${e.message}"
                    )
                }
                // Reached after either branch, because every Exception is caught above. The
                // loading indicator clears and the guard flag reopens, even after a failure.
                loadingState.postValue(false)
                companyInfoLoadable.set(true)
            }
        }
    }

    /**
     * Looks up the fusion data of the car and shows its car name on the preference.
     * @param carInfo CarInfo
     * @param preference JumpPreference
     */
    suspend fun setPreferenceAssignmentByCarName(carInfo: CarInfo, preference: COUIJumpPreference?): Result<Unit?> {
        // runCatching turns a failed lookup or a failed UI update into a failed Result. When no
        // fusion data is found, the result is a success holding null.
        return runCatching {
            carFusionDataUseCase.getCarFusionDataByCompanyIdAndCarId(
                FusionFlag.CarControlFlag,
                carInfo.companyId,
                carInfo.carId)?.let { carFusionData ->
                withContext<Unit>(Dispatchers.Main) {
                    preference?.setAssignment(carFusionData.carName)
                }
            }
        }
    }
}
