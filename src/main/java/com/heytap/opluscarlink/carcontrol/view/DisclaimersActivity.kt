/*
 * Builds a disclaimer screen from a toolbar with an up arrow, a scroll view and a privacy policy
 * view whose heading and body are added in code. The coordinator's padding is adjusted first,
 * according to the screen type. The scroll view is then pushed below the app bar once it has been
 * measured. Last, a heading and one content section holding brand-specific text are appended to
 * the policy view. Every requireViewById call throws if its id is missing from
 * activity_disclaimers.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.garberex.appcompat.baseview.base.COUIBaseActivity
import com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.utils.LogUtils2
import com.heytap.opluscarlink.commonlayer.utils.ScreenUtils
import java.util.Locale

class DisclaimersActivity : COUIBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disclaimers)
        val toolbar: COUIToolbar = this@DisclaimersActivity.requireViewById(R.id.toolbar)
        // An empty title leaves the toolbar with no title text, while the up arrow is still
        // enabled below.
        toolbar.title = ""
        this@DisclaimersActivity.setSupportActionBar(toolbar)
        val abar: ActionBar? = this@DisclaimersActivity.supportActionBar
        abar?.setDisplayHomeAsUpEnabled(true)
        val scrollView =
            this@DisclaimersActivity.requireViewById<ScrollView>(R.id.scrollview)
        if (ScreenUtils.getCurrentScreenType(this) == ScreenUtils.ScreenType.SCREEN_TYPE_OUTER) {
            val coordinatorLayout =
                this@DisclaimersActivity.findViewById<CoordinatorLayout>(R.id.coordinator)
            coordinatorLayout?.setPadding(
                coordinatorLayout.paddingLeft, coordinatorLayout.paddingTop,
                coordinatorLayout.paddingRight, coordinatorLayout.paddingBottom
            )
        } else {
            val coordinatorLayout =
                this@DisclaimersActivity.findViewById<CoordinatorLayout>(R.id.coordinator)
            if (coordinatorLayout != null) {
                // Top padding equals the system status bar height
                val statusBarHeightId =
                    resources.getIdentifier("status_bar_height", "dimen", "android")
                // getIdentifier returns 0 when the platform dimen is not found, and top padding
                // then becomes 0; the other three sides keep their current values.
                coordinatorLayout.setPadding(
                    coordinatorLayout.paddingLeft,
                    if (statusBarHeightId > 0) resources.getDimensionPixelOffset(statusBarHeightId) else 0,
                    coordinatorLayout.paddingRight, coordinatorLayout.paddingBottom
                )
            }
        }
        // The app bar's height is known only after measuring, so the padding is set in the first
        // pre-draw pass. The listener removes itself first, so this runs once.
        scrollView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                scrollView.viewTreeObserver.removeOnPreDrawListener(this)
                scrollView.setPadding(
                    0,
                    requireViewById<AppBarLayout>(R.id.appbar_layout).measuredHeight,
                    0,
                    0
                )
                // With clipToPadding off, the scrolled content draws into the top padding area
                // instead of being cut off at its edge.
                scrollView.clipToPadding = false
                // Returning true lets the current draw go ahead.
                return true
            }
        })
        ViewCompat.setNestedScrollingEnabled(scrollView, true)
        // The brand is lowercased and stripped of spaces before matching, so "One Plus" becomes
        // "oneplus". Any brand not listed falls back to the oppo text.
        var brand = Build.BRAND
        brand = brand.lowercase(Locale.ROOT)
        brand = brand.replace(" ", "")
        LogUtils2.logWarning("DisclaimersActivity", "brand is : $brand")
        val discContent: String = when (brand) {
            "oneplus" -> {
                getString(R.string.disclaimers_body_oneplus)
            }

            "oppo" -> {
                getString(R.string.disclaimers_body_oppo)
            }

            "realme" -> {
                getString(R.string.disclaimers_body_realme)
            }

            else -> {
                getString(R.string.disclaimers_body_oppo)
            }
        }
        val privacyPolicyView: COUIPrivacyPolicyView =
            this@DisclaimersActivity.requireViewById(R.id.privacy_policy)
        val privacyText: TextView = View.inflate(
            privacyPolicyView.context,
            R.layout.coui_component_privacy_policy_article_heading,
            null
        ) as TextView
        // The same dimension is used for all four sides of the heading's padding.
        val titleHeadingPadding: Int =
            privacyText.context.resources.getDimensionPixelSize(R.dimen.coui_component_privacy_policy_title_padding)
        privacyText.setPadding(
            titleHeadingPadding,
            titleHeadingPadding,
            titleHeadingPadding,
            titleHeadingPadding
        )
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        lp.topMargin =
            privacyPolicyView.context.resources.getDimensionPixelSize(R.dimen.coui_component_privacy_policy_title_margin_top)
        privacyText.layoutParams = lp
        privacyText.tag = 1
        privacyText.text = getString(R.string.disclaimers_v2)
        privacyPolicyView.addView(privacyText)
        val policyContentView: LinearLayout = COUIPrivacyPolicyView.ContentLayout(privacyPolicyView.context)
        policyContentView.orientation = LinearLayout.VERTICAL
        val policyContentlp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // This top margin is replaced just below by the childCount check.
        policyContentlp.topMargin =
            privacyPolicyView.context.resources.getDimensionPixelSize(R.dimen.coui_component_privacy_policy_section_margin_top)
        policyContentlp.marginStart =
            privacyPolicyView.context.resources.getDimensionPixelSize(R.dimen.coui_component_privacy_policy_content_margin_side)
        policyContentlp.marginEnd =
            privacyPolicyView.context.resources.getDimensionPixelSize(R.dimen.coui_component_privacy_policy_content_margin_side)
        // The heading was added just above, so with no children from the layout childCount is 1
        // here and the first-section margin is used.
        policyContentlp.topMargin = if (privacyPolicyView.childCount == 1) {
            privacyPolicyView.context.resources.getDimensionPixelSize(R.dimen.coui_component_privacy_policy_section_margin_top_0)
        } else {
            privacyPolicyView.context.resources.getDimensionPixelSize(R.dimen.coui_component_privacy_policy_section_margin_top)
        }
        policyContentView.layoutParams = policyContentlp
        val contentText: TextView = View.inflate(
            policyContentView.context,
            R.layout.coui_component_privacy_policy_article_body,
            null
        ) as TextView
        // The body is the brand-specific text chosen earlier.
        contentText.text = discContent
        policyContentView.addView(contentText)
        // The section is filled before it is added, so it appears under the heading already
        // holding its text.
        privacyPolicyView.addView(policyContentView)
    }

    // Intentionally empty.
    fun u() {
    }
}
