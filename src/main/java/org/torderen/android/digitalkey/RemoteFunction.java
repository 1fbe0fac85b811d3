/*
 * Immutable description of one remote-control function in a vehicle profile. VehicleProfileData
 * builds it from JSON, with "" for missing strings and false for a missing controllable flag.
 * @Keep keeps the class and its getters through code shrinking.
 */
package org.torderen.android.digitalkey;

import androidx.annotation.Keep;

@Keep
public class RemoteFunction {
    private final boolean mControllable;
    private final String mDescription;
    private final String mFunctionName;
    private final String mName;

    public RemoteFunction(String name, String description, String functionName, boolean controllable) {
        mName = name;
        mDescription = description;
        mFunctionName = functionName;
        mControllable = controllable;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getFunctionName() {
        return mFunctionName;
    }

    public String getName() {
        return mName;
    }

    public boolean isControllable() {
        return mControllable;
    }
}
