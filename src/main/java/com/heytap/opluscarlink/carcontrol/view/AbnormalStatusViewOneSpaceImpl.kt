/*
 * Fills in and reveals an abnormal-status panel made of an icon, a description and an optional
 * action button. The panel's views live in nullable fields that the owner must set before calling
 * showAbnormalView. Every step goes through a safe call, so a missing view is skipped without
 * error. The icon and the action button are styled only when context is set, while the description
 * text is set regardless.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.utils.LogUtils2
import androidx.core.content.ContextCompat
import theme.ThemeAttrResolver
import ui.ripple.TextRippleDrawable

class AbnormalStatusViewOneSpaceImpl {
    var context: Context? = null
    var view: View? = null
    var iconView: AppCompatImageView? = null
    var descriptionView: COUIMarqueeTextView? = null
    var actionView: AppCompatTextView? = null

    fun showAbnormalView(
        description: String?,
        actionName: String?,
        @DrawableRes iconRes: Int,
        listener: View.OnClickListener?
    ) {
        LogUtils2.logDebugLong(TAG, "showAbnormalView description=$description,actionName=$actionName")
        view?.visibility = View.VISIBLE
        // Without a context neither the drawable nor the tint colour can be resolved, so the icon
        // is left as it was.
        context?.let {
            iconView?.run {
                setImageDrawable(ContextCompat.getDrawable(it, iconRes))
                imageTintList = ColorStateList.valueOf(
                    ThemeAttrResolver.resolveColor(
                        R.attr.couiColorLabelSecondary,
                        it
                    )
                )
            }
        }
        descriptionView?.text = description
        context?.let {
            actionView?.run {
                text = actionName
                isEnabled = true
                background = TextRippleDrawable(it)
                setTextColor(
                    ThemeAttrResolver.resolveColor(
                        R.attr.couiColorPrimaryTextOnPopup,
                        it
                    )
                )
                setOnClickListener(listener)
                // The text and listener are applied before this check, but a null or empty
                // actionName still leaves the button GONE; for example, "" hides it.
                visibility = if (actionName.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    companion object {
        private const val TAG = "AbnormalStatusViewOneSpaceImpl"

    }
}
