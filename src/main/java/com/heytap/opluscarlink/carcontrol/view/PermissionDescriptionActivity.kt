/*
 * Shows the permission description screen: a toolbar with adjusted app bar height, a title and a
 * body text in which two phrases become tappable links. The phrases and their actions sit in two
 * parallel lists, so index i in texts belongs to index i in clickableItems. Each phrase found in
 * the formatted description gets a StatementLinkSpan that carries that index.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.heytap.opluscarlink.carcontrol.view.utils.AppBarHeightAdjuster

class PermissionDescriptionActivity : BaseActivity() {

    private val toolbar = bindView<COUIToolbar>(R.id.toolbar)
    private val dividerLine = bindView<View>(R.id.divider_line)
    private val tvTitle = bindView<TextView>(R.id.tvTitle)
    private val tvContent = bindView<TextView>(R.id.tvContent)

    private val texts = ArrayList<String>()
    private val clickableItems = ArrayList<StatementActivity.ClickAction?>()
    private var spannedDescription: SpannableStringBuilder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_description)
        setSupportActionBar(findViewById<COUIToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // AppBar Height Adjustment
        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar_layout)
        // The height adjustment runs 100 ms after posting instead of at once during onCreate.
        appBarLayout?.postDelayed(
            AppBarHeightAdjuster(appBarLayout, this, null),
            100L
        )

        // Add Background Image View
        val backgroundImageView = createBackgroundImageView()
        // Index 0 puts the background image beneath the app bar's other children.
        appBarLayout?.addView(backgroundImageView, 0, backgroundImageView.layoutParams)

        findViewById<View>(R.id.divider_line)?.isVisible = false
        toolbar.value.apply {
            setIsTitleCenterStyle(false)
            setBackgroundResource(R.drawable.oplus_card_window_background_selector)
        }
        title = ""
        dividerLine.value.isVisible = false
        tvTitle.value.text = getString(R.string.permission_description_title, getString(R.string.app_name))

        texts.clear()
        clickableItems.clear()
        // Order matters: the disclaimers phrase is index 0 and opens DisclaimersNavigator, the
        // privacy link phrase is index 1 and opens StatementPageOpener.
        texts.add(getString(R.string.disclaimers_v2))
        texts.add(getString(R.string.check_privacy_link_string_v2))
        clickableItems.add(DisclaimersNavigator(this))
        clickableItems.add(StatementPageOpener(this))

        val description: String = getString(
            R.string.authorize_description_v2,
            getString(R.string.app_name),
            getString(R.string.disclaimers_v2),
            getString(R.string.check_privacy_link_string_v2)
        )
        val spannedDescription = SpannableStringBuilder(description)


        var spanArrayIndex = DEFAULT_TEXT_INDEX
        for (text: String in texts) {
            // Every phrase is searched from the start of the description, and only its first
            // occurrence becomes a link.
            val startIndex = description.indexOf(text, DEFAULT_TEXT_INDEX)
            if (startIndex != -1) {
                val endIndex = startIndex + text.length
                spannedDescription.setSpan(
                    StatementLinkSpan(
                        this,
                        clickableItems,
                        spanArrayIndex
                    ),
                    startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // The index grows even when a phrase is not found, so the spans stay aligned with
            // clickableItems.
            spanArrayIndex++
        }

        this.spannedDescription = spannedDescription
        tvContent.value.text = this.spannedDescription
        // Without LinkMovementMethod the clickable spans would not receive taps.
        tvContent.value.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        private const val DEFAULT_TEXT_INDEX = 0
    }
}
