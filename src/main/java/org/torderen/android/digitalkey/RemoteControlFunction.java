/*
 * An immutable Parcelable value describing one remote-control function: a name, a status and a
 * service status, a controllable flag and an int value type. writeToParcel and the Parcel
 * constructor share a fixed field order: name, status, service status, the flag as an int, then
 * the value type. Any change to one side must be mirrored on the other.
 */
package org.torderen.android.digitalkey;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteControlFunction implements Parcelable {
    public static final Parcelable.Creator<RemoteControlFunction> CREATOR = new Parcelable.Creator() {
        public RemoteControlFunction createFromParcel(Parcel parcel) {
            return new RemoteControlFunction(parcel);
        }

        public RemoteControlFunction[] newArray(int i) {
            return new RemoteControlFunction[i];
        }
    };
    private final boolean mControllable;
    private final String mFuncName;
    private final String mServiceStatus;
    private final String mStatus;
    private final int mValueType;

    /**
     * Returns 0 because the object holds only strings, a boolean and an int, with no file
     * descriptors to flag.
     */
    public int describeContents() {
        return 0;
    }

    public String getFuncName() {
        return this.mFuncName;
    }

    public String getServiceStatus() {
        return this.mServiceStatus;
    }

    public String getStatus() {
        return this.mStatus;
    }

    public int getValueType() {
        return this.mValueType;
    }

    public boolean isControllable() {
        return this.mControllable;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("RemoteControlFunction{funcName='");
        sb.append(this.mFuncName).append("', status='");
        sb.append(this.mStatus).append("', serviceStatus='");
        sb.append(this.mServiceStatus).append("', controllable=");
        sb.append(this.mControllable);
        sb.append(", valueType=");
        return sb.append(this.mValueType).append('}').toString();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.mFuncName);
        parcel.writeString(this.mStatus);
        parcel.writeString(this.mServiceStatus);
        // The flag travels as an int, 1 or 0, and the reader counts any nonzero value as true.
        parcel.writeInt(this.mControllable ? 1 : 0);
        parcel.writeInt(this.mValueType);
    }

    public RemoteControlFunction(Parcel parcel) {
        // Java evaluates these arguments left to right, so the reads follow the order
        // writeToParcel used. Swapping two reads would misassign fields, for example putting the
        // status into funcName.
        this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readInt());
    }

    public RemoteControlFunction(String funcName, String status, String serviceStatus, boolean controllable, int valueType) {
        this.mFuncName = funcName;
        this.mStatus = status;
        this.mServiceStatus = serviceStatus;
        this.mControllable = controllable;
        this.mValueType = valueType;
    }
}
