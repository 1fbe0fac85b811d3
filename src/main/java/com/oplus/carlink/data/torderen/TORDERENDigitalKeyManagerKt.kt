package com.oplus.carlink.data.torderen

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import org.torderen.android.digitalkey.VehicleProfileData

/**
 * Cache is keyed by the VIN string exactly as passed in.
 */
private val rkeSupportCache = ConcurrentHashMap<String, Boolean>()

/**
 * RKE 车型判定：根据 TORDEREN 车辆配置中是否仅配备 RKE 功能（有 RKE、无远程）。
 * 成功结果按 [vin] 缓存，之后不再调用 [TORDERENDigitalKeyManager.getVehicleProfile]；获取失败时视为 false，且不缓存。
 */
internal suspend fun isOnlySupportRke(vin: String): Boolean =
    rkeSupportCache[vin] ?: run {
        // A failed profile lookup returns false without being stored, so that VIN is queried again later.
        runCatching {
            TORDERENDigitalKeyManager.getVehicleProfile(vin.hexToBytes())!!.hasOnlyRkeFunctions()
        }.onSuccess { rkeSupportCache[vin] = it }
            .getOrElse { if (it is CancellationException) throw it else false }
    }

internal fun VehicleProfileData.hasOnlyRkeFunctions(): Boolean =
    rkeFunctions.isNotEmpty() && remoteFunctions.isEmpty()
