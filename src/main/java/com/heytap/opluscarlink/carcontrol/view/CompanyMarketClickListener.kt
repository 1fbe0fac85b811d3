/*
 * Opens the market detail page for the company's thirdpartyPkg as a half-screen view when a dialog
 * button is clicked. Which button was pressed is ignored, and the dialog itself is not dismissed
 * here.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.carlink.MarketDisplayType
import com.oplus.carlink.domain.entity.control.CompanyInfo

class CompanyMarketClickListener(
    private val activity: FragmentActivity,
    private val companyInfo: CompanyInfo
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
            ComponentUtils.openMarketDetail(
                activity,
                companyInfo.thirdpartyPkg,
                MarketDisplayType.HALF_SCREEN
            )
    }
}
