/*
 * Tests RKEDemoActivity's button. The button starts an activity whose data URI carries a JSON
 * object in its param query parameter, holding the key id from digitalKeyIdView and nextOp
 * bindRKECar. The first test checks the target and both fields; the second checks that an empty
 * field yields FF00.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.widget.Button
import com.heytap.opluscarlink.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RKEDemoActivityTest {

    /** V24: the demo's button opens the statement page asking to bind an RKE car with the typed key id. */
    @Test
    fun buttonAsksTheStatementPageToBindTheTypedKey() {
        val activity = Robolectric.buildActivity(RKEDemoActivity::class.java).setup().get()
        activity.digitalKeyIdView!!.text = "KEY-42"
        activity.findViewById<Button>(R.id.button)!!.performClick()

        val started = shadowOf(activity).nextStartedActivity
        // The target is found through the package manager rather than read from the intent's
        // component, because the intent may name it only implicitly, for example by its data URI.
        assertEquals(StatementActivity::class.java.name, activity.packageManager.resolveActivity(started, 0)!!.activityInfo.name)
        // A missing data URI or param parameter fails the test through the non-null assertions
        // before JSON parsing.
        val param = JSONObject(started.data!!.getQueryParameter("param")!!)
        assertEquals("KEY-42", param.getString("digitalKeyId"))
        assertEquals("bindRKECar", param.getString("nextOp"))
    }

    /** An empty key id field sends the fixed fallback id FF00. */
    @Test
    fun emptyKeyIdSendsTheFallbackId() {
        val activity = Robolectric.buildActivity(RKEDemoActivity::class.java).setup().get()
        // An empty string, not a null view, is what selects the fallback id.
        activity.digitalKeyIdView!!.text = ""
        activity.findViewById<Button>(R.id.button)!!.performClick()

        val started = shadowOf(activity).nextStartedActivity
        val param = JSONObject(started.data!!.getQueryParameter("param")!!)
        assertEquals("FF00", param.getString("digitalKeyId"))
    }
}
