/*
 * Lets an untyped Kotlin lambda serve as a java.util.function.Function that yields
 * ConnectionStatus, casting on every apply.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import java.util.function.Function

/**
 * 用于映射
 */
public class ConnectionStatusMapper(
  public val function: (Any?) -> Any?,
) : Function<Any?, ConnectionStatus> {
  /**
   * The cast throws if the lambda returns null or any other type.
   */
  public override fun apply(t: Any?): ConnectionStatus = function(t) as ConnectionStatus
}
