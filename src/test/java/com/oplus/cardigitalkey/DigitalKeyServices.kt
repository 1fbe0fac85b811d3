package com.oplus.cardigitalkey

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import app.CarStatusUtils
import com.google.gson.JsonObject
import com.oplus.carlink.data.torderen.hexToBytes
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Installs the wallet app (com.oplus.cardigitalkey) and makes its two digital-key services bindable under
 * Robolectric: the intents the clients bind (DigitalKeyClient, TORDERENDigitalKeyManager) get the stand-in services' binders.
 */
object DigitalKeyServices {
    val cccIntent: Intent = Intent("com.oplus.cardigitalkey.action.BIND_CCC_SERVICE")
        .setComponent(ComponentName("com.oplus.cardigitalkey", "com.oplus.cardigitalkey.CarDigitalKeyService"))
    val torderenIntent: Intent = Intent("org.torderen.android.digitalkey.action.BIND_TORDEREN_SERVICE")
        .setClassName("com.oplus.cardigitalkey", "com.oplus.cardigitalkey.TorderenDigitalKeyService")

    fun install(app: Application) {
        // the wallet app itself, as installed on the phone (its label names it in the app's dialogs)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.oplus.cardigitalkey"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.oplus.cardigitalkey"
                nonLocalizedLabel = "Wallet"
            }
        })
        CarDigitalKeyService.clear()
        TorderenDigitalKeyService.clear()
        val ccc = Robolectric.setupService(CarDigitalKeyService::class.java).onBind(cccIntent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cccIntent, cccIntent.component, ccc)
        val torderen = Robolectric.setupService(TorderenDigitalKeyService::class.java).onBind(torderenIntent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(torderenIntent, torderenIntent.component, torderen)
    }

    /**
     * Puts the keys a wallet file holds into the wallet, as its user would have added them:
     * `{"torderen": [{"keyId": HEX, "profile": {...}, "remoteFunctions": [NAME, ...]}],
     *   "ccc": [{"vehicleId": ID, "keyId": ID, "name": NAME, "functions": [N, ...]}]}`.
     */
    fun addKeys(wallet: JsonObject) {
        wallet.getAsJsonArray("torderen")?.map { it.asJsonObject }?.forEach { key ->
            TorderenDigitalKeyService.addKey(key.get("keyId").asString.uppercase().hexToBytes(), key.get("profile").toString(),
                *key.getAsJsonArray("remoteFunctions")?.map { it.asString }.orEmpty().toTypedArray())
        }
        wallet.getAsJsonArray("ccc")?.map { it.asJsonObject }?.forEach { key ->
            CarDigitalKeyService.addKey(key.get("vehicleId").asString, key.get("keyId").asString, key.get("name")?.asString,
                *key.getAsJsonArray("functions")?.map { it.asInt }.orEmpty().toIntArray())
        }
    }

    /** The wallet holding one CCC key, "VIN1", and a digital-key client that binds afresh. */
    fun installWithKey(app: Application) {
        CarStatusUtils.applicationContext = app
        DigitalKeyClient.instance.set(null)
        install(app)
        CarDigitalKeyService.addKey("VIN1", "VIN1", "My car", 5)
    }
}
