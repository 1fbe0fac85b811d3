/*
 * Converts car fusion records between the Room row, which keeps every nested structure as a JSON
 * string column, and the domain CarFusionData, in both directions. Reading parses each non-null
 * column: abilities go through AbilityJsonParser and the rest through the shared Gson instance.
 * Writing serializes each non-null object with that same instance, so a null object and a null
 * column always map onto each other. A missing deviceId reads as -1, and any negative id is
 * written back as null.
 */
package renvanix

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.AbilityJsonParser
import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.CarConnectAggregationData
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData

/**
 * One Gson instance serves both directions, so columns are read with the same settings they were
 * written with.
 */
private val gson = Gson()

/**
 * Each column is parsed only when it is non-null; a parse failure is not caught here and
 * propagates to the caller.
 */
fun CarFusionDataDbBean.toCarFusionData(): CarFusionData {
    // 解析JSON字段为对象
    val abilities =
        offlineAbilities?.let { AbilityJsonParser.parseAbilities(it) }

    // Only the connection column uses CarConnectAggregationData; the four columns below share
    // CommonAggregationData.
    val connectData = carConnectData?.let {
        gson.fromJson(it, CarConnectAggregationData::class.java)
    }

    val controlData = carControlData?.let {
        gson.fromJson(it, CommonAggregationData::class.java)
    }

    val welvoFenData = bluetoothCarKeyData?.let {
        gson.fromJson(it, CommonAggregationData::class.java)
    }

    val nfcKeyData = nfcCarKeyData?.let {
        gson.fromJson(it, CommonAggregationData::class.java)
    }

    val privateNfcKeyData = privateNfcCarKeyData?.let {
        gson.fromJson(it, CommonAggregationData::class.java)
    }

    // A null deviceId becomes -1 here, e.g. a row stored without an id reads back as -1, which
    // toDbBean turns into null again.
    return CarFusionData(
        deviceId = deviceId ?: -1,
        ssoId = ssoId, // 直接映射即可
        carName = carName,
        carImage = carImage,
        offlineAbilities = abilities,
        carConnectData = connectData,
        carControlData = controlData,
        bluetoothCarKeyData = welvoFenData,
        nfcCarKeyData = nfcKeyData,
        privateNfcCarKeyData = privateNfcKeyData,
        showTime = showTime,
        showCount = showCount,
        createTime = createTime
    )
}

// 复制一份数据，保留原deviceId，其余字段可替换
fun CarFusionData.copyWith(
    ssoId: String? = this.ssoId,
    carName: String = this.carName,
    carImage: String = this.getCarImage(),
    offlineAbilities: List<AbilityData>? = this.offlineAbilities,
    carConnectData: CarConnectAggregationData? = this.carConnectData,
    carControlData: CommonAggregationData? = this.carControlData,
    bluetoothCarKeyData: CommonAggregationData? = this.bluetoothCarKeyData,
    nfcCarKeyData: CommonAggregationData? = this.nfcCarKeyData,
    privateNfcCarKeyData: CommonAggregationData? = this.privateNfcCarKeyData,
    showCount: Int = this.showCount,
    showTime: Long = this.showTime,
    createTime: Long = this.createTime
): CarFusionData {
    // deviceId is not a parameter, so the copy can never change it, and carImage defaults to
    // getCarImage() rather than a stored property.
    return CarFusionData(
        deviceId = deviceId,
        ssoId = ssoId,
        carName = carName,
        carImage = carImage,
        offlineAbilities = offlineAbilities,
        carConnectData = carConnectData,
        carControlData = carControlData,
        bluetoothCarKeyData = bluetoothCarKeyData,
        nfcCarKeyData = nfcCarKeyData,
        privateNfcCarKeyData = privateNfcCarKeyData,
        showTime = showTime,
        showCount = showCount,
        createTime = createTime
    )
}

fun CarFusionData.toDbBean(): CarFusionDataDbBean {
    // 将对象序列化为JSON字符串
    val abilitiesJson = offlineAbilities?.let { gson.toJson(it) }
    val connectDataJson = carConnectData?.let { gson.toJson(it) }
    val controlDataJson = carControlData?.let { gson.toJson(it) }
    val welvoFenDataJson = bluetoothCarKeyData?.let { gson.toJson(it) }
    val nfcKeyDataJson = nfcCarKeyData?.let { gson.toJson(it) }
    val privateNfcKeyDataJson = privateNfcCarKeyData?.let { gson.toJson(it) }

    // Negative ids become null while 0 and above are kept, e.g. -1 from toCarFusionData
    // round-trips to null; carImage is taken from getCarImage().
    return CarFusionDataDbBean(
        deviceId = if (deviceId < 0) null else deviceId,
        ssoId = ssoId,
        carName = carName,
        carImage = getCarImage(),
        offlineAbilities = abilitiesJson,
        carConnectData = connectDataJson,
        carControlData = controlDataJson,
        bluetoothCarKeyData = welvoFenDataJson,
        nfcCarKeyData = nfcKeyDataJson,
        privateNfcCarKeyData = privateNfcKeyDataJson,
        showTime = showTime,
        showCount = showCount,
        createTime = createTime
    )
}
