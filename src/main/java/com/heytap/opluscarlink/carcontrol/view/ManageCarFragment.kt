/*
 * Shows the user's bound car, or an add-car entry when none is bound, as a preference screen
 * driven by CarInfoViewModel. onCreate gets the view model and registers observers for the car
 * list, toasts, loading state, a bind request and two company-info dialogs. It then loads cars
 * from the database, uploads a visit event and loads the car list. The observers answer through
 * companion helpers, which toggle the two preference categories, open AddCarActivity for a result,
 * or show one of two dialogs whose confirm button opens the market page. onViewCreated supplies
 * the loading view, and onCreatePreferences supplies the preferences the observers update.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.uiutil.AnimLevel
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.toolbar.COUIToolbar
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseToolbarFragment
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CompanyInfo
import dialog.CarLinkDialogBuilder
import com.oplus.carlink.domain.utils.ClickThrottle
import com.oplus.carlink.domain.utils.LogUtils2

class ManageCarFragment : BaseToolbarFragment() {

    companion object {
        private const val TAG = "ManageCarFragment"
        const val REQUEST_CODE = 0

        /**
         * A null or empty list shows only not_bind. Otherwise only has_bind shows and car_status
         * takes the first car's name; for example, cars A and B give the title A. A preference
         * still null is skipped.
         */
        internal fun updateBindState(fragment: ManageCarFragment, bindList: List<CarInfo>?) {
            if (bindList.isNullOrEmpty()) {
                fragment.notBindCategory?.isVisible = true
                fragment.hasBindCategory?.isVisible = false
            } else {
                fragment.hasBindCategory?.isVisible = true
                fragment.notBindCategory?.isVisible = false
                fragment.carStatusPreference?.title = bindList[0].name
            }
        }

        /**
         * The account has no car bound to it any more: the add-car page opens for a result.
         */
        internal fun goToBindActivity(fragment: ManageCarFragment, bindState: Boolean, requestCode: Int) {
            // Returns quietly when the fragment is detached or bindState is false. A true value
            // opens AddCarActivity with source manage_car, and its result comes back to
            // onActivityResult.
            val activity = fragment.activity ?: return
            if (!bindState) {
                return
            }
            val intent = Intent(activity, AddCarActivity::class.java)
            intent.putExtra("source", "manage_car")
            fragment.startActivityForResult(intent, requestCode)
        }

        /**
         * Dismisses the loading view first so the spinner is not left running behind the dialog.
         * It then builds a non-cancelable dialog titled with the company's app name, and the
         * listener runs on the install button.
         */
        private fun showOpenCarAppDialog(
            activity: FragmentActivity,
            companyInfo: CompanyInfo,
            listener: DialogInterface.OnClickListener,
            loadingView: LoadingDialogHelper?
        ) {
            loadingView?.dismiss()
            CarLinkDialogBuilder(activity).run {
                setTitleText(activity.getString(R.string.error_tip_app_uninstalled, companyInfo.appName))
                setAnimLevel(true, AnimLevel.ULTRA_LOW_END)
                setConfirmButton(R.string.install_app, listener)
                setCancelButton(R.string.cancel, InstallCancelListener(0))
                setCancelable(false)
                show()
            }
        }

        /**
         * Follows the same flow as showOpenCarAppDialog with the expired-account title and an
         * open-app button. The caller passes CompanyMarketClickListener here too, so confirming
         * opens the market page.
         */
        private fun showExpiredAppDialog(
            activity: FragmentActivity,
            companyInfo: CompanyInfo,
            listener: DialogInterface.OnClickListener,
            loadingView: LoadingDialogHelper?
        ) {
            loadingView?.dismiss()
            CarLinkDialogBuilder(activity).run {
                setTitleText(activity.getString(R.string.error_tip_car_account_expired, companyInfo.appName))
                setAnimLevel(true, AnimLevel.ULTRA_LOW_END)
                setConfirmButton(R.string.open_app, listener)
                setCancelButton(R.string.cancel, OpenAppCancelListener())
                setCancelable(false)
                show()
            }
        }
    }

    /**
     * Set in onCreatePreferences and read by updateBindState; it is null until then.
     */
    internal var hasBindCategory: COUIPreferenceCategory? = null
    internal var notBindCategory: COUIPreferenceCategory? = null
    internal var carStatusPreference: COUIPreference? = null
    private var unbindPreference: COUIPreference? = null
    /**
     * Null when the fragment had no activity or application in onCreate. In that case no observer
     * is registered and nothing loads.
     */
    internal var carInfoViewModel: CarInfoViewModel? = null
    private var toolbar: COUIToolbar? = null
    /**
     * Created in onViewCreated only when the layout holds rl_loading. The loading, install and
     * expired paths all accept null.
     */
    internal var loadingView: LoadingDialogHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.logInfo(TAG, "onCreate")
        // Scoped to this fragment, so the view model survives configuration changes but is not
        // shared with the host activity.
        carInfoViewModel = activity?.application?.let {
            ViewModelProvider(this, CarControlModelFactory.getInstance(it)).get(CarInfoViewModel::class.java)
        }

        // The fragment is the lifecycle owner, so values arrive only while it is started, by which
        // point onViewCreated has run.
        carInfoViewModel?.carInfoList?.observe(this) { carInfoList ->
            updateBindState(this, carInfoList)
        }
        carInfoViewModel?.toastMessage?.observe(this) { toastMessage ->
            LogUtils2.logInfo(TAG, "ObserveToastMessage toastMessage=$toastMessage")
            // Null messages are skipped, and any other value is shown through toString.
            toastMessage?.let {
                Toast.makeText(requireContext(), it.toString(), Toast.LENGTH_SHORT).show()
            }
        }
        carInfoViewModel?.loadingState?.observe(this) { loadingState ->
            if (loadingState == true) {
                loadingView?.show(requireContext())
            } else {
                loadingView?.dismiss()
            }
        }
        carInfoViewModel?.bindRequired?.observe(this) { bindState ->
            bindState?.let {
                goToBindActivity(this, it, REQUEST_CODE)
            }
        }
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
        carInfoViewModel?.loadCarInfoFromDb()

        activity?.let {
            // Reports the source extra of the host activity's intent, or an empty string when the
            // extra is absent.
            val source = (it.intent?.getStringExtra("source") ?: "")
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
        view.findViewById<RelativeLayout>(R.id.rl_loading)?.let {
            loadingView = LoadingDialogHelper(it)
        }
    }

    /**
     * When the fragment is detached, activity?.title is null and toString() gives the text "null".
     */
    override fun getToolbarTitle(): String = activity?.title.toString()

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.manage_car_layout)
        hasBindCategory = findPreference<COUIPreferenceCategory>("has_bind")
        carStatusPreference = findPreference<COUIPreference>("car_status")
        unbindPreference = findPreference<COUIPreference>("unbind")
        notBindCategory = findPreference<COUIPreferenceCategory>("not_bind")
        // Keys must match manage_car_layout. A missing key yields null, and its click handler is
        // then not attached.
        findPreference<COUIPreference>("add_car")?.let {
            ClickThrottle.of(it).onClick(AddCarHandler(this))
        }
        unbindPreference?.let {
            ClickThrottle.of(it).onClick(UnbindCarHandler(this))
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        toolbar?.setNavigationIcon(R.drawable.coui_back_arrow)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result with no Intent is reported, as source back, whatever the requestCode or
        // resultCode. A page that returns data uploads nothing here.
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
