/*
 * Each call builds a new CalnoMexNetHelper bound to CalnoMexManager.scope.
 */
package com.heytap.opluscarlink.carcontrol.alert

internal val CalnoMexNetHelperFactory: () -> CalnoMexNetHelper = { CalnoMexNetHelper(CalnoMexManager.scope) }
