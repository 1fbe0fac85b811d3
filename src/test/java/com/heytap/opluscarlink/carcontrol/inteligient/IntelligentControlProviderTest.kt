/*
 * Follows the AC card path end to end. bindCar seeds and binds a current car, and the test edits
 * the fake cloud status to show a hot cabin with AC-TEMP off. update_car_status then makes the app
 * pull that status into CarStateManager. The card is created and tapped through
 * ContentResolver.call on the provider's authority, using the onCardCreate and onCardEvent
 * methods, and each call carries the keys built by card. The effect of the tap shows only in the
 * fake cloud, so the test waits there until AC-TEMP reads OPEN.
 */
package com.heytap.opluscarlink.carcontrol.inteligient

import android.net.Uri
import androidx.core.os.bundleOf
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.export.bindCar
import com.heytap.opluscarlink.carcontrol.export.instructionValue
import com.oplus.carlink.data.CloudServerRule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntelligentControlProviderTest {
    @get:Rule
    val cloud = CloudServerRule()

    @Test
    fun theAcCardPromptsInAHotCarAndItsTapTurnsTheAcOn() {
        val exported = bindCar(cloud.server, "car-p11")
        // The car is hot inside and its air conditioner (AC-TEMP) is off.
        cloud.server.statuses["car-p11"]!!.apply {
            // The status JSON holds these values as strings, while the created card reports
            // insideTemperature as the int 35.
            addProperty("insideTemperature", "35")
            addProperty("acTemperatureSetting", "22")
            getAsJsonArray("availableControlInstructions").map { it.asJsonObject }
                .first { it.get("instruction").asString == "AC-TEMP" }.apply {
                    // Status 0 with CLOSE is the off state that the card event below reports in
                    // its params.
                    addProperty("instructionValue", "CLOSE")
                    addProperty("status", 0)
                }
        }
        // The app sees the cloud edits only once asked to refresh. The wait below blocks until
        // CarStateManager holds the new inside temperature, so the card is created from fresh
        // state.
        exported.callMethod("update_car_status", null, bundleOf("car_id" to "car-p11"))
        assertTrue(ServiceCars.await { CarStateManager.getInstance().getCarStatus("car-p11").insideTemperature == "35" })

        // The card host (the manifest's provider, the card page of CardConfigGenerated) creates the card.
        val uri = Uri.parse("content://${IntelligentControlProvider.INTELLIGENT_PROVIDER_AUTHORITIES}")
        // Every call carries the same instanceId, package and path; extra adds the method's own
        // keys, such as extra or event.
        fun card(vararg extra: Pair<String, String>) = bundleOf(
            "instanceId" to "ac-card", "package" to "com.oplus.smart.carcontrol", "path" to "pages/control", *extra
        )
        // The extra value is JSON whose contextParam is itself a JSON string, hence the escaped
        // quotes.
        val created = cloud.context.contentResolver.call(uri, "onCardCreate", null, card(
            "extra" to """{"contextParam":"{\"outsideTemperature\":\"30\",\"insideTemperature\":\"35\"}"}"""
        ))!!
        // The reply's data is JSON text; with the cabin at 35, the card's description is the
        // prompt to open the AC to cool down.
        val data = JSONObject(created.getString("data")!!)
        assertEquals(cloud.context.getString(R.string.open_actemp_to_lower_temp), data.getString("description"))
        assertEquals(35, data.getInt("insideTemperature"))

        // Tapping the card's button (status 0: off) turns the air conditioner on.
        cloud.context.contentResolver.call(uri, "onCardEvent", null, card(
            "event" to """{"params":{"status":0,"instruction":"AC-TEMP","acTempType":"0"}}"""
        ))
        // The event is handled asynchronously, so the check polls the fake cloud until AC-TEMP
        // turns from CLOSE to OPEN.
        assertTrue(ServiceCars.await { cloud.server.instructionValue("car-p11", "AC-TEMP") == "OPEN" })
    }
}
