/*
 * Turns a service result Bundle into a typed value. Each request action passes one of these
 * constants to its sink, so each reply is read in the shape that request expects. Several
 * constants are aliases for the same object.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;
import org.solrafen.android.ccc.digitalkey.DigitalKeyData;

import java.util.List;

@FunctionalInterface
public interface ResponseParser<T> {
    /**
     * Ignores the bundle and returns null, for replies that are only an acknowledgement.
     */
    ResponseParser<Void> ackParser = bundle -> null;
    ResponseParser<List<DigitalKeyData>> keyInfoParser = bundle -> bundle.getParcelableArrayList("data");
    ResponseParser<List<RemoteControlFunction>> remoteControlParser = bundle -> bundle.getParcelableArrayList("data");
    // The reverse of UaEnableRequest: a bypass duration of -1 means UA is off.
    ResponseParser<UaData> statusListParser = bundle -> {
        int bypassDuration = bundle.getInt("bypassDuration", -1);
        return new UaData(bypassDuration, bypassDuration != -1);
    };
    ResponseParser<byte[]> signatureParser = bundle -> bundle.getByteArray("data");
    ResponseParser<Boolean> connectionStatusParser = bundle -> bundle.getBoolean("data", false);
    ResponseParser<Integer> authStatusParser = bundle -> bundle.getInt("data", -1);
    /**
     * resultParser and RESULT_PARSER are the same object as ackParser, and booleanParser is the
     * same as connectionStatusParser.
     */
    ResponseParser<Void> resultParser = ackParser;
    ResponseParser<Void> RESULT_PARSER = resultParser;
    ResponseParser<Boolean> booleanParser = connectionStatusParser;
    ResponseParser<VehicleProfileData> vehicleProfileParser = bundle -> {
        try {
            // A missing "data" string is read as "{}", giving a profile with empty lists, ""
            // strings and powerType 0. Invalid JSON is rethrown as IllegalArgumentException.
            return VehicleProfileData.jsonToVehicleProfileData(new JSONObject(bundle.getString("data", "{}")));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    };

    public abstract T parse(Bundle bundle);
}
