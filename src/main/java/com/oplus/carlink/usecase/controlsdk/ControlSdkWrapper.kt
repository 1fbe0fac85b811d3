package com.oplus.carlink.usecase.controlsdk

import com.oplus.carlink.data.controlsdk.ControlSdkRepository

/**
 * Holds the control SDK session repository of one company.
 */
class ControlSdkWrapper(val repository: ControlSdkRepository)
