/*
 * Immutable RKE action entry (name, description, action id) held in an RkeFunction's list. Missing
 * JSON fields arrive as "".
 */
package org.torderen.android.digitalkey;

import androidx.annotation.Keep;

@Keep
public class RkeAction {
    private final String mActionId;
    private final String mDescription;
    private final String mName;

    public RkeAction(String name, String description, String actionId) {
        mName = name;
        mDescription = description;
        mActionId = actionId;
    }

    public String getActionId() {
        return mActionId;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getName() {
        return mName;
    }
}
