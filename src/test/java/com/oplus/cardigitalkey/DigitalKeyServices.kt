package com.oplus.cardigitalkey

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import app.CarStatusUtils
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Makes the two digital-key services of the wallet app bindable under Robolectric: the intents the
 * clients bind (DigitalKeyClient, TORDERENDigitalKeyManager) get the stand-in services' binders.
 */
object DigitalKeyServices {
    val cccIntent: Intent = Intent("com.oplus.cardigitalkey.action.BIND_CCC_SERVICE")
        .setComponent(ComponentName("com.oplus.cardigitalkey", "com.oplus.cardigitalkey.CarDigitalKeyService"))
    val torderenIntent: Intent = Intent("org.torderen.android.digitalkey.action.BIND_TORDEREN_SERVICE")
        .setClassName("com.oplus.cardigitalkey", "com.oplus.cardigitalkey.TorderenDigitalKeyService")

    fun install(app: Application) {
        CarDigitalKeyService.clear()
        TorderenDigitalKeyService.clear()
        val ccc = Robolectric.setupService(CarDigitalKeyService::class.java).onBind(cccIntent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cccIntent, cccIntent.component, ccc)
        val torderen = Robolectric.setupService(TorderenDigitalKeyService::class.java).onBind(torderenIntent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(torderenIntent, torderenIntent.component, torderen)
    }

    /** The wallet holding one CCC key, "VIN1", and a digital-key client that binds afresh. */
    fun installWithKey(app: Application) {
        CarStatusUtils.applicationContext = app
        DigitalKeyClient.instance.set(null)
        install(app)
        CarDigitalKeyService.addKey("VIN1", "VIN1", "My car", 5)
    }
}
