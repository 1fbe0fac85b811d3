/*
 * Maps track events between JSON, concrete entity classes and their numeric upload and net types.
 * The concrete class encodes both values: REALTIME has one class for all networks, while TIMING
 * and HASH each split into an all-net class and a wifi class. fromJson and getEventClazz pick a
 * class from the two numbers. getUploadTypeByClazz and getEventNetTypeByClazz read the numbers
 * back from a class, and toJson writes an event's fields under the keys fromJson reads.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi

import org.json.JSONObject

internal object TrackEventUtils {
    /**
     * Missing keys fall back to defaults: _id, eventTime and encryptType to 0, data to an empty
     * string, netType to all-net, uploadType to TIMING and dataType to BIZ. Malformed JSON or any
     * throwable yields null.
     */
    fun fromJson(jsonString: String): ITrackEvent? {
        return try {
            val json = JSONObject(jsonString)
            val id = json.optLong("_id")
            val data = json.optString("data")
            val eventTime = json.optLong("eventTime")
            val netType = json.optInt(
                "netType",
                EventNetType.NET_TYPE_ALL_NET.value()
            )
            val uploadType =
                json.optInt("uploadType", UploadType.TIMING.value())
            val encryptType = json.optInt("encryptType")
            val dataType = json.optInt("dataType", DataType.BIZ.value())
            val isNetTypeAllNet = netType == EventNetType.NET_TYPE_ALL_NET.value()
            val isUploadTypeRealTime =
                uploadType == UploadType.REALTIME.value()
            val isUploadTypeTiming =
                uploadType == UploadType.TIMING.value()
            val isUploadTypeHash =
                uploadType == UploadType.HASH.value()
            // netType is never read in this branch, so every realtime event becomes
            // TrackEventRealTime whatever its network.
            if (isUploadTypeRealTime) {
                return TrackEventRealTime(
                    id,
                    data,
                    eventTime,
                    encryptType = encryptType,
                    dataType = dataType
                )
            } else if (isUploadTypeTiming) {
                // Any netType other than the all-net value, including unknown ones, selects the
                // wifi class; the hash branch below does the same.
                return if (isNetTypeAllNet) {
                    TrackEventAllNet(
                        id,
                        data,
                        eventTime,
                        encryptType = encryptType,
                        dataType = dataType
                    )
                } else {
                    TrackEventWifi(id, data, eventTime, encryptType = encryptType, dataType = dataType)
                }
            } else if (isUploadTypeHash) {
                return if (isNetTypeAllNet) {
                    TrackEventHashAllNet(
                        id,
                        data,
                        eventTime,
                        encryptType = encryptType,
                        dataType = dataType
                    )
                } else {
                    TrackEventHashWifi(
                        id,
                        data,
                        eventTime,
                        encryptType = encryptType,
                        dataType = dataType
                    )
                }
            }
            // An unknown uploadType is logged and gives null here, unlike getEventClazz, which
            // falls back to a timing class.
            logger.w("TrackExt", "return null uploadType=[$uploadType] is wrong")
            return null
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * This reverses the class choice in fromJson: both timing classes map to TIMING and both hash
     * classes map to HASH, and an unrecognized class is logged and treated as TIMING.
     */
    fun getUploadTypeByClazz(clazz: Class<out ITrackEvent>): Int {
        // Matching is by exact class equality, so a subclass of one of these classes falls to the
        // else branch.
        return when (clazz) {
            TrackEventRealTime::class.java -> {
                UploadType.REALTIME.value()
            }
            TrackEventAllNet::class.java -> {
                UploadType.TIMING.value()
            }
            TrackEventWifi::class.java -> {
                UploadType.TIMING.value()
            }
            TrackEventHashAllNet::class.java -> {
                UploadType.HASH.value()
            }
            TrackEventHashWifi::class.java -> {
                UploadType.HASH.value()
            }
            else -> {
                logger.w(
                    "TrackExt",
                    "return TIMING when clazz=[" + clazz + "] is wrong"
                )
                UploadType.TIMING.value()
            }
        }
    }

    /**
     * Realtime and the two all-net classes report all-net, and only the two wifi classes report
     * wifi; an unknown class defaults to all-net after a warning.
     */
    fun getEventNetTypeByClazz(clazz: Class<out ITrackEvent>): Int {
        return when (clazz) {
            TrackEventRealTime::class.java -> {
                EventNetType.NET_TYPE_ALL_NET.value()
            }
            TrackEventAllNet::class.java -> {
                EventNetType.NET_TYPE_ALL_NET.value()
            }
            TrackEventWifi::class.java -> {
                EventNetType.NET_TYPE_WIFI.value()
            }
            TrackEventHashAllNet::class.java -> {
                EventNetType.NET_TYPE_ALL_NET.value()
            }
            TrackEventHashWifi::class.java -> {
                EventNetType.NET_TYPE_WIFI.value()
            }
            else -> {
                logger.w(
                    "TrackExt",
                    "return all_net when clazz=[" + clazz + "] is wrong"
                )
                EventNetType.NET_TYPE_ALL_NET.value()
            }
        }
    }

    /**
     * For example, uploadType HASH with a netType other than all-net returns TrackEventHashWifi.
     * An unknown uploadType is logged and treated like TIMING, so it still yields a timing class
     * instead of null.
     */
    fun getEventClazz(netType: Int, uploadType: Int): Class<out ITrackEvent> {
        val isNetTypeAllNet = netType == EventNetType.NET_TYPE_ALL_NET.value()
        return if (uploadType == UploadType.REALTIME.value()) {
            TrackEventRealTime::class.java
        } else if (uploadType == UploadType.TIMING.value()) {
            if (isNetTypeAllNet) TrackEventAllNet::class.java else TrackEventWifi::class.java
        } else if (uploadType == UploadType.HASH.value()) {
            if (isNetTypeAllNet) TrackEventHashAllNet::class.java else TrackEventHashWifi::class.java
        } else {
            logger.w(
                "TrackExt",
                "return TrackEventAllNet or TrackEventWifi when uploadType=[" + uploadType + "] is wrong"
            )
            if (isNetTypeAllNet) TrackEventAllNet::class.java else TrackEventWifi::class.java
        }
    }

    /**
     * netType, isRealTime and uploadType are taken from the event itself; fromJson ignores the
     * isRealTime key and rebuilds the class only from netType and uploadType.
     */
    fun toJson(event: ITrackEvent): JSONObject {
        val json = JSONObject()
        json.put("_id", event._id)
        json.put("data", event.data)
        json.put("eventTime", event.eventTime)
        json.put("netType", event.netType)
        json.put("isRealTime", event.isRealTime)
        json.put("uploadType", event.uploadType)
        json.put("encryptType", event.encryptType)
        json.put("dataType", event.dataType)
        return json
    }

    /**
     * Works on a copy made by reparsing the serialized JSON, so the caller's object is left
     * untouched. Only $client_id inside a head object is removed, and data without a head object
     * is returned as an unchanged copy.
     */
    fun getTrackSafeData(dataJson: JSONObject): JSONObject {
        val jsonObject = JSONObject(dataJson.toString())
        jsonObject.optJSONObject("head")?.apply {
            this.remove("\$client_id")
        }
        return jsonObject
    }
}
