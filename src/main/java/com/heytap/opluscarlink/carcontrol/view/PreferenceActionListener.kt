/*
 * Forwards a press on a car-plus ability row to the fragment's handlePreferenceClick with the
 * row's AbilityData, but only when flag is true; with false, both the button callback and the icon
 * callback do nothing.
 */
package com.heytap.opluscarlink.carcontrol.view

import com.garberex.appcompat.preference.COUIButtonPreference
import com.oplus.carlink.domain.entity.fusion.AbilityData

class PreferenceActionListener :  COUIButtonPreference.OnButtonClickListener,
    COUIButtonIconPreference.IconClickCallback {


    val flag: Boolean
    val fragment: CarPlusPreferenceFragment
    val ability: AbilityData

    constructor(flag: Boolean, fragment: CarPlusPreferenceFragment, ability: AbilityData) {
        this.flag = flag
        this.fragment = fragment
        this.ability = ability
    }

    override fun onButtonClick() {
        if (flag) {
            fragment.handlePreferenceClick(ability)
        }
    }

    /** The connect row's icon button is pressed like the button of a button row. */
    override fun runIconClickListener() = onButtonClick()
}
