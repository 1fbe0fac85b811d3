package com.heytap.opluscarlink.carcontrol.view

import android.content.ComponentName
import android.content.Intent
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

@RunWith(RobolectricTestRunner::class)
class DisclaimersActivityTest {

    /** The statement page's link opens the disclaimers by explicit component (AgreementClickAction). */
    @Test
    fun disclaimersShowTheHeadingAndTheBody() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent().setComponent(ComponentName(context, DisclaimersActivity::class.java))
        val activity = Robolectric.buildActivity(DisclaimersActivity::class.java, intent).setup().get()

        val policy = activity.findViewById<COUIPrivacyPolicyView>(R.id.privacy_policy)!!
        assertEquals(2, policy.childCount)
        assertEquals(context.getString(R.string.disclaimers_v2), (policy.getChildAt(0) as TextView).text.toString())
        val body = (policy.getChildAt(1) as ViewGroup).getChildAt(0) as TextView
        // Robolectric's brand matches none of the named ones, so the default body is shown.
        assertEquals(context.getString(R.string.disclaimers_body_oppo), body.text.toString())
    }
}
