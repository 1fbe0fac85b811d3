/*
 * A file-private function object that builds a new CarFusionDataControl on every invocation.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataControl

private object CarFusionDataControlFactory : () -> CarFusionDataControl {
    override fun invoke(): CarFusionDataControl {
        return CarFusionDataControl()
    }

}
