/*
 * Adapts an untyped function into a java.util.function.Function that returns a coroutine Semaphore
 * by casting.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import java.util.function.Function

public class SemaphoreResultAdapter(
  public val function: (Any?) -> Any?,
) : Function<Any?, kotlinx.coroutines.sync.Semaphore> {
  /**
   * A null or non-Semaphore return value throws at this cast.
   */
  public override fun apply(t: Any?): kotlinx.coroutines.sync.Semaphore = function(t) as kotlinx.coroutines.sync.Semaphore
}
