/*
 * Gson type token for List of CarInfoDbBean.Code2Message, keeping the element type for
 * deserialization.
 */
package com.heytap.opluscarlink.commonlayer.database.converter

import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean

class Code2MessageConverterRevertCode2MessageType : TypeToken<List<CarInfoDbBean.Code2Message>>()
