package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.toolbar.COUIToolbar
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseToolbarFragment
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.utils.ClickThrottle
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * Fields are nullable because preferences, toolbar and loading view are looked up at different
 * lifecycle steps.
 */
class ManageCarFragment : BaseToolbarFragment() {

    companion object {
        private const val TAG = "ManageCarFragment"
        const val REQUEST_CODE = 0

        /**
         * Null and empty lists both show the not-bound category. Only the first car's name reaches
         * the status preference, so with several bound cars the others are not shown.
         */
        private fun updateBindState(fragment: ManageCarFragment, bindList: List<CarInfo>?) {
            if (bindList.isNullOrEmpty()) {
                fragment.notBindCategory?.isVisible = true
                fragment.hasBindCategory?.isVisible = false
            } else {
                fragment.hasBindCategory?.isVisible = true
                fragment.notBindCategory?.isVisible = false
                fragment.carStatusPreference?.P(bindList[0].name)
            }
        }
    }

    private var hasBindCategory: COUIPreferenceCategory? = null
    private var notBindCategory: COUIPreferenceCategory? = null
    private var carStatusPreference: COUIPreference? = null
    private var unbindPreference: COUIPreference? = null
    private var carInfoViewModel: CarInfoViewModel? = null
    private var toolbar: COUIToolbar? = null
    private var loadingView: LoadingDialogHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.logInfo(TAG, "onCreate")
        carInfoViewModel = activity?.application?.let {
            ViewModelProvider(this, CarControlModelFactory.getInstance(it)).get(CarInfoViewModel::class.java)
        }

        // Observers follow the fragment lifecycle, not the view's. A loadingState value arriving
        // before onViewCreated finds loadingView null and is dropped.
        carInfoViewModel?.carInfoList?.observe(this) { carInfoList ->
            updateBindState(this, carInfoList)
        }
        carInfoViewModel?.toastMessage?.observe(this) { toastMessage ->
            LogUtils2.logInfo(TAG, "ObserveToastMessage toastMessage=$toastMessage")
        }
        carInfoViewModel?.loadingState?.observe(this) { loadingState ->
            if (loadingState == true) {
                loadingView?.showLoadingView()
            } else {
                loadingView?.dismissLoadingView()
            }
        }
        // Null values are skipped, so a cleared bindRequired does not relaunch the bind screen.
        carInfoViewModel?.bindRequired?.observe(this) { bindState ->
            bindState?.let {
                goToBindActivity(this, it, REQUEST_CODE)
            }
        }
        // Both dialogs get a CompanyMarketClickListener, so their click opens the market page for
        // that company.
        carInfoViewModel?.companyInfo?.observe(this) { companyInfo ->
            companyInfo?.let { info ->
                activity?.let {
                    showOpenCarAppDialog(
                        it,
                        info,
                        CompanyMarketClickListener(it, info),
                        loadingView
                    )
                }
            }
        }
        carInfoViewModel?.expiredCompanyInfo?.observe(this) { companyInfo ->
            companyInfo?.let { info ->
                activity?.let {
                    showExpiredAppDialog(
                        it,
                        info,
                        CompanyMarketClickListener(it, info),
                        loadingView
                    )
                }
            }
        }
        // The database load is requested first. loadCarInfoList runs last, after the visit event
        // is uploaded.
        carInfoViewModel?.loadCarInfoFromDb()

        activity?.let {
            // The launch intent's "source" value is uploaded under the same event IDs used in
            // onActivityResult.
            val source = com.google.gson.internal.a_2.k(it.intent, "source")
            val map: MutableMap<String, String> = HashMap()
            map["source"] = source
            StatisticsUtils.upload(
                "3039606",
                "303960601",
                map
            )
        }

        carInfoViewModel?.loadCarInfoList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        // Without rl_loading in the layout, loadingView stays null and loading updates are
        // ignored.
        view.findViewById<RelativeLayout>(R.id.rl_loading)?.let {
            loadingView = LoadingDialogHelper(it)
        }
    }

    /**
     * With no activity, the null title becomes the text "null".
     */
    override fun getToolbarTitle(): String = activity?.title.toString()

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.manage_car_layout)
        hasBindCategory = findPreference<COUIPreferenceCategory>("has_bind")
        carStatusPreference = findPreference<COUIPreference>("car_status")
        unbindPreference = findPreference<COUIPreference>("unbind")
        notBindCategory = findPreference<COUIPreferenceCategory>("not_bind")
        // A key missing from manage_car_layout leaves its preference null and its click unbound,
        // without error.
        findPreference<COUIPreference>("add_car")?.let {
            ClickThrottle.clicks(it).throttleFirst(com.heytap.msp.sdk.core.n_2(this))
        }
        unbindPreference?.let {
            ClickThrottle.clicks(it).throttleFirst(UnbindCarHandler(this))
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The toolbar is only found in onViewCreated. Before that, this call does nothing.
        toolbar?.setNavigationIcon(R.drawable.coui_back_arrow)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode and resultCode are not checked, so any return without data is counted as
        // source "back".
        if (data == null) {
            LogUtils2.logInfoLong(TAG, "upload other")
            val map: MutableMap<String, String> = HashMap()
            map["source"] = "back"
            StatisticsUtils.upload(
                "3039606",
                "303960601",
                map
            )
        }
    }
}
