package com.oplus.carlink.data.torderen

import java.util.concurrent.ConcurrentHashMap
import org.torderen.android.digitalkey.VehicleProfileData

/**
 * Cache is keyed by the VIN string exactly as passed in.
 */
private val rkeSupportCache = ConcurrentHashMap<String, Boolean>()

/**
 * RKE 车型判定：根据 TORDEREN 车辆配置中是否仅配备 RKE 功能（有 RKE、无远程）。
 * 结果按 [vin] 缓存，仅首次调用 [TORDERENDigitalKeyManager.getVehicleProfile]；获取失败时视为 false。
 */
internal suspend fun isOnlySupportRke(vin: String): Boolean =
    rkeSupportCache.getOrPut(vin) {
        // A failed profile lookup is also stored as false, so that VIN is never queried again.
        runCatching {
            TORDERENDigitalKeyManager.getVehicleProfile(vin.hexToBytes())!!.hasOnlyRkeFunctions()
        }.getOrDefault(false)
    }

internal fun VehicleProfileData.hasOnlyRkeFunctions(): Boolean =
    rkeFunctions.isNotEmpty() && remoteFunctions.isEmpty()
