/*
 * Wraps an untyped Kotlin function as a java.util.function.Function whose apply casts the result
 * to ConnectionStatus.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import java.util.function.Function

public class ConnectionStatusAdapter(
  public val function: (Any?) -> Any?,
) : Function<Any?, ConnectionStatus> {
  /**
   * A null or non-ConnectionStatus result throws at this cast instead of returning.
   */
  public override fun apply(t: Any?): ConnectionStatus = function(t) as ConnectionStatus
}
