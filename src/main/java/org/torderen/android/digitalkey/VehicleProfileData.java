/*
 * Builds a vehicle profile from the framework's JSON. jsonToVehicleProfileData reads the top-level
 * fields and maps the "rkeFunctions" and "remoteFunctions" arrays through jsonToList. Each RKE
 * function maps its own "rkeActions" array the same way. Missing strings become "", and missing
 * numbers or flags become 0 or false. The public parse methods expose the per-entry mappers.
 */
package org.torderen.android.digitalkey;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class VehicleProfileData {
    private final String mCardImgResId;
    private final int mPowerType;
    private final List<RemoteFunction> mRemoteFunctions;
    private final List<RkeFunction> mRkeFunctions;
    private final String mVehicleModel;

    /**
     * The per-element mapping function given to jsonToList.
     */
    @FunctionalInterface
    public interface JsonMapper<T, R> {
        public abstract R apply(T t);
    }

    public VehicleProfileData(String vehicleModel, List<RkeFunction> rkeFunctions, List<RemoteFunction> remoteFunctions, String cardImgResId) {
        // Without a power type, the profile gets 0, which matches the JSON default.
        this(vehicleModel, rkeFunctions, remoteFunctions, cardImgResId, 0);
    }

    public VehicleProfileData(String vehicleModel, List<RkeFunction> rkeFunctions, List<RemoteFunction> remoteFunctions, String cardImgResId, int powerType) {
        mVehicleModel = vehicleModel;
        mRkeFunctions = rkeFunctions;
        mRemoteFunctions = remoteFunctions;
        mCardImgResId = cardImgResId;
        mPowerType = powerType;
    }

    public static RkeFunction parseRkeFunction(JSONObject function) {
        return jsonToRkeFunction(function);
    }

    public static RemoteFunction parseRemoteFunction(JSONObject function) {
        return jsonToRemoteFunction(function);
    }

    public static RkeAction parseRkeAction(JSONObject action) {
        return jsonToRkeAction(action);
    }

    private static <T> List<T> jsonToList(JSONArray array, JsonMapper<JSONObject, T> mapper) {
        // A missing array gives an empty list. Otherwise elements are mapped in index order, so
        // output index i matches array index i.
        List<T> result = new ArrayList(array == null ? 0 : array.length());
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for an entry that is not an object, and that null is
                // passed to the mapper.
                result.add(mapper.apply(array.optJSONObject(i)));
            }
        }
        return result;
    }

    private static RemoteFunction jsonToRemoteFunction(JSONObject jsonObject) {
        return new RemoteFunction(jsonObject.optString("name", ""), jsonObject.optString("description", ""), jsonObject.optString("functionName", ""), jsonObject.optBoolean("controllable", false));
    }

    private static RkeAction jsonToRkeAction(JSONObject jsonObject) {
        return new RkeAction(jsonObject.optString("name", ""), jsonObject.optString("description", ""), jsonObject.optString("actionId", ""));
    }

    private static RkeFunction jsonToRkeFunction(JSONObject jsonObject) {
        // For example, {"name":"A","rkeActions":[{"actionId":"x"}]} gives name "A", description
        // "", functionId "" and one RkeAction with actionId "x" and name and description "".
        return new RkeFunction(jsonObject.optString("name", ""), jsonObject.optString("description", ""), jsonObject.optString("functionId", ""), jsonToList(jsonObject.optJSONArray("rkeActions"), VehicleProfileData::jsonToRkeAction));
    }

    public static VehicleProfileData jsonToVehicleProfileData(JSONObject jsonObject) {
        // A missing "vehicleModel" is read as "" by optString, and "powerType" defaults to 0, so
        // {} gives a profile with empty strings, empty lists and power type 0.
        return new VehicleProfileData(jsonObject.optString("vehicleModel"), jsonToList(jsonObject.optJSONArray("rkeFunctions"), VehicleProfileData::jsonToRkeFunction), jsonToList(jsonObject.optJSONArray("remoteFunctions"), VehicleProfileData::jsonToRemoteFunction), jsonObject.optString("cardImgResId", ""), jsonObject.optInt("powerType", 0));
    }

    public String getCardImgResId() {
        return mCardImgResId;
    }

    public int getPowerType() {
        return mPowerType;
    }

    public List<RemoteFunction> getRemoteFunctions() {
        return mRemoteFunctions;
    }

    public List<RkeFunction> getRkeFunctions() {
        return mRkeFunctions;
    }

    public String getVehicleModel() {
        return mVehicleModel;
    }
}
