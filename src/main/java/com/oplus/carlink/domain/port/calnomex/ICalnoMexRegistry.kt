/*
 * Exposes CalnoMexPort operations behind one calling convention: every value here is a suspend
 * extension lambda on the port that takes a Gson and a request string. Read operations hand the
 * port's result back as JSON built with the same Gson. Write operations return either the fixed
 * reply "{}" or Unit. No state is shared between the lambdas, so they can be called in any order.
 */
package com.oplus.carlink.domain.port.calnomex

import com.google.gson.Gson
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.CalnoMexParam
import com.oplus.carlink.domain.entity.calnomex.CarInfoParam
import com.oplus.carlink.domain.entity.calnomex.DismissCalnoMexParam
import com.oplus.carlink.domain.entity.calnomex.UpdateCalnoMexParam

// JSON entry points: each decodes its request with the given Gson and calls the port.

// Request is a JSON list of message status values.
val getCarAlertsByMessageStatus: suspend CalnoMexPort.(Gson, String) -> String = { gson, json ->
    val messageStatus: List<Int> = gson.fromJson(json, IntListTypeToken)
    val result = queryCarAlertsByMessageStatus(messageStatus)
    gson.toJson(result)
}

/**
 * The request decodes into CalnoMexParam, whose status and calnoMexMessageStatus fields become the
 * two named filters.
 */
val getCarAlertsByStatusAndMessageStatus: suspend CalnoMexPort.(Gson, String) -> String = { gson, json ->
    val param = gson.fromJson(json, CalnoMexParam::class.java)
    val result = queryCarAlertsByStatusAndMessageStatus(
        status = param.status,
        messageStatus = param.calnoMexMessageStatus,
    )
    gson.toJson(result)
}

/**
 * The request string is ignored, so any text, even an empty one, gives the same result.
 */
val getWarningCarAlerts: suspend CalnoMexPort.(Gson, String) -> String = { gson, _ ->
    val result = queryWarningCarAlerts()
    gson.toJson(result)
}

/**
 * CarInfoParam supplies both companyId and carId to the port query.
 */
val getWarningCarAlertsByCompanyId: suspend CalnoMexPort.(Gson, String) -> String = { gson, json ->
    val param = gson.fromJson(json, CarInfoParam::class.java)
    val result = queryWarningCarAlertsByCompanyId(
        companyId = param.companyId,
        carId = param.carId,
    )
    gson.toJson(result)
}

/**
 * Reads the same UpdateCalnoMexParam shape as updateCalnoMexMessageStatus, but sends no reply.
 */
val notifyCalnoMexEvent: suspend CalnoMexPort.(Gson, String) -> Unit = { gson, json ->
    val param = gson.fromJson(json, UpdateCalnoMexParam::class.java)
    handleCalnoMexEvent(param.value, param.carAlerts)
}

/**
 * The explicit this. targets the port method that shares this value's name. The reply is always
 * "{}".
 */
val updateCalnoMexMessageStatus: suspend CalnoMexPort.(Gson, String) -> String = { gson, json ->
    val param = gson.fromJson(json, UpdateCalnoMexParam::class.java)
    this.updateCalnoMexMessageStatus(param.value, param.carAlerts)
    "{}"
}

/**
 * Both arguments are unused, and this. again selects the port method of the same name.
 */
val hideSeedlingCard: suspend CalnoMexPort.(Gson, String) -> Unit = { _, _ ->
    this.hideSeedlingCard()
}

// Request is a JSON list of car alerts.
val registerInsertCalnoMex: suspend CalnoMexPort.(Gson, String) -> String = { gson, json ->
    val list: List<CalnoMex> = gson.fromJson(json, CarAlertsTypeToken)
    insertCarAlerts(list)
    "{}"
}

val registerGetCarAlerts: suspend CalnoMexPort.(Gson, String) -> String = { gson, _ ->
    gson.toJson(queryCarAlerts())
}

/**
 * DismissCalnoMexParam carries both the dismiss source type and the alerts to dismiss.
 */
val registerDismissCarAlerts: suspend CalnoMexPort.(Gson, String) -> Unit = { gson, json ->
    val param = gson.fromJson(json, DismissCalnoMexParam::class.java)
    dismissCarAlerts(param.dismissSourceType, param.carAlerts)
}
