/*
 * Shows one company's car alerts on a ConstraintLayout page, lets the user dismiss an alert or
 * open it in the company's app, and loads a car image while a spinner runs.
 * setCalnoMexInfoViewModel must be called before showCarAlerts or disAlert, because the lazily
 * built adapter dereferences the view model with !!. disAlert edits a copy of the adapter's
 * current list, calls the view model, then resubmits the list and keeps companyCalnoMex and the
 * activity's alert list in step. The page and its companion helpers launch their work in one
 * main-thread coroutine scope.
 */
package com.heytap.opluscarlink.carcontrol.view.alert

import alert.NormalUrgencyHelper
import alert.AlertUrgencyHelper
import android.animation.AnimatorSet
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.util.CommonUtils
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import carcontrol.databinding.RecordListBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.button.COUILoadingButton
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexHelper
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexManager
import com.heytap.opluscarlink.carcontrol.viewmodel.CalnoMexInfoViewModel
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.heytap.opluscarlink.commonlayer.utils.SetupDialogRunnable
import dialog.CoUIAlertDialogBuilder
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.UrgencyType
import com.oplus.carlink.domain.utils.LogUtils2



import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CalnoMexDetailPage(context: Context) : ConstraintLayout(context) {
    /**
     * Holds this page's company and its alerts; disAlert writes the shrunken list back here, and
     * onWindowVisibilityChanged reports it.
     */
    var companyCalnoMex: CalnoMexDetailActivity.CompanyCalnoMex? = null
    var mcarAlertInfoViewModel: CalnoMexInfoViewModel? = null
    private var activity: CalnoMexDetailActivity? = null
    /**
     * Tracks the helper whose background is on screen now. It must be set before a dismissal makes
     * the remaining urgency compare greater, because updateAlertBackground reads it with !!.
     */
    var firstCalnoMexUrgencyHelper: AlertUrgencyHelper? = null
    private val coroutineScope by lazy {
        // SupervisorJob keeps one failed launch from cancelling the page's other launches.
        // Dispatchers.Main lets those launches touch views.
        CoroutineScope(Dispatchers.Main + SupervisorJob())
    }
    internal val binding: RecordListBinding
    private val adapter by lazy {
        // Built on first use, so the view model must already be set by then or this throws.
        CalnoMexAdapter(mcarAlertInfoViewModel!!, this)
    }

    private val calnoMexProcessor by lazy {
        CalnoMexManager.instance
    }

    init {
        LayoutInflater.from(context).run {
            // The binding is inflated with attachToParent true, so the record list layout becomes
            // this view's child.
            binding = RecordListBinding.inflate(this, this@CalnoMexDetailPage, true)
        }
        // arrowIcon may be absent from the inflated layout, hence the safe call.
        binding.arrowIcon?.setOnClickListener(ActionClickListener(0, this))
    }

    fun setCalnoMexDetailActivity(activity: CalnoMexDetailActivity) {
        this.activity = activity
    }

    fun setCalnoMexInfoViewModel(calnoMexInfoViewModel: CalnoMexInfoViewModel) {
        mcarAlertInfoViewModel = calnoMexInfoViewModel
    }

    fun showCarAlerts(carAlerts: List<CalnoMex>) {
        binding.recordList.run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@CalnoMexDetailPage.adapter
            ViewCompat.setNestedScrollingEnabled(this, true)
            // The differ compares against the previous list, so calling this again with a new list
            // updates rows instead of rebuilding the adapter.
            this@CalnoMexDetailPage.adapter.differ.submitList(carAlerts)
        }
    }

    fun loadCarImage(view: AppCompatImageView?, url: String?) {
        LogUtils2.logDebugLong("CalnoMexDetailPage", "carImageLoad:$url,$view")
        // With a null view nothing is shown and nothing is loaded.
        if (view != null) {
            view.visibility = View.VISIBLE
        }
        if (view != null) {
            Glide.with(this)
                .asBitmap()
                .load(url)
                .into(CarImageTarget(view, url, this))
        }
    }

    fun disAlert(button: COUIButton, alert: CalnoMex) {
        coroutineScope.launch {
            //dis当前wave
            val newList = mutableListOf<CalnoMex>().apply {
                // Works on a copy, because the differ's current list is not to be changed in
                // place.
                addAll(adapter.differ.currentList)
            }
            val oldButtonText = button.text
            //处理dis loading动画
            // The button keeps its width, hides its text and pulses its dots while loading.
            (button as? COUILoadingButton)?.setLoading(true)


            // Matches on both alertId and companyId, as alert ids alone may repeat across
            // companies. If nothing matches, the list is not resubmitted, but the size checks
            // below still run.
            if (newList.removeIf { (it.alertId == alert.alertId) && (it.companyId == alert.companyId) }) {
                runCatching {
                    mcarAlertInfoViewModel?.disAlert(alert)
                }.onFailure {
                    if (button is COUILoadingButton) {
                        button.setLoading(false)
                        button.text = oldButtonText
                    }
                    return@launch
                }
                adapter.differ.submitList(newList)
                companyCalnoMex?.carAlerts = newList
                activity?.carAlerts?.removeIf { (it.alertId == alert.alertId) && (it.companyId == alert.companyId) }
                // Receives the dismissed alert and the remaining list, so the background is judged
                // on what stays.
                updateAlertBackground(alert, newList)
                binding.emptyText.text =
                    context.getString(R.string.alert_sum, newList.size)
            }
            // Example: dismissing from a list of 1 leaves 0, so the activity is told to drop this
            // page. Dismissing from 2 leaves 1, so the single remaining alert is bound below and
            // the footer is hidden.
            if (newList.size == 0) {
                mcarAlertInfoViewModel?.actionState?.postValue(CalnoMexDetailActivity.ActionState.DELPAGELASTITEM)
            }
            if (newList.size == 1) {
                //dis完成后无需再换背景，重新绑定一次最后的alert
                val newCalnoMex = newList[0]
                bindAlertDetail(newCalnoMex)
                with(binding) {
                    footerLayout.visibility = GONE
                }
            }
        }
    }

    private fun updateAlertBackground(
        calnoMex: CalnoMex,
        newCarAlerts: List<CalnoMex>
    ) {
        // Compares the dismissed alert's urgency with the highest urgency among the alerts that
        // remain.
        val thisUrgencyType = CalnoMexHelper.getUrgencyType(calnoMex)
        val newUrgencyType = CalnoMexHelper.getHighestUrgency(newCarAlerts)
        // The background changes only when the remaining highest urgency compares greater than the
        // dismissed alert's. firstCalnoMexUrgencyHelper must be non-null by then.
        if (thisUrgencyType < newUrgencyType) {
            val newUrgencyHelper: AlertUrgencyHelper = when (newUrgencyType) {
                UrgencyType.SEVERE -> CommonUtils
                UrgencyType.NORMAL -> NormalUrgencyHelper()
                else -> NormalUrgencyHelper()
            }
            val firstCalnoMexUrgencyHelper = firstCalnoMexUrgencyHelper!!
            // Crossfades from the background of the current helper to the background of the new
            // one.
            val gradientDrawable = TransitionDrawable(
                arrayOf(
                    ContextCompat.getDrawable(
                        context,
                        firstCalnoMexUrgencyHelper.getSpecialBackground()
                    ),
                    ContextCompat.getDrawable(
                        context,
                        newUrgencyHelper.getSpecialBackground()
                    )
                )
            )
            binding.imageView.background = gradientDrawable
            coroutineScope.launch {
                // A 300 ms fade from the first layer to the second.
                gradientDrawable.startTransition(300)
            }
            // Saved so the next change fades from the background now shown.
            this.firstCalnoMexUrgencyHelper = newUrgencyHelper
        }
    }

    fun bindAlertDetail(alert: CalnoMex) = with(binding) {
        // Each button falls back to a string resource when the alert gives no text or an empty
        // one.
        actionButton.text =
            alert.message.deeplinkButton?.takeIf { it.isNotEmpty() }
                ?: context.getString(R.string.cat_alert_detail)
        secondButton.text =
            alert.carInfo?.controlButton?.takeIf { it.isNotEmpty() }
                ?: context.getString(R.string.remove_alert)
        // The second button is rebound on every call, so it always acts on the alert bound last.
        secondButton.setOnClickListener(RemoveAlertClickListener(this@CalnoMexDetailPage, alert))

        //deeplink的相关信息缺失时，将按钮隐藏。
        if (alert.message?.deeplink.isNullOrEmpty() || alert.companyId.isNullOrEmpty()) {
            // The spacers are swapped so the lone second button keeps a balanced layout when the
            // action button is hidden.
            actionButton.visibility = GONE
            spaceEnd.visibility = GONE
            spaceStart.visibility = VISIBLE
            spaceMiddle.visibility = VISIBLE
        } else {
            actionButton.visibility = VISIBLE
            spaceEnd.visibility = VISIBLE
            spaceStart.visibility = GONE
            spaceMiddle.visibility = GONE
            actionButton.setOnClickListener(DispatchClickListener2(this@CalnoMexDetailPage, alert, 0))
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Each time the window becomes visible, event 1 is reported with the company's alerts.
        // Nothing is reported when there is no company or no list.
        if (visibility == View.VISIBLE) {
            coroutineScope.launch {
                val carAlerts = companyCalnoMex?.carAlerts
                if (carAlerts != null) {
                    calnoMexProcessor.notifyCalnoMexEvent(
                        1,
                        carAlerts
                    )
                }
            }
        }
    }

    companion object {
        /** The alert's action button: opens its deeplink in the company's app (or the market). */
        fun onOneAlertButtonClick(page: CalnoMexDetailPage, alert: CalnoMex) {
            // Stops quietly when the company is unknown or has no blank-free package. The
            // transition animation is applied after the launch attempt, whatever its outcome.
            page.coroutineScope.launch {
                val companyId = alert.companyId
                val companyInfo = CompanyInfoManager.getInstance().getCompanyInfo(companyId)
                if (companyInfo != null) {
                    if (companyInfo.thirdpartyPkg.isNullOrBlank()
                    ) {
                        return@launch
                    }
                    val thirdpartyPkg = companyInfo.thirdpartyPkg
                    val deeplink = alert.message.deeplink
                    val context = page.context
                    launchCarDeepLinkOrMarket(
                        thirdpartyPkg,
                        deeplink,
                        context,
                        page.calnoMexProcessor,
                        alert,
                        null
                    )
                    if (page.context is Activity) (page.context as Activity).overridePendingTransition(
                        R.anim.push_up_enter,
                        R.anim.zoom_fade_exit
                    )
                }
            }
        }

        /**
         * Opens a deeplink in the given package, or offers a dialog when the package is missing.
         * launchAction runs after a launch attempt, but not on the not-installed path.
         */
        suspend fun launchCarDeepLinkOrMarket(
            pkgName: String?,
            deeplink: String?,
            context: Context,
            calnoMexManager: CalnoMexManager,
            calnoMex: CalnoMex,
            launchAction: (() -> Unit)?
        ) {
            // A blank package name ends the call with no dialog, no event and no launchAction.
            if (pkgName.isNullOrBlank()) {
                return
            }
            if (!AppUtils.isAppInstalled(context, pkgName)) {
                val alertDialogBuilder = CoUIAlertDialogBuilder(context)

                // The dialog is only set up when the context is an Activity. Event 4 is still
                // reported either way.
                if (context is Activity)
                    context.runOnUiThread(
                        SetupDialogRunnable(
                            alertDialogBuilder,
                            launchAction,
                            context,
                            pkgName
                        )
                    )

                calnoMexManager.notifyCalnoMexEvent(
                    4,
                    arrayListOf(calnoMex)
                )
                return
            }
            try {
                // Uploads exposure type 2 before the launch, with an empty car id when the alert
                // has no car info.
                StatisticsUtils.CardExposureStatistics.uploadExposure(
                    2,
                    calnoMex.companyId,
                    calnoMex.carInfo?.carId ?: ""
                )
                val intent = Intent().apply {
                    setPackage(pkgName)
                    // Binding the intent to pkgName keeps the deeplink from resolving to another
                    // app.
                    data = Uri.parse(deeplink)
                }
                context.startActivity(intent)
                // Event 2 is reported only after startActivity returns, so the fallback path below
                // does not report it.
                calnoMexManager.notifyCalnoMexEvent(
                    2,
                    arrayListOf(calnoMex)
                )
                launchAction?.invoke()
            } catch (e: ActivityNotFoundException) {
                // The deeplink cannot be handled, fall back to the app's launcher entry
                val intent = context.packageManager.getLaunchIntentForPackage(pkgName)
                // When the package has no launcher entry, nothing starts, but launchAction still
                // runs.
                if (intent != null) {
                    ComponentUtils.startActivitySafely(
                        context,
                        intent
                    )
                }
                launchAction?.invoke()
            }
        }
    }

    /**
     * A Glide target that hides the image and spins arrowIcon while loading, then shows the bitmap
     * once it arrives.
     */
    private class CarImageTarget(
        val imageView: AppCompatImageView,
        private val url: String?,
        private val pageOne: CalnoMexDetailPage
    ) :
        CustomViewTarget<View, Bitmap>(imageView) {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            LogUtils2.logDebugInfo("CalnoMexDetailPage", "carImageLoad onResourceReady $url")
            imageView.visibility = View.VISIBLE
            pageOne.binding.arrowIcon?.apply {
                visibility = View.GONE
                clearAnimation()
            }
            imageView.setImageBitmap(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            LogUtils2.logDebugInfo("CalnoMexDetailPage", "carImageLoad onLoadFailed $url")
            // On failure the spin stops, but the icon stays visible and the image stays invisible.
            pageOne.binding.arrowIcon?.apply {
                clearAnimation()
            }
        }

        override fun onResourceLoading(placeholder: Drawable?) {
            LogUtils2.logDebugInfo("CalnoMexDetailPage", "carImageLoad onResourceLoading $url")
            // INVISIBLE keeps the image's space in the layout, so the page does not jump when the
            // bitmap arrives. This overrides the VISIBLE set in loadCarImage.
            imageView.visibility = View.INVISIBLE
            pageOne.binding.arrowIcon?.apply {
                visibility = View.VISIBLE
                val animation: Animation = AnimationUtils.loadAnimation(pageOne.context, R.anim.anim_circle_rotate)
                // A linear interpolator keeps the rotation at a constant speed.
                animation.interpolator = LinearInterpolator()
                startAnimation(animation)
            }
        }

        /**
         * Only logs, leaving both the views and the spinner as they are.
         */
        override fun onResourceCleared(placeholder: Drawable?) {
            LogUtils2.logDebugInfo("CalnoMexDetailPage", "carImageLoad onResourceCleared $url")
        }
    }
}
