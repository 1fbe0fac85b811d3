package com.heytap.opluscarlink.carcontrol.export

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Makes the app's own control service (E1) bindable under Robolectric, as the system binds it on a
 * phone: the action ControlServiceManager binds and the class CarControlManager binds both reach
 * a running ControlExportedService.
 */
object ControlServiceBinding {
    fun install(app: Application) {
        val component = ComponentName(app, ControlExportedService::class.java)
        val byAction = Intent("oplus.intent.action.carlink.CAR_CONTROL_SERVICE").setPackage(app.packageName)
        val byClass = Intent().setComponent(component)
        val binder = Robolectric.setupService(ControlExportedService::class.java).onBind(byAction)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(byAction, component, binder)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(byClass, component, binder)
    }
}
