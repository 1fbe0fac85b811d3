/*
 * Carries three untyped values that two interfaces read in different ways. As a log callback,
 * toLogStr treats them as strings and formats them through StatisticsUtil.formatLog. As an action,
 * execute treats them as a key id byte array, a vehicle status callback and a result callback, and
 * sends one registration request over the supplied channel.
 */
package com.heytap.msp.sdk.common.statics;

import android.os.Bundle;

import com.heytap.msp.sdk.base.common.log.MspLog;

import java.io.Serializable;

import org.torderen.android.digitalkey.Actions;
import org.torderen.android.digitalkey.RequestChannel;
import org.torderen.android.digitalkey.ResponseParser;
import org.torderen.android.digitalkey.ResultCallback;
import org.torderen.android.digitalkey.VehicleStatusCallback;

public final class StatLogCallback implements  MspLog.LogInfoCallBack, Actions.Action {

   public final Serializable logTag;
   public final Object eventId;
   public final Object stat;

   public StatLogCallback(Serializable logTag, Object eventId, Object stat) {
      this.logTag = logTag;
      this.eventId = eventId;
      this.stat = stat;
   }

   @Override
   public final void execute(RequestChannel requestChannel) throws Exception {
      byte[] keyId = (byte[]) logTag;
      VehicleStatusCallback vehicleStatusListener = (VehicleStatusCallback) eventId;
      ResultCallback resultCallback = (ResultCallback) stat;
      Bundle args = new Bundle();
      args.putByteArray("keyId", keyId);
      args.putBinder("vehicleStatusListener", vehicleStatusListener.toListener().asBinder());
      String method = "DigitalKeyFramework.registerVehicleStatusListener";
      requestChannel.request(method, args, resultCallback.wrap(ResponseParser.RESULT_PARSER));
   }

   @Override
   public final String toLogStr() {
      // Used when StatisticsUtil.onTrack logs through MspLog.d, where all three fields are
      // strings; a null stat prints as null.
      return StatisticsUtil.formatLog((String) this.logTag, (String) this.eventId, (String) this.stat);
   }
}
