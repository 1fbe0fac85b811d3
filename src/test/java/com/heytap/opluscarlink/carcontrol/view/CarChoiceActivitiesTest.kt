/*
 * Tests two car pickers. AssociateCarActivity shows the candidate cars stored in shared
 * preferences as a list in an AlertDialog. On a pick, it sets that car's associatedCarId to the
 * key car's id from the intent. MultiCarChangeActivity lists the bound cars in a RecyclerView and
 * makes the tapped one current. Both tests bind car-1 against the rule's cloud server with
 * bindCar, drive the screen, then poll CarStateManager because the change lands after the click
 * returns.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.heytap.opluscarlink.OwnServices
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.export.bindCar
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.data.CloudServerRule
import com.oplus.carlink.domain.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CarChoiceActivitiesTest {
    @get:Rule
    val cloud = CloudServerRule()

    /** V7: a key's car not yet bound is offered the company's stored cars; choosing one associates it. */
    @Test
    fun associatePageAssociatesTheChosenCar() {
        val context = cloud.context as android.app.Application
        OwnServices.install(context)
        // the app's start binds its control service (AppInitializer); again now that the test serves it
        CarControlManager.getInstance().connectRemote()
        bindCar(cloud.server, "car-1")
        // as the router hands the company's unassociated cars on
        SpUtils.putString(context, "sp_common_name", "key_associate_carinfos", "[${ServiceCars.car("car-1")}]")
        val intent = Intent(context, AssociateCarActivity::class.java)
            .putExtra("key_associate_car_id", "key-car-7").putExtra("device_title", "Key car")
        val activity = Robolectric.buildActivity(AssociateCarActivity::class.java, intent).setup().get()
        // Item 0 is car-1, the only entry in the stored array.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("name of car-1", dialog.listView.adapter.getItem(0).toString())
        // the kit shows the choices under the message
        assertTrue(dialog.findViewById<android.view.View>(android.R.id.message)!!.isShown && dialog.listView.isShown)

        // Position 0 selects car-1; the view and id arguments are left as null and 0.
        dialog.listView.performItemClick(null, 0, 0)
        // This is polled because the association is saved after the click returns.
        ServiceCars.await { CarStateManager.instance.getCarInfoById("car-1", null)?.associatedCarId == "key-car-7" }
        assertEquals("key-car-7", CarStateManager.instance.getCarInfoById("car-1", null)?.associatedCarId)
        assertEquals(context.getString(R.string.toast_associated_car_success), ShadowToast.getTextOfLatestToast())
    }

    /** V9: the switch-car panel lists the bound cars; choosing one makes it the current car. */
    @Test
    fun switchCarPanelMakesTheChosenCarCurrent() {
        val context = cloud.context as android.app.Application
        OwnServices.install(context)
        // bindCar returns the exported handle. The second car is seeded on the server, then added
        // to the local store through add_car_info_to_db with its JSON, which gives two bound cars.
        val exported = bindCar(cloud.server, "car-1")
        ServiceCars.seed(cloud.server, "car-2")
        exported.callMethod("add_car_info_to_db", null, bundleOf("car_info" to ServiceCars.car("car-2").toString()))
        // as the router opens it for operation=carChange
        val intent = Intent(context, MultiCarChangeActivity::class.java).putExtra("isNeedLauncherAnim", false)
        val activity = Robolectric.buildActivity(MultiCarChangeActivity::class.java, intent).setup().get()
        var list: RecyclerView? = null
        // The list may sit in the activity's window or in a dialog, so both are searched until it
        // holds both cars.
        ServiceCars.await {
            list = activity.window.decorView.rootView.findViewById(R.id.rv_binding_car_list)
                ?: ShadowDialog.getLatestDialog()?.findViewById(R.id.rv_binding_car_list)
            (list?.adapter?.itemCount ?: 0) == 2
        }
        val adapter = list!!.adapter as CarInfoAdapter
        // The names are sorted because the adapter's order is not part of the check.
        assertEquals(listOf("name of car-1", "name of car-2"), adapter.carList.map { it.name }.sorted())

        // The row is found by carId rather than by a fixed index, for the same reason.
        val position = adapter.carList.indexOfFirst { it.carId == "car-2" }
        list!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ServiceCars.await { CarStateManager.instance.getCarInfoById("car-2", null)?.isCurrentCar == true }
        assertTrue(CarStateManager.instance.getCarInfoById("car-2", null)!!.isCurrentCar)
    }
}
