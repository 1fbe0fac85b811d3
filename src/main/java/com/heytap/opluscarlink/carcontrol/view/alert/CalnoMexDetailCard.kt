/*
 * Card view for one car alert, inflated from the alert detail layout and attached to itself. Its
 * delete button dispatches through DispatchClickListener to the detail page set with
 * setCalnoMexDetailPage; while none is set, a delete click does nothing. launchDetailPage looks up
 * the alert's company on a main-thread coroutine owned by the card. When that company names a
 * third-party package, it passes package, deeplink and alert to
 * CalnoMexDetailPage.launchCarDeepLinkOrMarket and then plays a slide-up transition.
 */
package com.heytap.opluscarlink.carcontrol.view.alert

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexManager
import com.heytap.opluscarlink.carcontrol.viewmodel.CalnoMexInfoViewModel
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import carcontrol.databinding.AlertItemBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import alert.AlertUrgencyHelper

class CalnoMexDetailCard(context: Context) : ConstraintLayout(context) {
    internal val binding: AlertItemBinding =
        DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.item_car_alert_detail_card,
            this,
            true,
        )
    /**
     * The Main dispatcher keeps the UI calls in launchDetailPage on the UI thread. SupervisorJob
     * keeps one failed launch from cancelling later ones. The scope is created on first use.
     */
    private val coroutineScope by lazy { CoroutineScope(Dispatchers.Main + SupervisorJob()) }
    internal var detailPage: CalnoMexDetailPage? = null
    private val calnoMexProcessor: CalnoMexManager by lazy { CalnoMexManager.instance }
    var calnoMexUrgencyHelper: AlertUrgencyHelper? = null

    init {
        // Kind 0 casts this card and reads the CalnoMex from alertDelete's tag, so that tag must
        // be set before any click.
        binding.alertDelete.setOnClickListener(DispatchClickListener(0, this))
    }

    fun setCalnoMexDetailPage(mcarAlertDetailPage: CalnoMexDetailPage) {
        detailPage = mcarAlertDetailPage
    }

    fun setViewModel(mcarAlertInfoViewModel: CalnoMexInfoViewModel) {
    }

    companion object {
        @JvmStatic
        fun launchDetailPage(cardView: CalnoMexDetailCard, bean: CalnoMex) {
            cardView.coroutineScope.launch {
                // If there is no company info, or the package name is null or blank, nothing is
                // launched and no transition runs.
                CompanyInfoManager.getInstance().getCompanyInfo(bean.companyId)?.let { companyInfo ->
                    val pkgName = companyInfo.thirdpartyPkg
                    if (!pkgName.isNullOrBlank()) {
                        CalnoMexDetailPage.launchCarDeepLinkOrMarket(
                            companyInfo.thirdpartyPkg,
                            bean.message.deeplink,
                            cardView.context,
                            cardView.calnoMexProcessor,
                            bean,
                            null,
                        )
                        (cardView.context as? Activity)?.overridePendingTransition(
                            R.anim.push_up_enter,
                            R.anim.zoom_fade_exit,
                        )
                    }
                }
            }
        }
    }
}
