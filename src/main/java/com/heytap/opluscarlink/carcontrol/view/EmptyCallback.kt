/*
 * No-op OnMoreSettingClickListener: a more-setting click through it does nothing.
 */
package com.heytap.opluscarlink.carcontrol.view

class EmptyCallback : CompanyInfoAdapter.OnMoreSettingClickListener {
    override fun onMoreSettingClick() {
    }
}
