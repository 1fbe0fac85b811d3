/*
 * Checks two statement pages. DisclaimersActivity lays out its COUIPrivacyPolicyView as a heading
 * TextView followed by a container whose first child is the body text.
 * PermissionDescriptionActivity titles itself with the app name and carries a clickable span over
 * the disclaimers text that starts DisclaimersActivity. The expected texts are read from the same
 * string resources, so the checks do not hard-code wording.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.ComponentName
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView
import com.heytap.opluscarlink.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DisclaimersActivityTest {

    /** The statement page's link opens the disclaimers by explicit component (AgreementClickAction). */
    @Test
    fun disclaimersShowTheHeadingAndTheBody() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent().setComponent(ComponentName(context, DisclaimersActivity::class.java))
        val activity = Robolectric.buildActivity(DisclaimersActivity::class.java, intent).setup().get()

        val policy = activity.findViewById<COUIPrivacyPolicyView>(R.id.privacy_policy)!!
        // There are exactly two children: the heading, then the body's container.
        assertEquals(2, policy.childCount)
        assertEquals(context.getString(R.string.disclaimers_v2), (policy.getChildAt(0) as TextView).text.toString())
        // The body sits one level deeper than the heading.
        val body = (policy.getChildAt(1) as ViewGroup).getChildAt(0) as TextView
        // Robolectric's brand matches none of the named ones, so the default body is shown.
        assertEquals(context.getString(R.string.disclaimers_body_oppo), body.text.toString())
    }

    /** V21: the permission description names the app; its disclaimers link opens the disclaimers page. */
    @Test
    fun permissionDescriptionLinksToTheDisclaimers() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val activity = Robolectric.buildActivity(PermissionDescriptionActivity::class.java).setup().get()
        val title = activity.findViewById<TextView>(R.id.tvTitle)!!.text.toString()
        // The title is a format string filled with app_name.
        assertEquals(context.getString(R.string.permission_description_title, context.getString(R.string.app_name)), title)

        val content = activity.findViewById<TextView>(R.id.tvContent)!!
        val text = content.text as Spanned
        // The link is picked by the text it covers; first throws if no span covers the disclaimers
        // string.
        val link = text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == context.getString(R.string.disclaimers_v2) }
        // onClick is called directly with the TextView as the widget, which skips touch handling.
        link.onClick(content)
        assertEquals(DisclaimersActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
