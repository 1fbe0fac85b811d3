/*
 * Starts downloadAbility for the row's AbilityData in the fragment's lifecycleScope when flag is
 * true, so the download is cancelled if the fragment is destroyed; the click is reported handled
 * either way.
 */
package com.heytap.opluscarlink.carcontrol.view

import androidx.preference.Preference
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.domain.entity.fusion.AbilityData
import kotlinx.coroutines.launch

class PreferenceClickListener2 : Preference.OnPreferenceClickListener {

    val flag: Boolean
    val fragment: CarPlusPreferenceFragment
    val ability: AbilityData

    constructor(
        flag: Boolean,
        fragment: CarPlusPreferenceFragment,
        ability: AbilityData
    ) {
        this.flag = flag
        this.fragment = fragment
        this.ability = ability
    }


    override fun onPreferenceClick(pref: Preference): Boolean {
        val carPlusFragment = fragment
        val ability = ability
        if (flag) {
            // This is the fragment's own lifecycleScope, not its view's, so the download outlives
            // a recreated view.
            carPlusFragment.lifecycleScope.launch {
                carPlusFragment.downloadAbility(ability)
            }
        }
        return true
    }


}
