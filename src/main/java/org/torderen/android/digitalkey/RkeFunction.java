/*
 * Immutable RKE function entry that holds its own list of RkeAction. VehicleProfileData fills it
 * from JSON, where a missing "rkeActions" array becomes an empty list.
 */
package org.torderen.android.digitalkey;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class RkeFunction {
    private final String mDescription;
    private final String mFunctionId;
    private final String mName;
    private final List<RkeAction> mRkeActions;

    public RkeFunction(String name, String description, String functionId, List<RkeAction> rkeActions) {
        mName = name;
        mDescription = description;
        mFunctionId = functionId;
        mRkeActions = rkeActions;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getFunctionId() {
        return mFunctionId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the list it was given, not a copy.
     */
    public List<RkeAction> getRkeActions() {
        return mRkeActions;
    }
}
