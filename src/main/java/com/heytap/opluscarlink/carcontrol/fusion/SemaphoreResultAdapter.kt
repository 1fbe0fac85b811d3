package com.heytap.opluscarlink.carcontrol.fusion

import java.util.function.Function

public class SemaphoreResultAdapter(
  public val function: (Any?) -> Any?,
) : Function<Any?, kotlinx.coroutines.sync.a_2> {
  /**
   * Throws ClassCastException when the function returns any other type.
   */
  public override fun apply(t: Any?): kotlinx.coroutines.sync.a_2 = function(t) as kotlinx.coroutines.sync.a_2
}
