package com.oplus.carlink.data.rke

/**
 * A digital key seen as an RKE car: the key id is the car id, the key's name and card art are the
 * car's name and image, the vehicle model is its type code, and the key's status is the extension
 * data (CarInfo.Extension).
 */
data class RkeCarInfo(
    val carId: String,
    val carName: String,
    val vehicleBrandId: String?,
    val vehicleBrand: String?,
    val typeCode: String?,
    val image: String?,
    val extensionData: String?,
    val gracePeriod: Long,
) {
    constructor(key: DigitalKeyBean) : this(
        key.digitalKeyId,
        key.friendlyName ?: "",
        key.vehicleBrandId,
        key.vehicleBrand,
        key.vehicleModel,
        key.keyCardArtUrl,
        key.status,
        key.gracePeriod,
    )
}
