/*
 * Builds a panel of preferences from an XML resource for one company: a jump entry that opens the
 * company's third-party app, shown only when the company has a package name, and an entry that
 * asks the car list fragment to open the add-car page. companyInfo is read once while the
 * preferences are built, so the host must assign it first; carListFragment is read only when the
 * bind entry is clicked. Both entries go through ClickThrottle, and the list gets a panel layout
 * manager, a transparent background and no overscroll.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.recyclerview.widget.COUIPanelPreferenceLinearLayoutManager
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.utils.ClickThrottle
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * Panel preferences for binding a car or opening the company's app.
 *
 **/
class MultiBindCarFragment : COUIPreferenceFragment() {

    var carListFragment: MultiCarListFragment? = null
    var companyInfo: CompanyInfo? = null
    var carInfo: CarInfo? = null

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preference_panel_bind_car)
        val thirdpartyPkg = companyInfo?.thirdpartyPkg
        // A null or empty package name hides the whole open-app category, so its jump entry is not
        // shown.
        val noThirdpartyPkg: Boolean = thirdpartyPkg.isNullOrEmpty()
        val openCarAppCategory: COUIPreferenceCategory? = findPreference<COUIPreferenceCategory>("open_car_app_category")
        if (openCarAppCategory != null) {
            openCarAppCategory.isVisible = !noThirdpartyPkg
        }
        val openCarApp: COUIJumpPreference? = findPreference<COUIJumpPreference>("open_car_app")
        if (openCarApp != null) {
            // The open-app click goes to a handler given 2 and this fragment, wrapped by
            // ClickThrottle; the title is the company name, or none when companyInfo is null.
            val preferenceClickHandler = com.heytap.msp.sdk.core.PreferenceClickHandler(2, this)
            ClickThrottle.of(openCarApp).setOnClickListener(preferenceClickHandler)
            openCarApp.title = companyInfo?.companyName
        }
        val carDetailPreference: COUIJumpPreference? = findPreference<COUIJumpPreference>("bind_car_preference")
        if (carDetailPreference != null) {
            // The click of the merged callback androidx.room.y_2 (kind 4), which stays out: the
            // car list opens the add-car page; the click counts as handled even without a list.
            val bindCarClickHandler = Preference.OnPreferenceClickListener {
                carListFragment?.gotoAddCarActivity()
                true
            }
            ClickThrottle.of(carDetailPreference).setOnClickListener(bindCarClickHandler)

        }
    }

    override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): RecyclerView {
        val recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState)
        recyclerView.context
        // Replaces the default layout manager with the panel preference one.
        recyclerView.layoutManager = COUIPanelPreferenceLinearLayoutManager(1)
        return recyclerView
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        LogUtils2.logDebugLong("MultiBindCarFragment", "onCreateView: ")
        // The list view exists only after the base onCreateView, so the background is cleared
        // afterwards.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        listView?.setBackgroundColor(Color.TRANSPARENT)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast below assumes the base fragment built a COUIRecyclerView; overscroll is turned
        // off only after the base view setup has run.
        super.onViewCreated(view, savedInstanceState)
        (listView as COUIRecyclerView).setOverScrollEnable(false)
    }


}
